package com.peldavo.nplayer.media.widget;

class ShowUIRunnable implements Runnable
{
	final VideoViewV2$13 videoView;

	ShowUIRunnable(VideoViewV2$13 videoView) {
		this.videoView = videoView;
	}
	@Override
	public void run() {
		// The layout is recalculated before show(). mIsShowUI is set only after the listener and
		// hide timer run.
		videoView.videoView.recalcMediaControllerLayout(false);
		if (videoView.videoView.mMediaController != null)
			videoView.videoView.mMediaController.show();
		if (videoView.videoView.mOnShowUIListener != null) {
			videoView.videoView.mOnShowUIListener.onShowUI();
		}
		videoView.videoView.updateHideUITime();
		videoView.videoView.mIsShowUI = true;
	}
}
