/*
 * List panel for the items of a MediaPlayerPlayList, with a button that signals closing. The
 * adapter reads its count and items straight from the playlist rather than from ArrayAdapter's own
 * storage, so setMediaPlayerPlayList only swaps the reference and tells the list to refresh.
 * Tapping a row hands the item at that position to the change listener, then redraws all rows, so
 * the mark on the playlist's current item is recomputed.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;

public class MediaPlayListView extends LinearLayout {

    private ListView mListView;
    private MediaPlayerPlayList mMediaPlayerPlayList;
    private PlayListAdapter mAdapter;

    private View mBtnComplete;

    private OnCloseListener mOnCloseListener;
    private OnMediaItemChangeListener mOnMediaItemChangeListener;

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnMediaItemChangeListener {
        void onItemChange(MediaPlayerItem item);
    }

    private class PlayListAdapter extends ArrayAdapter<MediaPlayerItem> {

        public PlayListAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public MediaPlayerItem getItem(int position) {
            // Overridden so the ArrayAdapter's internal list is never used. The list asks only for
            // positions below getCount(), so the playlist is non-null whenever this runs.
            return mMediaPlayerPlayList.itemAtIndex(position);
        }

        public int getCount() {
            // With no playlist set, the list shows zero rows, so nothing is dereferenced before
            // setMediaPlayerPlayList.
            return mMediaPlayerPlayList == null ? 0 : mMediaPlayerPlayList.getCount();
        }

        public long getItemId(int position) {
            // Every row reports id 0, so click handling has to go by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MediaPlayerItemView view;
            // Every row this adapter creates is a MediaPlayerItemView, which is what makes the
            // cast on recycled rows hold.
            if ( convertView != null ) {
                view = (MediaPlayerItemView)convertView;
            } else {
                view = new MediaPlayerItemView(getContext());
            }

            MediaPlayerItem item = getItem(position);
            // The second argument is true only when this item is the very same object as the
            // playlist's current item, since the comparison is by reference.
            view.setTitle(item.getTitle(), mMediaPlayerPlayList.getCurrentItem() == item);

            return view;
        }
    }

    public MediaPlayListView(Context context) {
        super(context);
        init();
    }

    public MediaPlayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.media_play_list, this);

        mListView = (ListView)findViewById(R.id.media_list_view);
        mBtnComplete = findViewById(R.id.btn_complete);

        // The layout resource only satisfies the ArrayAdapter constructor, because getView builds
        // its own rows.
        mAdapter = new PlayListAdapter(getContext(), android.R.layout.simple_list_item_1);
        mListView.setAdapter(mAdapter);

        mBtnComplete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mOnCloseListener != null )
                    mOnCloseListener.onClose();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is looked up only when someone is listening. Whether the current item
                // actually changes is up to that listener.
                if ( mOnMediaItemChangeListener != null ) {
                    MediaPlayerItem item = mMediaPlayerPlayList.itemAtIndex(position);
                    mOnMediaItemChangeListener.onItemChange(item);
                }

                // Rows are rebuilt even without a listener, so any current-item change made by the
                // listener is shown at once.
                mAdapter.notifyDataSetChanged();
                mAdapter.notifyDataSetInvalidated();
            }
        });
    }

    /**
     * A null playlist empties the list.
     */
    public void setMediaPlayerPlayList(MediaPlayerPlayList playList) {
        mMediaPlayerPlayList = playList;
        mAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetInvalidated();
    }

    public void setOnCloseListener(OnCloseListener listener) { mOnCloseListener = listener; }
    public void setOnMediaItemChangeListener(OnMediaItemChangeListener listener) { mOnMediaItemChangeListener = listener; }
}
