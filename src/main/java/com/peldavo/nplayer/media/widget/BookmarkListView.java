/*
 * A draggable popup panel that lists bookmarks, lets the user add, rename and delete them, and
 * seeks the player to a bookmark when its row is tapped. It edits its own list, copied from
 * BookmarkControl when constructed, and after every add, delete or rename it writes the whole list
 * back through setBookmarkList. Swiping a row shows delete and modify buttons through SwipeHelper.
 * The complete button notifies the close listener before closing the panel. The controls and the
 * list are supplied only by the four-argument constructor, and the adapter and buttons read them.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.common.widget.itemtouch.OnStartDragListener;
import com.peldavo.common.widget.itemtouch.SwipeHelper;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.Bookmark;
import com.peldavo.nplayer.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class BookmarkListView extends DragPopupView {
    private RecyclerItemAdapter mAdapter;
    private RecyclerView mListView;
    private SwipeHelper mSwipeHelper;
    private IMediaController.MediaPlayerControl mMediaPlayerControl;
    private IMediaController.BookmarkControl mBookmarkControl;
    private ArrayList<Bookmark> mBookmarkList;
    private TextView mTextTitle;
    private Button mBtnComplete;
    private ImageButton mBtnBookmark;
    private OnCloseListener mOnCloseListener;
    private int mThemeColor;

    public static interface OnCloseListener {
        void onClose();
    }

    public BookmarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookmarkListView(Context context, IMediaController.MediaPlayerControl mediaPlayerControl, IMediaController.BookmarkControl bookmarkControl, int themeColor) {
        super(context);
        mMediaPlayerControl = mediaPlayerControl;
        mBookmarkControl = bookmarkControl;
        // The list is copied, but the Bookmark objects inside it stay shared, so a rename changes
        // the same objects the control handed out.
        mBookmarkList = new ArrayList<>(mBookmarkControl.getBookmarkList());
        mThemeColor = themeColor;
        init();
    }

    /**
     * The list is edited first and the adapter is told second, so the removal animation matches
     * the data; only then is the shortened list pushed to the control.
     */
    private void removeItem(int position) {
        mBookmarkList.remove(position);
        mAdapter.notifyItemRemoved(position);
        mBookmarkControl.setBookmarkList(mBookmarkList);
    }

    @Override
    protected void init() {
        super.init();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bookmark_list, this);

        mTextTitle = findViewById(R.id.text_title);
        mListView = findViewById(R.id.media_list_view);
        mBtnComplete = findViewById(R.id.btn_complete);
        mBtnBookmark = findViewById(R.id.btn_add);

        // The drag callback does nothing, so no drag starts from this list.
        mAdapter = new RecyclerItemAdapter(new OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

            }
        });
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
        mListView.setAdapter(mAdapter);

        mBtnComplete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCloseListener != null)
                    mOnCloseListener.onClose();
                close();
            }
        });

        mBtnBookmark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // only add a bookmark while the media is opened
                if (mMediaPlayerControl.getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {
                    mBookmarkList.add(new Bookmark("Untitle", mMediaPlayerControl.getCurrentPosition()));
                    mBookmarkControl.setBookmarkList(mBookmarkList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        mSwipeHelper = new SwipeHelper(getContext(), mListView) {
            @Override
            public void instantiateUnderlayButton(SwipeHelper helper, RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                // The row position is captured when the buttons are built, and both click handlers
                // use this captured value rather than the pos they receive.
                final int position = viewHolder.getAbsoluteAdapterPosition();
                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        BookmarkListView.this.getContext(), BookmarkListView.this.getContext().getString(R.string.bookmark_delete), 0,
                        Color.parseColor("#FE3B2F"), new SwipeHelper.UnderlayButtonClickListener() {
                    @Override
                    public void onClick(int pos) {
                        BookmarkListView.this.removeItem(position);
                    }
                }));

                underlayButtons.add(new SwipeHelper.UnderlayButton(
                        BookmarkListView.this.getContext(), BookmarkListView.this.getContext().getString(R.string.modify), 0,
                        Color.parseColor("#C8C6CD"), new SwipeHelper.UnderlayButtonClickListener() {
                    @Override
                    public void onClick(int pos) {
                        // Opens a rename dialog filled with the current title. On completion it
                        // changes the title in place, writes the list back, refreshes the rows,
                        // closes the swipe menu and dismisses the dialog, in that order.
                        final Bookmark bookmark = mAdapter.getItem(position);
                        RenameDialog renameDialog = RenameDialog.createDialog(BookmarkListView.this.getContext(), mThemeColor, bookmark.getTitle());
                        renameDialog.setOnRenameCompleteListener(new RenameDialog.OnRenameCompleteListener() {
                            @Override
                            public void onRenameComplete(RenameDialog dialog, String title) {
                                bookmark.setTitle(title);
                                mBookmarkControl.setBookmarkList(mBookmarkList);
                                mAdapter.notifyDataSetChanged();
                                mSwipeHelper.hideMenu();
                                dialog.dismiss();
                            }
                        });
                        renameDialog.show();
                    }
                }));
            }
        };

        // Swipe handling starts only after this call, so the underlay buttons above appear only
        // once the helper is attached.
        mSwipeHelper.attachSwipe();
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        mOnCloseListener = onCloseListener;
    }

    /**
     * mBtnComplete must already have been found by init. Rows are only rebound here; the colour
     * reaches item views only when onCreateViewHolder creates them.
     */
    public void setThemeColor(final int themeColor) {
        mThemeColor = themeColor;
        mBtnComplete.setTextColor(mThemeColor);
        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();

    }

    private class BookmarkListViewHolder extends RecyclerView.ViewHolder {
        private BookmarkItemView mConvertView;

        public BookmarkListViewHolder(BookmarkItemView itemView) {
            super(itemView);
            mConvertView = itemView;
        }

        /**
         * The click listener is replaced on every bind, so a recycled row always seeks to the item
         * it currently shows.
         */
        public void onBind(final Bookmark item, int position) {
            mConvertView.setTitle(item.getTitle(), item.getPos());
            mConvertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMediaPlayerControl.seekTo(item.getPos());
                }
            });
            mConvertView.setFocusable(true);
        }
    }

    /**
     * The adapter reads the outer mBookmarkList directly, so the panel's edits and the rows shown
     * always refer to the same list. The selected position defaults to 0 and is only stored and
     * returned.
     */
    public class RecyclerItemAdapter extends RecyclerView.Adapter {
        private OnStartDragListener mOnStartDragListener;
        private int mSelectItemPosition;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Because the adapter uses the raw holder type, this cast sends the call to the typed
            // overload below. The cast holds because onCreateViewHolder only ever creates
            // BookmarkListViewHolder.
            onBindViewHolder((BookmarkListViewHolder) holder, position);
        }

        public void onBindViewHolder(final BookmarkListViewHolder holder, int position) {
            holder.onBind(mBookmarkList.get(position), position);
        }

        @NonNull
        @Override
        public BookmarkListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            BookmarkItemView view = new BookmarkItemView(getContext());
            view.setThemeColor(mThemeColor);
            // Rows fill the list's width and take their height from their content.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BookmarkListViewHolder(view);
        }

        public RecyclerItemAdapter(OnStartDragListener listener) {
            mOnStartDragListener = listener;
        }

        public Bookmark getItem(int position) {
            return mBookmarkList.get(position);
        }

        @Override
        public int getItemCount() {
            return mBookmarkList.size();
        }

        public List<Bookmark> getItemList() {
            return mBookmarkList;
        }

        public int getSelectItemPosition() {
            return mSelectItemPosition;
        }

        public void setSelectItemPosition(int position) {
            mSelectItemPosition = position;
        }
    }
}
