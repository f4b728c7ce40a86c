/*
 * Popup listing the player's video, audio and subtitle tracks in three groups, each row a
 * TrackInfoItemView. init builds the rows from the track list fetched in the constructor. Each
 * check box tag holds that track's position in the player's full list, not its position within the
 * group. A click passes that position to MediaPlayer.selectTrack or deselectTrack, then
 * updateTrackInfo re-reads the list and rewrites every row's text and checked state from the
 * player's enabled flags. The subtitle section is hidden when there are no subtitle tracks.
 */
package com.peldavo.nplayer.widget.setting;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.peldavo.common.widget.DragPopupView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.media.TrackInfo;

import java.util.ArrayList;
import java.util.Locale;

public class TrackInfoSettingView extends DragPopupView{
	private ArrayList<TrackInfo> mTrackInfos;
	private MediaPlayer mMediaPlayer;
	
	private ViewGroup mVideoTrackInfoLayout;
	private ViewGroup mAudioTrackInfoLayout;
	private ViewGroup mSubtitleTrackInfoLayout;
	private ViewGroup mSubtitleLayout;

	public TrackInfoSettingView(Context context, View parentView,
			MediaPlayer mediaPlayer) {
		super(context);
		mMediaPlayer = mediaPlayer;
		// Assigned before init() because init builds the rows from this list.
		mTrackInfos = mediaPlayer.getTrackInfo();
		init();
	}

