/*
 * The first press and the repeats all run on the main thread: onTouch is called there and mRepeat
 * is posted to a main-looper handler. mRepeat re-posts itself after each run, so only
 * removeCallbacks on up or cancel stops the chain.
 */
package com.peldavo.nplayer.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener for step buttons: onPress() runs when the finger goes down and then repeats
 * while it stays down (after 500 ms, every 100 ms), until it lifts or the touch is cancelled.
 */
public abstract class OnTouchPressListener implements View.OnTouchListener {

	private static final long REPEAT_DELAY = 500;
	private static final long REPEAT_INTERVAL = 100;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mRepeat = new Runnable() {
		@Override
		public void run() {
			onPress();
			mHandler.postDelayed(this, REPEAT_INTERVAL);
		}
	};

	public abstract void onPress();

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			v.setPressed(true);
			onPress();
			mHandler.postDelayed(mRepeat, REPEAT_DELAY);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setPressed(false);
			mHandler.removeCallbacks(mRepeat);
			return true;
		default:
			// Other events, such as moves, are consumed too, so the view keeps receiving the
			// gesture through to the up event.
			return true;
		}
	}
}
