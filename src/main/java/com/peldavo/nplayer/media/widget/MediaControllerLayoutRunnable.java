/*
 * Applies a prepared FrameLayout layout to the video view's media controller when run, and does
 * nothing if the controller is null at that moment.
 */
package com.peldavo.nplayer.media.widget;

import android.widget.FrameLayout;

class MediaControllerLayoutRunnable implements Runnable
{
	final VideoView videoView;
	final FrameLayout.LayoutParams params;

	MediaControllerLayoutRunnable(VideoView videoView, FrameLayout.LayoutParams lp) {
		this.videoView = videoView;
		this.params = lp;
	}
	@Override
	public void run() {
		if (videoView.mMediaController != null)
			videoView.mMediaController.setLayoutParams(this.params);
	}
}
