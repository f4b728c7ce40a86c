/*
 * Builds a draggable popup with up to three tabs (video, audio and subtitle), each backed by a
 * page in a ViewPager. init() decides the tab set from the player's decoder type and track list
 * and records it in mTabList. It pairs each entry by index with a tab header in mTabUIList, and
 * the pager adapter, the header click handlers and select() all read the two lists by that same
 * index. Tapping a header moves the pager, and the pager's page-change callback calls select() to
 * restyle the headers and the title. The subtitle list and listener should be set before the pager
 * creates its subtitle page, because that page reads them when it is built.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.SubtitleInfo;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.media.widget.IVideoViewControl;
import com.peldavo.nplayer.utils.Util;

import java.util.ArrayList;

public class PlayerSettingView extends DragPopupView {

	public final String TAG = "PlayerSettingView";

	private IMediaController.MediaPlayerControl mMediaPlayerControl;
	private IVideoViewControl mVideoViewControl;

	private ViewPager mViewPager;
	private View mBtnClose;


	private TextView mTextTitle;

	private View mBtnTab1;
	private View mBtnTab2;
	private View mBtnTab3;

	private ImageView mImageTab1;
	private ImageView mImageTab2;
	private ImageView mImageTab3;

	private TextView mTextTab1;
	private TextView mTextTab2;
	private TextView mTextTab3;

	// tab types: 1 = video, 2 = audio, 3 = subtitle
	private ArrayList<Integer> mTabList = new ArrayList<>();
	/**
	 * Header views for the shown tabs, with the same order and length as mTabList, so index i in
	 * one list describes index i in the other.
	 */
	private ArrayList<TabUI> mTabUIList = new ArrayList<>();

	/**
	 * Replaced with a new instance each time the adapter creates the subtitle page, while the
	 * video and audio page views are created once and reused.
	 */
	private SubtitleSettingView mSubtitleSettingView;

	private VideoSettingView mVideoSettingView;

	private AudioSettingView mAudioSettingView;

	/**
	 * setSubtitleInfos replaces this reference, which reaches only subtitle pages created after
	 * the call.
	 */
	private ArrayList<SubtitleInfo> mSubtitleInfos;
	/**
	 * Checked when a subtitle page is built: if it is null then, that page hides its add button.
	 */
	private OnWillSubtitleListener mOnWillSubtitleListener;

	private View mParent;
	/**
	 * Colour for the selected tab's icon and text; it is also passed to the audio page and to the
	 * subtitle page, except the one built for decoder type 2.
	 */
	private int mThemeColor;

	/**
	 * Groups the three views of one tab header so that init() and select() can restyle them
	 * together.
	 */
	private class TabUI
	{
		public View tabLayout;
		public ImageView imageView;
		public TextView textView;

	}
	/**
	 * Reads the theme colour from the setting_tab_text_color resource; init() runs last because it
	 * queries the player control stored here.
	 */
	public PlayerSettingView(Context context, View parent, IMediaController.MediaPlayerControl mediaPlayerControl, IVideoViewControl videoViewControl) {
		super(context);

		mParent = parent;
		mMediaPlayerControl = mediaPlayerControl;
		mVideoViewControl = videoViewControl;
		mThemeColor = ResourcesCompat.getColor(context.getResources(), R.color.setting_tab_text_color, null);

		init();
	}

	/**
	 * Same as the other constructor, but the caller chooses the theme colour.
	 */
	public PlayerSettingView(Context context, View parent, IMediaController.MediaPlayerControl mediaPlayerControl,
							 IVideoViewControl videoViewControl, int themeColor) {
		super(context);

		mParent = parent;
		mMediaPlayerControl = mediaPlayerControl;
		mVideoViewControl = videoViewControl;
		mThemeColor = themeColor;

		init();
	}

	/**
	 * Receives the user's requests to add a subtitle or to remove one by path; this view only
	 * forwards them.
	 */
	public interface OnWillSubtitleListener
	{
		void onWillAddSubtitle();

		void OnWillRemoveSubtitle(String subtitlePath);
	}


	/**
	 * Colours the tab at index with the theme colour, greys all others and sets the title from its
	 * type; an index past the last tab leaves every tab grey.
	 */
	private void select(int index)
	{
		for (int i = 0, size=mTabUIList.size(); i < size; i++) {
			TabUI tab = mTabUIList.get(i);
			int tabType = mTabList.get(i);
			if (i == index) {
				if (tabType == 1)
					mTextTitle.setText(getContext().getString(R.string.video));
				else if (tabType == 2)
					mTextTitle.setText(getContext().getString(R.string.audio));
				else if (tabType == 3)
					mTextTitle.setText(getContext().getString(R.string.subtitle));

				tab.tabLayout.setSelected(true);

				tab.imageView.setColorFilter(mThemeColor);
				tab.textView.setTextColor(mThemeColor);
			} else {
				tab.tabLayout.setSelected(false);
				tab.imageView.setColorFilter(Color.DKGRAY);
				tab.textView.setTextColor(Color.DKGRAY);
			}
		}
	}




	/**
	 * The final select(0) styles the headers for page 0 here rather than waiting for a page-change
	 * callback.
	 */
	protected void init() {
		super.init();

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.player_setting_view, this);

		mViewPager = (ViewPager)findViewById(R.id.pager);
		mBtnClose = findViewById(R.id.btn_close);

		mTextTitle = (TextView)findViewById(R.id.text_title);

		mBtnTab1 = findViewById(R.id.btn_tab1);
		mBtnTab2 = findViewById(R.id.btn_tab2);
		mBtnTab3 = findViewById(R.id.btn_tab3);

		mImageTab1 = (ImageView)findViewById(R.id.image_tab1);
		mImageTab2 = (ImageView)findViewById(R.id.image_tab2);
		mImageTab3 = (ImageView)findViewById(R.id.image_tab3);

		mTextTab1 = (TextView)findViewById(R.id.text_tab1);
		mTextTab2 = (TextView)findViewById(R.id.text_tab2);
		mTextTab3 = (TextView)findViewById(R.id.text_tab3);

		TabUI tab1 = new TabUI();
		tab1.imageView = mImageTab1;
		tab1.textView = mTextTab1;
		tab1.tabLayout = mBtnTab1;
		// All three headers start hidden; only the ones added to mTabUIList below are shown again.
		tab1.tabLayout.setVisibility(GONE);

		TabUI tab2 = new TabUI();
		tab2.imageView = mImageTab2;
		tab2.textView = mTextTab2;
		tab2.tabLayout = mBtnTab2;
		tab2.tabLayout.setVisibility(GONE);

		TabUI tab3 = new TabUI();
		tab3.imageView = mImageTab3;
		tab3.textView = mTextTab3;
		tab3.tabLayout = mBtnTab3;
		tab3.tabLayout.setVisibility(GONE);


		// decoder type 2 only offers the subtitle tab
		if (mMediaPlayerControl.getDecoderType() == 2)
		{
			mTabList.add(3);
		}
		else {
			boolean includeVideo = false;
			boolean includeAudio = false;

			// One video or audio track is enough to add that tab; other track types are ignored.
			for (TrackInfo info : mMediaPlayerControl.getTrackInfos()) {
				if (info.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
					includeVideo = true;
				} else if (info.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
					includeAudio = true;
				}
			}

			if (includeVideo == true)
				mTabList.add(1);
			if (includeAudio == true)
				mTabList.add(2);

			// Subtitle is always the last tab, so mTabList holds one to three entries; for
			// example, a file with audio but no video gives [2, 3].
			mTabList.add(3);
		}

		Util.dp2px(getResources(), 10);

		Drawable selectorLeft = ResourcesCompat.getDrawable(getResources(), R.drawable.selector_player_setting_video_button, null);
		Drawable selectorMiddle = ResourcesCompat.getDrawable(getResources(), R.drawable.selector_player_setting_subtitle_button, null);
		Drawable selectorRight = ResourcesCompat.getDrawable(getResources(), R.drawable.selector_player_setting_audio_button, null);

		// Header slots are matched to tabs by position, not by type: with [2, 3] the audio tab
		// uses btn_tab1 and the subtitle tab uses btn_tab3, and the label loop further down sets
		// their icons and text.
		if (mTabList.size() == 1)
		{
			tab1.tabLayout.setBackground(selectorRight);

			mTabUIList.add(tab1);
		}
		else if (mTabList.size() == 2) {
			tab1.tabLayout.setBackground(selectorLeft);
			tab3.tabLayout.setBackground(selectorMiddle);

			mTabUIList.add(tab1);
			mTabUIList.add(tab3);
		}
		else if (mTabList.size() == 3) {
			tab1.tabLayout.setBackground(selectorLeft);
			tab2.tabLayout.setBackground(selectorRight);
			tab3.tabLayout.setBackground(selectorMiddle);

			mTabUIList.add(tab1);
			mTabUIList.add(tab2);
			mTabUIList.add(tab3);
		}

		for (TabUI tabUI : mTabUIList)
		{
			tabUI.tabLayout.setVisibility(VISIBLE);
		}


		// Swipes and header clicks both end here, which keeps the header styling in step with the
		// visible page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int index) {
				Log.i(TAG, "onPageSelected " + index);
				select(index);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				// One page per tab, in mTabList order.
				return mTabList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object o) {
				// Each page object is the view itself, because instantiateItem returns the view it
				// adds.
				return view == o;
			}

			@Override
			public Object instantiateItem(View container, int position) {

				// The tab type at this position; for decoder type 2 the only entry is 3, and the
				// branch below does not read it.
				int type = mTabList.get(position);

				View view = null;
				// Builds the subtitle page without the theme colour and tags it 2.
				if (mMediaPlayerControl.getDecoderType() == 2)
				{
					mSubtitleSettingView = new SubtitleSettingView(
							getContext(),
							mParent,
							mMediaPlayerControl,
							mVideoViewControl,
							mSubtitleInfos,
							new SubtitleSettingView.OnRemoveSubtitleListerner() {
								@Override
								public void onRemoveSubtitle(String path) {
									if (mOnWillSubtitleListener != null)
										mOnWillSubtitleListener.OnWillRemoveSubtitle(path);
								}
							});

					// 추가 버튼
					View addButtonView = mSubtitleSettingView.findViewById(R.id.btn_add_subtitle);

					// The add button is wired only if a listener is already set; otherwise it is
					// hidden, so setting the listener later does not reveal it on this page.
					if (addButtonView != null) {
						if (mOnWillSubtitleListener != null) {
							addButtonView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									// Checked again at click time because the listener can be set
									// to null after the page is built.
									if (mOnWillSubtitleListener != null) {
										mOnWillSubtitleListener.onWillAddSubtitle();
									}
								}
							});
						}
						else
						{
							addButtonView.setVisibility(GONE);
						}
					}
					view = mSubtitleSettingView;
					view.setTag(2);
				}
				else {
					if (type == 1) {

						// The video page is built once and added again whenever the pager
						// recreates this position.
						if (mVideoSettingView != null) {
							view = mVideoSettingView;
						} else {
							mVideoSettingView = new VideoSettingView(getContext(), mParent, mMediaPlayerControl, mVideoViewControl);
							view = mVideoSettingView;
						}
						view.setTag(type);
					} else if (type == 2) {

						if (mAudioSettingView != null) {
							view = mAudioSettingView;
						} else {
							mAudioSettingView = new AudioSettingView(getContext(), mParent, mMediaPlayerControl, mThemeColor);
							view = mAudioSettingView;
						}
						view.setTag(type);
					} else if (type == 3) {

						// Unlike video and audio, a new subtitle page is built every time, so it
						// picks up the current mSubtitleInfos and listener.
						mSubtitleSettingView = new SubtitleSettingView(
								getContext(),
								mParent,
								mMediaPlayerControl,
								mVideoViewControl,
								mSubtitleInfos,
								new SubtitleSettingView.OnRemoveSubtitleListerner() {
									@Override
									public void onRemoveSubtitle(String path) {
										if (mOnWillSubtitleListener != null)
											mOnWillSubtitleListener.OnWillRemoveSubtitle(path);
									}
								}, mThemeColor);

						// 추가 버튼
						View addButtonView = mSubtitleSettingView.findViewById(R.id.btn_add_subtitle);

						if (addButtonView != null) {
							if (mOnWillSubtitleListener != null) {
								addButtonView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View view) {
										if (mOnWillSubtitleListener != null) {
											mOnWillSubtitleListener.onWillAddSubtitle();
										}
									}
								});
							}
							else
							{
								addButtonView.setVisibility(GONE);
							}
						}
						view = mSubtitleSettingView;
						view.setTag(type);
					}
				}

				((ViewPager) container).addView(view, -1, -1);
				return view;
			}

			// Removes the page from the pager; the video and audio view objects stay cached in
			// their fields for the next instantiateItem.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public void startUpdate(View container) {

			}

			@Override
			public void finishUpdate(View container) {

			}

			@Override
			public Parcelable saveState() {
				// No pager state is saved, so restoreState has nothing to read back.
				return null;
			}

			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {

			}

		});


		// The layout may have no close button, hence the null check.
		if (mBtnClose != null)
		{
			mBtnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					close();
				}
			});
		}

		// Labels each header by its tab type and makes a click jump straight to that page without
		// animation.
		for (int i = 0, size=mTabUIList.size(); i < size; i++) {
			TabUI tab = mTabUIList.get(i);
			int type = mTabList.get(i);

			if (type == 1) {
				tab.imageView.setImageResource(R.drawable.tab_video_normal);
				tab.textView.setText(getContext().getString(R.string.video));
			} else if (type == 2) {
				tab.imageView.setImageResource(R.drawable.tab_audio_normal);
				tab.textView.setText(getContext().getString(R.string.audio));
			}
			else if (type == 3){
				tab.imageView.setImageResource(R.drawable.tab_subtitle_normal);
				tab.textView.setText(getContext().getString(R.string.subtitle));
			}

			// Copied into a final local so that each click listener captures its own iteration's
			// index.
			final int index = i;
			tab.tabLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mViewPager.setCurrentItem(index, false);
				}
			});
		}

		select(0);
	}

	/**
	 * Closes each page view created so far; the subtitle field holds only the latest subtitle
	 * page.
	 */
	@Override
	protected void onDismiss() {
		super.onDismiss();

		if (mSubtitleSettingView != null)
			mSubtitleSettingView.close();

		if (mAudioSettingView != null)
			mAudioSettingView.close();

		if (mVideoSettingView != null)
			mVideoSettingView.close();
	}


	/**
	 * To make the add button show and work, call this before the subtitle page is created; later
	 * calls still reach remove requests, and add clicks on a page that already shows the button.
	 */
	public void setOnWillAddSubtitleListener(OnWillSubtitleListener listener)
	{
		mOnWillSubtitleListener = listener;
	}


	/**
	 * Stores the list reference for subtitle pages created after this call.
	 */
	public void setSubtitleInfos(ArrayList<SubtitleInfo> subtitleInfos)
	{
		mSubtitleInfos = subtitleInfos;

	}


	public void setThemeColor(int color) {
	}
}