	/**
	 * After selecting, the refresh makes the checked states of every video row follow the player's
	 * enabled flags rather than the user's taps.
	 */
	private OnClickListener mVideoCheckClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			mMediaPlayer.selectTrack(tag);
			updateTrackInfo();
		}
		
	};
	
	private OnClickListener mAudioCheckClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			mMediaPlayer.selectTrack(tag);
			updateTrackInfo();
		}
		
	};	
	
	/**
	 * A CompoundButton toggles itself before calling onClick, so an unchecked box here means the
	 * user has just cleared it. That clears a subtitle, whereas video and audio can only be
	 * selected.
	 */
	private OnClickListener mSubtitleCheckClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();

			if(((CheckBox)v).isChecked() == false)
			{
				mMediaPlayer.deselectTrack(tag);
			}else
			{
				mMediaPlayer.selectTrack(tag);
			}
			updateTrackInfo();
		}
		
	};
	
	private void updateTrackInfo() {
		mTrackInfos = mMediaPlayer.getTrackInfo();

		// When several subtitles are enabled the last one wins. The value is only written to the
		// log.
		int selectTrackIndex = -1;
		for(int index=0, count=mTrackInfos.size(); index<count; index++) {
			TrackInfo trackInfo = mTrackInfos.get(index);
			boolean isSelected = trackInfo.isEnabled();
			if(trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
				if(isSelected == true) {
					selectTrackIndex = index;
					Log.i("", "selectTrackIndex : "+ trackInfo.getName() + " " + selectTrackIndex);
				}
			}
		}

		// each check box's tag holds the index of its track in mTrackInfos
		int count = mVideoTrackInfoLayout.getChildCount(); 
		for(int index=0; index < count; index++) {
			TrackInfoItemView trackInfoItemView = (TrackInfoItemView) mVideoTrackInfoLayout.getChildAt(index);
			// The row tag is replaced with the freshly fetched TrackInfo, looked up by the index
			// on the check box. This requires the player's list to keep the same order and at
			// least the same length as when init ran.
			trackInfoItemView.setTag(mTrackInfos.get((Integer) trackInfoItemView.getCheckBox().getTag()));
			TrackInfo trackInfo = (TrackInfo) trackInfoItemView.getTag();
			// getDisplayLanguage renders the track's language code in the default locale, for
			// example "en" as "English" on an English device.
			String trackInfoTxt = String.format("%s / %sx%s / %s", 
					trackInfo.getName().toUpperCase(Locale.getDefault()), 
					trackInfo.getMediaFormat().get("width"),
					trackInfo.getMediaFormat().get("height"),
					new Locale(trackInfo.getLanguage()).getDisplayLanguage()
					);
			// The row number is the position within the group, matching the numbering init used.
			String trackName = String.format("#TRACK %d", index+1);
			trackInfoItemView.setTrackInfo(trackName, trackInfoTxt, trackInfo.isEnabled());
		}
		
		count = mAudioTrackInfoLayout.getChildCount(); 
		for(int index=0; index < count; index++) {
			TrackInfoItemView trackInfoItemView = (TrackInfoItemView) mAudioTrackInfoLayout.getChildAt(index);
			trackInfoItemView.setTag(mTrackInfos.get((Integer) trackInfoItemView.getCheckBox().getTag()));
			TrackInfo trackInfo = (TrackInfo) trackInfoItemView.getTag();
			String trackInfoTxt = String.format("%s / %s / %s / %s",
					trackInfo.getName().toUpperCase(Locale.getDefault()), 
					trackInfo.getMediaFormat().get("channel"),
					trackInfo.getMediaFormat().get("sampleRate"),
					new Locale(trackInfo.getLanguage()).getDisplayLanguage()
					);
			String trackName = String.format("#TRACK %d", index+1);
			trackInfoItemView.setTrackInfo(trackName, trackInfoTxt, trackInfo.isEnabled());
		}
		
		count = mSubtitleTrackInfoLayout.getChildCount(); 
		for(int index=0; index < count; index++) {
			TrackInfoItemView trackInfoItemView = (TrackInfoItemView) mSubtitleTrackInfoLayout.getChildAt(index);
			trackInfoItemView.setTag(mTrackInfos.get((Integer) trackInfoItemView.getCheckBox().getTag()));
			TrackInfo trackInfo = (TrackInfo) trackInfoItemView.getTag();
			String trackInfoTxt = String.format("%s / %s / %s", 
					trackInfo.getName().toUpperCase(Locale.getDefault()), 
					trackInfo.getMediaFormat().get("dataType").toUpperCase(Locale.getDefault()), 
					new Locale(trackInfo.getLanguage()).getDisplayLanguage()
					);
			String trackName = String.format("#TRACK %d", index+1);
			trackInfoItemView.setTrackInfo(trackName, trackInfoTxt, trackInfo.isEnabled());
		}
	}
	
	@Override
	protected void init() {
		super.init();
		
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.track_info_setting_view, this);
        
        mVideoTrackInfoLayout = (ViewGroup) findViewById(R.id.video_track_info_layout);
        mAudioTrackInfoLayout = (ViewGroup) findViewById(R.id.audio_track_info_layout);
        mSubtitleTrackInfoLayout = (ViewGroup) findViewById(R.id.subtitle_track_info_layout);
        mSubtitleLayout = (ViewGroup) findViewById(R.id.subtitle_layout);

        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				close();
			}
        	
        });

        // index advances for every track so it stays the position in the full list, while count
        // numbers only matching rows. For the list [audio, video, subtitle, video], the video rows
        // get check tags 1 and 3 and names #TRACK 1 and #TRACK 2.
        int index=0;
        int count=1;
        for(TrackInfo trackInfo: mTrackInfos) {
        	if(trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
            	String trackInfoTxt = String.format("%s / %sx%s / %s", 
            			trackInfo.getName().toUpperCase(Locale.getDefault()), 
            			trackInfo.getMediaFormat().get("width"),
            			trackInfo.getMediaFormat().get("height"),
            			new Locale(trackInfo.getLanguage()).getDisplayLanguage()
            		);
            	
        		TrackInfoItemView trackInfoItemView = new TrackInfoItemView(getContext());
        		String trackName = String.format("#TRACK %d", count++);
        		trackInfoItemView.setTrackInfo(trackName, trackInfoTxt, trackInfo.isEnabled());
        		// The row tag holds the TrackInfo, while the check box tag holds the list index
        		// that the click listeners read.
        		trackInfoItemView.setTag(trackInfo);
        		trackInfoItemView.getCheckBox().setTag(index);
        		mVideoTrackInfoLayout.addView(trackInfoItemView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        		trackInfoItemView.getCheckBox().setOnClickListener(mVideoCheckClickListener);
            	
			}
        	
			index++;
		}

        index=0;
        count=1;
        for(TrackInfo trackInfo: mTrackInfos) {
        	if(trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
            	String trackInfoTxt = String.format("%s / %s / %s / %s", 
            			trackInfo.getName().toUpperCase(Locale.getDefault()), 
            			trackInfo.getMediaFormat().get("channel"),
            			trackInfo.getMediaFormat().get("sampleRate"),
            			new Locale(trackInfo.getLanguage()).getDisplayLanguage()
        			);
            	
        		TrackInfoItemView trackInfoItemView = new TrackInfoItemView(getContext());
        		String trackName = String.format("#TRACK %d", count++);
        		trackInfoItemView.setTrackInfo(trackName, trackInfoTxt, trackInfo.isEnabled());
        		trackInfoItemView.setTag(trackInfo);
        		trackInfoItemView.getCheckBox().setTag(index);
        		mAudioTrackInfoLayout.addView(trackInfoItemView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        		trackInfoItemView.getCheckBox().setOnClickListener(mAudioCheckClickListener);
            	
			}
        	
			index++;
		}
        
        index=0;
        count=1;
		for (TrackInfo trackInfo : mTrackInfos) {
			if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
				String trackInfoTxt = String.format("%s / %s/ %s", trackInfo
						.getName().toUpperCase(Locale.getDefault()), (trackInfo
						.getMediaFormat().get("dataType"))
						.toUpperCase(Locale.getDefault()), 
						new Locale(trackInfo.getLanguage()).getDisplayLanguage());

				TrackInfoItemView trackInfoItemView = new TrackInfoItemView(
						getContext());
        		String trackName = String.format("#TRACK %d", count++);
				trackInfoItemView.setTrackInfo(trackName,
						trackInfoTxt, trackInfo.isEnabled());
				trackInfoItemView.setTag(trackInfo);
				trackInfoItemView.getCheckBox().setTag(index);
				mSubtitleTrackInfoLayout.addView(trackInfoItemView,
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				trackInfoItemView.getCheckBox().setOnClickListener(
						mSubtitleCheckClickListener);
			}

			index++;
		}
		
		// With no subtitle rows, the whole subtitle section, not just its list, is removed from
		// layout.
		if(mSubtitleTrackInfoLayout.getChildCount() == 0) {
			mSubtitleLayout.setVisibility(View.GONE);
		}
	}
}
