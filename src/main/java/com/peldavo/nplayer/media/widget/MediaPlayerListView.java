/*
 * Shows a playlist in a ListView inside an inflated layout that also has a title and a completion
 * button. The inner adapter reads the count, the items and the current item directly from the
 * playlist given to setMediaPlayerPlayList, so the list shows that playlist's state at each notify
 * instead of holding a copy. A row tap passes the playlist item at that position to the item
 * change listener, and the button calls the close listener. Both listeners are optional and may be
 * null.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;

public class MediaPlayerListView extends LinearLayout {

    private ListView mListView;
    private TextView mTextTitle;
    private Button mBtnComplete;
    private MediaPlayerPlayList mMediaPlayerPlayList;

    private OnCloseListener mOnCloseListener;
    private OnMediaItemChangeListener mOnMediaItemChangeListener;
    private PlayListAdapter mAdapter;

    /**
     * Applied to each row's indicator whenever rows are bound, and to the button text when set
     * through setThemeColor.
     */
    private int mThemeColor;
    public interface OnCloseListener {
        void onClose();
    }

    public interface OnMediaItemChangeListener {
        void onItemChange(MediaPlayerItem item);
    }

    public MediaPlayerListView(Context context, int themeColor) {

        super(context);
        mThemeColor = themeColor;
        init();
    }

    public MediaPlayerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.media_play_list, this);

        mTextTitle = (TextView) findViewById(R.id.text_title);

        mListView = (ListView) findViewById(R.id.media_list_view);
        mBtnComplete = (Button) findViewById(R.id.btn_complete);

        // No backing array is given; getCount, getItem and getView are overridden, so rows come
        // from getView rather than from the layout resource passed here.
        mAdapter = new PlayListAdapter(getContext(), android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);

        mBtnComplete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnCloseListener != null) mOnCloseListener.onClose();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(mOnMediaItemChangeListener != null) {
                    MediaPlayerItem item = mMediaPlayerPlayList.itemAtIndex(position);
                    mOnMediaItemChangeListener.onItemChange(item);
                }
                // Both notifications run after every tap, even with no listener, so rows are bound
                // again and the current-item indicator follows whatever the listener changed.
                mAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetInvalidated();
            }
        });
    }

    public void setMediaPlayerPlayList(MediaPlayerPlayList mediaPlayerPlayList) {
        mMediaPlayerPlayList = mediaPlayerPlayList;
        // Until this is called, getCount returns 0 and the list stays empty.
        mAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetInvalidated();
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    public void setOnMediaItemChangeListener(OnMediaItemChangeListener listener) {
        mOnMediaItemChangeListener = listener;
    }

    public void setThemeColor(int colorId) {
        mThemeColor = colorId;
        mBtnComplete.setTextColor(mThemeColor);

        // Binding the rows again makes getView apply the new color to each visible row's
        // indicator.
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            mAdapter.notifyDataSetInvalidated();
        }
    }

    private class PlayListAdapter extends ArrayAdapter<MediaPlayerItem> {

        public PlayListAdapter(Context context, int resid) {
            super(context, resid);
        }

        @Override
        public MediaPlayerItem getItem(int position) {
            return mMediaPlayerPlayList.itemAtIndex(position);
        }

        @Override
        public int getCount() {
            // A null playlist counts as empty, so getView and getItem are not called while no
            // playlist is set.
            int count = 0;
            if(mMediaPlayerPlayList == null) count = 0;
            else count = mMediaPlayerPlayList.getCount();
            return count;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rootView = null;
            MediaPlayerItemView itemView = null;
            // A recycled row can be cast directly because every row this adapter creates is a
            // MediaPlayerItemView; only its color and title are bound again.
            if(convertView != null) {
                rootView = convertView;
                itemView = (MediaPlayerItemView)rootView;
            } else {
                itemView = new MediaPlayerItemView(getContext());
                rootView = itemView;
            }

            itemView.setThemeColor(mThemeColor);

            MediaPlayerItem item = getItem(position);
            // The current item is matched by reference, so an equal but separate item object does
            // not show the indicator.
            itemView.setTitle(item.getTitle(),
                    mMediaPlayerPlayList.getCurrentItem() == item);
            return rootView;
        }
    }
}
