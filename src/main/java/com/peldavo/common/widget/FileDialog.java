/*
 * Shows a list dialog for browsing a directory tree and passes the URL of the chosen file to a
 * Result callback. init builds and shows the dialog, then listDirs has a NetClient enumerate a
 * path. onItem collects the JSON entries, filtering files by extension, and onComplete swaps them
 * into mEntries and mCurrentPath before posting a fresh DirAdapter to the list. onItemClick then
 * opens a directory, climbs to the parent through a leading ".." row, or dismisses the dialog and
 * reports a file.
 */
package com.peldavo.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.net.NetClient;
import com.peldavo.nplayer.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDialog implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
	public final String TAG = "FileDialog";
	private ListView mList;
	private AlertDialog m_alertDialog;
	private List<JSONObject> mEntries = new ArrayList<JSONObject>();
	private NetClient mClient;
	private String mCurrentPath;
	private Handler mHandler;
	private Context mContext;
	private Result m_result;
	private JSONObject mCurrent;
	/**
	 * Index of the first "/" after the "://" of the starting root; getParentPath will not climb
	 * above it.
	 */
	private int mPathStartPos;
	/**
	 * Semicolon-separated extensions without dots, such as "mp4;mkv"; null shows every file.
	 */
	private String mShowExtenstions;
	
	public FileDialog(Context context, Result result, String path) {
		mContext = context;
		m_result = result;
		mShowExtenstions = null;
		
		init(path);
	}
	
	public FileDialog(Context context, Result result, String path, String showExtenstions) {
		mContext = context;
		m_result = result;
		mShowExtenstions = showExtenstions;
		
		init(path);
	}
	
	public interface Result {
		public void onChooseFile(String url);
	}
	
	private String getParentPath(String path) {
		if(path == null)
			return null;
		
		int pos = path.lastIndexOf("/");
		if(pos == path.length()-1) {
			path = path.substring(0, pos);
			pos = path.lastIndexOf("/");
		}
		if(mPathStartPos > pos)
			return null;

		return path.substring(0, pos);
	}
	
	private class DirAdapter extends ArrayAdapter<JSONObject> {
		String mParentPath = null;
		
		public DirAdapter(final int textViewResourceId) {
			super(mContext, textViewResourceId, mEntries);
		}
		
		@Override
		public int getCount() {
			if(mCurrentPath == null)
				return 0;
			
			// getCount also caches the parent path, and getView uses that cache to shift its rows,
			// so getView relies on getCount having run first; a parent adds one row for "..".
			mParentPath = getParentPath(mCurrentPath);
			if(mParentPath != null) {
				if(mEntries != null)
					return mEntries.size()+1;
			}
			else {
				if(mEntries != null)
					return mEntries.size();
			}
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text;
			View v = convertView;
			if(v != null) {
				text = (TextView)v;
			}
			else {
				text = new TextView(mContext);
				text.setPadding(10, 10, 10, 10);
			}		

			if(mParentPath != null)
				position--;

			if(position < 0) {
				text.setText("..");
			} else {
				try {
					text.setText(mEntries.get(position).getString("name"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return text;
		}
	}
	
	private void showProgress() {
		
	}
	
	private void hideProgress() {
		
	}
		
	private void init(String path) {
		mHandler = new Handler();
		
		String root = path;
		if(!(new File(path)).isDirectory()) {
			root = path.substring(0, path.lastIndexOf("/"));
		}		
		mPathStartPos = root.indexOf("/", root.indexOf("://")+3);
		
		DirAdapter adapter = new DirAdapter(android.R.layout.simple_list_item_1);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(Util.getFileName(Util.urlDecoding(root, "utf-8")));
		builder.setAdapter(adapter, this);
		builder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.cancel();
			}
		});
		m_alertDialog = builder.create();
		
		mList = m_alertDialog.getListView();
		mList.setOnItemClickListener(this);
		m_alertDialog.show();
		
		// The dialog is already visible here; its list shows nothing because getCount returns 0
		// until mCurrentPath is set.
		listDirs(root);
	}
	
	private void listDirs(final String path) {
		final FileDialog self = this;
		mClient = new NetClient(path);
		mClient.enumerate(path, new NetClient.OnEnumerateListener() {
			// Entries collect in this listener-local list, so the shown mEntries is replaced only
			// when enumeration completes.
			private List<JSONObject> entries = new ArrayList<JSONObject>();
	        public void onComplete(NetClient client) {
	        	mEntries.clear();
	        	mEntries = null;
	        	mEntries = entries;
	        	mCurrentPath = path;
	        	
	        	// mHandler was created in init on the thread that built the dialog, so the adapter
	        	// swap runs on that thread.
	        	mHandler.post(new Runnable() {
					public void run() {
						DirAdapter adapter = new DirAdapter(android.R.layout.simple_list_item_1);
						mList.setAdapter(adapter);							
						Log.i(TAG, "itemCount : "+adapter.getCount());
					}
				});
	        }
	        public void onItem(NetClient client, String urlJson) {
		        try {
			        JSONObject json = new JSONObject(urlJson);
			        synchronized(entries) {
				        // Directories are always kept; other entries are kept when there is no
				        // filter or the name ends with "." plus a listed extension,
				        // case-sensitively.
				        if(json.getString("type").equalsIgnoreCase("Directory"))
				        	entries.add(json);
				        else if(mShowExtenstions != null) {
				        	String filename = json.getString("name");
				        	String[] exts = mShowExtenstions.split(";");
				        	for(String ext : exts) {
				        		if(filename.endsWith("."+ext)) {
				        			entries.add(json);
				        			break;
				        		}
				        	}
				        }
				        else
				        	entries.add(json);
			        }
		        } catch (JSONException e) {
			        e.printStackTrace();
		        }
	        }
	        public void onError(NetClient client, String url, int responseCode, String responseMessage) {
	        	Log.i(TAG, "onError : "+responseCode);
	        	Util.showAlert(mContext, String.format("%s(%d)", responseMessage, responseCode));
	        }
	        public void onSetup(NetClient client) {
		        self.showProgress();
	        }
	        public void onTearDown(NetClient client) {
		        self.hideProgress();
	        }
		});
		m_alertDialog.setTitle(Util.getFileName(Util.urlDecoding(path, "utf-8")));
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When a ".." row is present, positions shift by one to index mEntries; -1 and
		// out-of-range positions go to the parent branch.
		if(getParentPath(mCurrentPath) != null) {
			position--;
		}
		if(position >= 0 && position < mEntries.size()) {
			mCurrent = mEntries.get(position);
			try {
				String filename = mCurrent.getString("name");
	        	String path = mCurrent.getString("URL");
	        	String type = mCurrent.getString("type");
	        	
	        	Log.i(TAG, "itemClick getCurrent : "+filename);	        	
	        	Log.i(TAG, "itemClick getCurrentPath : "+Util.urlDecoding(path, "utf-8"));
	        	if("Directory".equalsIgnoreCase(type)) {
	        		m_alertDialog.setTitle(filename);
	        		listDirs(path);
	        	} else {
	        		// A file closes the dialog and reports its URL; a directory keeps the dialog
	        		// open and lists the new path.
	        		m_alertDialog.dismiss();
	    			if(m_result != null) {
	    				m_result.onChooseFile(path);
	    			}
	        	}	        				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			String path = getParentPath(mCurrentPath);
        	if(path != null)
        		listDirs(path);
		}
	}
}
