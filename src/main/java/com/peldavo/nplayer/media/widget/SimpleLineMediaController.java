/*
 * Specialises MediaControllerV2 with tinted icon buttons and text-glyph play and scale-mode
 * buttons. init tints the rotate, A-B repeat and setting buttons with a single colour resource.
 * onInfo, setMediaPlayer and onScalingModeChanged change the text of the play and scale-mode
 * buttons, but only when those buttons are IconTextViews. onInfo hands each event to the base
 * class first and then updates the glyph.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.widget.ImageButton;

import com.peldavo.common.widget.IconTextView;
import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.media.MediaPlayer;

public class SimpleLineMediaController extends MediaControllerV2
{
	public SimpleLineMediaController(Context context, int id) {
		super(context, id);
	}
	
	@Override
	protected void init() {
		// Runs the base setup before tinting the button fields it inherits.
		super.init();

		if (mBtnRotate != null)
			((ImageButton)mBtnRotate).setColorFilter(getResources().getColor(R.color.media_controller_icon_color));
		if (mBtnABRepeat != null && mBtnABRepeat instanceof ImageButton)
			((ImageButton)mBtnABRepeat).setColorFilter(getResources().getColor(R.color.media_controller_icon_color));
		if (mBtnSetting != null && mBtnSetting instanceof ImageButton)
			((ImageButton)mBtnSetting).setColorFilter(getResources().getColor(R.color.media_controller_icon_color));
	}

	@Override
	public void onInfo(IMediaController.MediaPlayerControl player, int what, int extra)
	{
		super.onInfo(player, what, extra);
		// PLAYING gets one glyph, while PAUSED, STOPPED and OPENED share the other glyph; any
		// other code changes nothing here.
		switch (what)
		{
			case MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING:
				if (mBtnPlay != null && mBtnPlay instanceof IconTextView) {
					((IconTextView)mBtnPlay).setText("\uE045");
				}
				break;
			case MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED:
			case MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED:
				if (mBtnPlay != null && mBtnPlay instanceof IconTextView)
					((IconTextView)mBtnPlay).setText("\uE046");
				break;
			case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED:
				if (mBtnPlay != null && mBtnPlay instanceof IconTextView) {
					((IconTextView)mBtnPlay).setText("\uE046");
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onScalingModeChanged(int scalingMode) {
		// Each of the three known modes gets its own glyph; any other mode leaves the button text
		// unchanged, and this override never calls the base handler.
		if (scalingMode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
		{
			if (mBtnChangeScaleMode != null && mBtnChangeScaleMode instanceof IconTextView)
				((IconTextView)mBtnChangeScaleMode).setText("\uE113");
		}
		else if (scalingMode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT)
		{
			if (mBtnChangeScaleMode != null && mBtnChangeScaleMode instanceof IconTextView)
				((IconTextView)mBtnChangeScaleMode).setText("\uE118");
		}
		else if (scalingMode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL)
		{
			if (mBtnChangeScaleMode != null && mBtnChangeScaleMode instanceof IconTextView)
				((IconTextView)mBtnChangeScaleMode).setText("\uE112");
		}
	}

	@Override
	public void setMediaPlayer(IMediaController.MediaPlayerControl player) {
		super.setMediaPlayer(player);
		// The glyph is synced on attach only when the open state is OPENED. It uses the same
		// pairing as onInfo.
		if (player != null && player.getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED)
		{
			// Any playback state other than PLAYING, stopped included, gets the same glyph as
			// paused.
			if (player.getPlaybackState() == MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING) {
				if (mBtnPlay != null && mBtnPlay instanceof IconTextView) {
					((IconTextView)mBtnPlay).setText("\uE045");
				}
			}
			else {
				if (mBtnPlay != null && mBtnPlay instanceof IconTextView)
					((IconTextView)mBtnPlay).setText("\uE046");
			}
		}
	}

	
}
