package com.ixlefen.media.widget;

import com.ds.mimacstudy.smartnplayer.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;

public class AquaNMediaPlayerListView extends LinearLayout {
	private ListView listView;
	private MediaPlayerAdapter adapter;
	private MediaPlayerPlayList playList;
	private OnMediaItemChangeListener itemChangeListener;
	
	public AquaNMediaPlayerListView(Context context) {
		super(context);
		initView();
	}
	
	public AquaNMediaPlayerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.aquan_media_play_list, this);
		listView = (ListView) findViewById(R.id.aquan_media_list_view);

		adapter = new MediaPlayerAdapter(getContext(), android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setSelected(true);
		// Rows exist only while playList is set, since getCount returns 0 otherwise. Notifying
		// after the click redraws the rows so the current-item highlight is recomputed.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				if (itemChangeListener != null) {
					MediaPlayerItem mItem = playList.itemAtIndex(position);
					itemChangeListener.onItemChange(mItem);
				}
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
			}
		});
	}
	
	private class MediaPlayerAdapter extends ArrayAdapter<MediaPlayerItem> {

		public MediaPlayerAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public MediaPlayerItem getItem(int position) {
			// There is no null check here; it is only called for positions below getCount, which
			// requires a non-null playList.
			return playList.itemAtIndex(position);
		}

		@Override
		public int getCount() {
			return playList == null ? 0: playList.getCount();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AquaNMediaPlayerItemView result;
			// Recycling assumes every row view is an AquaNMediaPlayerItemView created below.
			if (convertView != null) {
				result = (AquaNMediaPlayerItemView) convertView;
			} else {
				result = new AquaNMediaPlayerItemView(getContext());
			}
			MediaPlayerItem mItem = getItem(position);
			// Selection is by reference identity, not equality.
			boolean selected = playList.getCurrentItem() == mItem;
			result.setTitle(mItem.getTitle(), selected);
			return result;
		}
	}
	   	
	public int getCount() {
		if(playList == null) return 0;
		return playList.getCount();
	}
	/**
	 * Keeps the list by reference; null empties the view.
	 */
	public void setMediaPlayerPlayList(MediaPlayerPlayList pList) {
		playList = pList;
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}

	public static interface OnMediaItemChangeListener {
		 void onItemChange(MediaPlayerItem item);
	}
	public void setOnMediaItemChangeListener(OnMediaItemChangeListener l) {
		itemChangeListener = l;
	}
}
