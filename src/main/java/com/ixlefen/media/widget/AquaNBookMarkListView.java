package com.ixlefen.media.widget;

import com.ds.mimacstudy.smartnplayer.R;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import player.PlayerUtils;

/**
 * Shows bookmark positions from bookMarks as rows. When bookMarkItems is set, each position also
 * maps to a BookMark that supplies its title and whether it may be deleted.
 */
public class AquaNBookMarkListView extends LinearLayout implements View.OnClickListener {
	
	public static final String TAG = "BOOKMARK";

	private ListView listView;
	private Map bookMarkItems;
	private ArrayList bookMarks;
	private OnItemChangeListener itemChangeListener;
	private AquaNMediaController.OnBookMarkListener bookMarkListener;
	private BookMarkArrayChangeListener arrayChangeListener;
	private BookMarkAdapter adapter;
	
	public AquaNBookMarkListView(Context context) {
		super(context);
		initView();
	}
	
	public AquaNBookMarkListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.aquan_bookmark_view, this);
		listView = (ListView) findViewById(R.id.AQUA_TAG_BOOKMARKLIST);
		adapter = new BookMarkAdapter(getContext(), android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
	}
	/**
	 * Sorts ascending in place, and every element must be a Double or the cast throws. Null or
	 * empty lists are left alone.
	 */
	void sortBookMarks() {
		if (bookMarks == null || bookMarks.size() == 0) {
			return;
		}
		Collections.sort(bookMarks, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compare((Double)o1, (Double)o2);
			}
			public int compare(Double p1, Double p2) {
				return p1.compareTo(p2);
			}
		});
	}
	
	/**
	 * Rows are read from the outer bookMarks list, not the adapter's own storage, so callers
	 * change bookMarks and then notify.
	 */
	private class BookMarkAdapter extends ArrayAdapter<Double> {

		public BookMarkAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public Double getItem(int pos) {
			if (bookMarks != null) {
				return (Double) bookMarks.get(pos);
			}
			return null;
		}

		@Override
		public int getCount() {
			return bookMarks == null ? 0: bookMarks.size();
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View bookMarkView = convertView;	
			if (bookMarkView == null) {
				LayoutInflater mInflater = LayoutInflater.from(getContext());
				bookMarkView = mInflater.inflate(R.layout.aquan_bookmark_list_row, parent, false);
			}
			// Null only when bookMarks is null; the row is then returned without being filled.
			Double d = getItem(pos);
			if (d == null) {
				return bookMarkView;
			}
			TextView tv = (TextView)bookMarkView.findViewById(R.id.bookmark_value);
			ImageButton  itvb = (ImageButton)bookMarkView.findViewById(R.id.bookmark_delete);
			tv.setText(PlayerUtils.timeToString(d.doubleValue()));
			tv.setClickable(true);
			tv.setOnClickListener(AquaNBookMarkListView.this);
			// Each clickable view carries its row index and value, and onClick reads them back.
			// The index is only valid while bookMarks keeps the order it had when the row was
			// drawn.
			tv.setTag(R.id.bookmark_pos, new Integer(pos));
			tv.setTag(R.id.bookmark_value,d);
			
			TextView bytv = (TextView)bookMarkView.findViewById(R.id.bookmark_value_title); 
			// The title line appears only when a title map was supplied.
			if (bookMarkItems != null) {
				bytv.setVisibility(View.VISIBLE);
				bytv.setTag(R.id.bookmark_pos, new Integer(pos));
				bytv.setTag(R.id.bookmark_value,d);
				BookMark bmark = (BookMark)bookMarkItems.get(d);
				if (bmark != null && bmark.getTtitle().length()>0) {
					bytv.setText(bmark.getTtitle());
				}
				else {
					bytv.setText("");
				}
				// Admin bookmarks hide the delete button; positions with no map entry keep it.
				if (bmark != null) {
					if (bmark.isAdmin() == true) {
						itvb.setVisibility(View.INVISIBLE);
					}
					else {
						itvb.setVisibility(View.VISIBLE);
					}
				}
				else {
					itvb.setVisibility(View.VISIBLE);
				}
				bytv.setOnClickListener(AquaNBookMarkListView.this);				
			}
			else {
				bytv.setVisibility(View.GONE);
			}
			
			View deletebtn = bookMarkView.findViewById(R.id.bookmark_delete);
			deletebtn.setTag(R.id.bookmark_pos, new Integer(pos));
			deletebtn.setTag(R.id.bookmark_value,d);
			deletebtn.setOnClickListener(AquaNBookMarkListView.this);
			return bookMarkView;
		}
	}
	
	public int getCount() {
		if (bookMarks == null) return 0;
		return bookMarks.size();
	}
	// 1초 단위로 같은 위치인지 비교
	public boolean isContainPosition(double pos) {
		if (bookMarks == null || bookMarks.size()==0) return false;
		long time = (long)(pos/1000);
		Iterator it = bookMarks.iterator();
		while(it.hasNext()) {
			Double bd = (Double)it.next();
			long c = (long)(bd.doubleValue()/1000);
			if (c == time) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds pos unless a position in the same second already exists. A full list reports
	 * onAdded("", 0.0, false, true) and stops. A fresh add reports onAdded with true. Then, as for
	 * a duplicate, it reports once more with false and the title stored under exactly pos, which
	 * is null if there is none.
	 */
	public void addBookMarkPositon(double pos) {
		if (bookMarks == null) {
			bookMarks = new ArrayList();
		}
		if (isContainPosition(pos) == false) { 		
			// At most 30 bookmarks are kept.
			if (bookMarks.size() == 30) {
				if (bookMarkListener != null) {
					bookMarkListener.onAdded("", new Double(0.0), false, true);
				}
				return;
			}
			else {				
				bookMarks.add(new Double(pos));
				if (bookMarkItems != null) {
					BookMark bmark = new BookMark();
					bmark.setBookMark(new Double(pos),"사용자정의", false);
					bookMarkItems.put(new Double(pos),bmark);
				}							
				sortBookMarks();
				if (bookMarkListener != null) {
					bookMarkListener.onAdded("사용자정의", new Double(pos), true, false);
				}
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
				adapter.notifyDataSetChanged();
				if (arrayChangeListener != null) {
					arrayChangeListener.onChange(bookMarkItems,bookMarks);
				}
			}
		} 
		if (bookMarkListener != null) {
			String title = null;
			if (bookMarkItems != null) {
				BookMark bmark = (BookMark)bookMarkItems.get(new Double(pos));
   				if (bmark != null) {
   					title = bmark.getTtitle();
   				}
			}
			bookMarkListener.onAdded(title, new Double(pos), false, false);
		}
	}

	@Override
	public void onClick(View v) {
		// Time and title clicks look up the value by row index, while delete uses the stored
		// value.
		if(v.getId() == R.id.bookmark_value) {
			// 타임 부분 클릭
			int pos = ((Integer)v.getTag(R.id.bookmark_pos)).intValue();
			Double d = (Double)v.getTag(R.id.bookmark_value);
			Log.i(TAG, "BookMark bookmark_value="+pos);
			if (itemChangeListener != null) {
				Double d1 = (Double)bookMarks.get(pos);
				if (bookMarkItems != null) {
					BookMark bmark = (BookMark)bookMarkItems.get(d1);
						if (bmark != null) {
						itemChangeListener.onItemChange(bmark.getTtitle(), d1);
					}
					else {
						itemChangeListener.onItemChange("", d1);
					}
				}
				else {
					itemChangeListener.onItemChange("", d1);
				}
			}
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
		} 
		else if (v.getId() == R.id.bookmark_delete) {
			//삭제 버튼 클릭
			int pos = ((Integer)v.getTag(R.id.bookmark_pos)).intValue();
			Double d = (Double)v.getTag(R.id.bookmark_value);
			Log.i(TAG, "BookMark bookmark_delete="+pos);
			Log.i(TAG, "BookMark bookmark_delete value="+d);
			removeBookMarkPosition(d);
		}
		else if(v.getId() == R.id.bookmark_value_title) {
			// 북마크 타이틀 부분 클릭
			int pos = ((Integer)v.getTag(R.id.bookmark_pos)).intValue();
			Double d = (Double)v.getTag(R.id.bookmark_value);
			Log.i(TAG, "BookMark bookmark_value2="+pos);
			if (itemChangeListener != null) {
				Double d1 = (Double)bookMarks.get(pos);
				if (bookMarkItems != null) {
					BookMark bmark = (BookMark)bookMarkItems.get(d1);
						if (bmark != null) {
						itemChangeListener.onItemChange(bmark.getTtitle(), d1);
					}
					else {
						itemChangeListener.onItemChange("",d1);
					}
				}
				else {
					itemChangeListener.onItemChange("",d1);
				}
			}
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
		}
	}
	/**
	 * The presence check matches by whole second, but removal from the list and map needs an exact
	 * value match. onDeleted fires with true after a match, then always fires with false.
	 */
	public void removeBookMarkPosition(double pos) {
		if ((bookMarks == null) || (bookMarks.size() == 0)) {
			return;				
		}
		if (isContainPosition(pos) == true) {
			bookMarks.remove(new Double(pos));
			if (bookMarkItems != null) {
				bookMarkItems.remove(new Double(pos));
			}
			sortBookMarks();
			if (bookMarkListener != null) {
				bookMarkListener.onDeleted(new Double(pos), true);
			}
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
			adapter.notifyDataSetChanged();
			if (arrayChangeListener != null) {
				arrayChangeListener.onChange(bookMarkItems,bookMarks);
			}		
		}
		if (bookMarkListener != null) {
			bookMarkListener.onDeleted(new Double(pos), false);
		}
	}
	
	/**
	 * Clears only the positions; the title map keeps its entries.
	 */
	public void resetBooMark() {
		if (bookMarks != null) {

			bookMarks.clear();	
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
			adapter.notifyDataSetChanged();

			if(arrayChangeListener != null) {
			arrayChangeListener.onChange(bookMarkItems,bookMarks);
			}		
		}
	}
	
	/**
	 * Keeps both arguments by reference and sorts the caller's list in place. Later adds and
	 * removes change them too, and onChange passes them back.
	 */
	public void setBookMarkList(Map<Double, BookMark> titles,ArrayList<Double> times) {
		bookMarks = times;
		bookMarkItems = titles;
		sortBookMarks();
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
		adapter.notifyDataSetChanged();
		if (arrayChangeListener != null){
			arrayChangeListener.onChange(bookMarkItems, bookMarks);
		}
	}

	public static interface BookMarkArrayChangeListener {
		 void onChange(Map<Double, BookMark> btitles,ArrayList<Double> times);
	}
	public static interface OnItemChangeListener {
		 void onItemChange(String btitle, Double time);
	}
	public void setOnBookMarkArrayChangeListener(BookMarkArrayChangeListener l) {
		arrayChangeListener = l;
	}
	public void setOnBookMarkListener(AquaNMediaController.OnBookMarkListener l) {
		bookMarkListener = l;
	}
	public void setOnMediaItemChangeListener(OnItemChangeListener l) {
		itemChangeListener = l;
	}
}
