/*
 * onTouchEvent tracks one two-pointer gesture at a time in mDownEvent and mMoved, and onTap turns
 * each finished tap into either a pending single tap or a double tap. A pending tap is a copy held
 * in mPendingTap, with mConfirmTap scheduled on the main looper; a second tap cancels that
 * callback. Every event kept is a copy from MotionEvent.obtain and is recycled when it is replaced
 * or done with.
 */
package com.peldavo.nplayer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Taps made with two fingers at once. A tap is two fingers down and up again before a long press
 * would start, without moving past the touch slop. A second such tap within the double tap timeout is
 * reported as onDoubleTap, else the tap is reported as onSingleTapConfirmed once that timeout has
 * passed. Both get the two-pointer down event of the tap.
 */
public class TwoFingerGestureDetector {

	private final GestureDetector.OnGestureListener mListener;
	private final GestureDetector.OnDoubleTapListener mDoubleTapListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final int mTouchSlop;

	private MotionEvent mDownEvent;
	private MotionEvent mPendingTap;
	private boolean mMoved;

	private final Runnable mConfirmTap = new Runnable() {
		@Override
		public void run() {
			if (mPendingTap != null && mDoubleTapListener != null) {
				mDoubleTapListener.onSingleTapConfirmed(mPendingTap);
			}
			recycle(mPendingTap);
			mPendingTap = null;
		}
	};

	public TwoFingerGestureDetector(Context context, GestureDetector.SimpleOnGestureListener listener) {
		mListener = listener;
		// One object serves as both listeners, since SimpleOnGestureListener implements both
		// interfaces.
		mDoubleTapListener = listener;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// Any earlier copy is dropped first, so a third finger ends the gesture: with three
			// pointers no copy is kept and no tap can fire.
			recycle(mDownEvent);
			mDownEvent = null;
			if (event.getPointerCount() == 2) {
				mDownEvent = MotionEvent.obtain(event);
				mMoved = false;
				mListener.onDown(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownEvent != null && event.getPointerCount() == 2) {
				for (int i = 0; i < 2; i++) {
					// Compares each pointer, by index, with its own down position; moving either
					// finger more than mTouchSlop px on either axis cancels the tap.
					if (Math.abs(event.getX(i) - mDownEvent.getX(i)) > mTouchSlop
							|| Math.abs(event.getY(i) - mDownEvent.getY(i)) > mTouchSlop) {
						mMoved = true;
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (mDownEvent != null && !mMoved
					&& event.getEventTime() - mDownEvent.getEventTime() <= ViewConfiguration.getLongPressTimeout()) {
				onTap();
			}
			recycle(mDownEvent);
			mDownEvent = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			recycle(mDownEvent);
			mDownEvent = null;
			break;
		default:
			break;
		}
		return true;
	}

	private void onTap() {
		if (mPendingTap != null) {
			mHandler.removeCallbacks(mConfirmTap);
			if (mDoubleTapListener != null) {
				// The double tap is reported with the second tap's down event, which is recycled
				// right after onTouchEvent returns, so a listener must copy it to keep it.
				mDoubleTapListener.onDoubleTap(mDownEvent);
			}
			recycle(mPendingTap);
			mPendingTap = null;
			return;
		}
		// A copy, because mDownEvent is recycled as soon as this up event has been handled.
		mPendingTap = MotionEvent.obtain(mDownEvent);
		mHandler.postDelayed(mConfirmTap, ViewConfiguration.getDoubleTapTimeout());
	}

	private static void recycle(MotionEvent event) {
		if (event != null) {
			event.recycle();
		}
	}
}
