/*
 * Shows the video view's UI when run: it recomputes the controller layout, shows the controller,
 * notifies the listener, calls updateHideUITime and then marks the UI as shown.
 */
package com.peldavo.nplayer.media.widget;

class ShowUIRunnable implements Runnable
{
	final VideoViewV2 videoView;

	ShowUIRunnable(VideoViewV2 videoView) {
		this.videoView = videoView;
	}
	@Override
	public void run() {
		videoView.recalcMediaControllerLayout(false);
		if (videoView.mMediaController != null)
			videoView.mMediaController.show();
		if (videoView.mOnShowUIListener != null) {
			videoView.mOnShowUIListener.onShowUI();
		}
		videoView.updateHideUITime();
		videoView.mIsShowUI = true;
	}
}
