/*
 * Wraps itself in a new PopupWindow each time show runs and drops it on dismiss, so isShowing and
 * dragging depend on mPopupWindow being set. While the popup is shown, touches that reach this
 * view's onTouchEvent move the window. DOWN records the raw pointer. MOVE places the window at the
 * stored offset plus the drag distance. UP adds that distance to the stored offset for the next
 * drag.
 */
package com.peldavo.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * A view that shows itself in a popup window over an anchor view and can be dragged around by its
 * background. Subclasses inflate their content in init(), which they call themselves once their
 * fields are set; onDismiss() runs when the popup closes, before the dismiss listener.
 */
public class DragPopupView extends FrameLayout {

	private PopupWindow mPopupWindow;
	private PopupWindow.OnDismissListener mOnDismissListener;

	/**
	 * Raw screen position of the pointer at ACTION_DOWN.
	 */
	private float mTouchX, mTouchY;
	/**
	 * The offset given to showAtLocation, moved on at the end of each drag.
	 */
	private int mPopupX, mPopupY;

	public DragPopupView(Context context) {
		super(context);
	}

	public DragPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Set-up shared by all popups; subclasses call it first from their own init(). */
	protected void init() {
		setClickable(true);
	}

	/** Shows the popup centred over the anchor's window. */
	public void show(View anchor) {
		show(anchor, Gravity.CENTER, 0, 0);
	}

	/** Shows the popup with its top left corner at x, y of the anchor's window. */
	public void show(View anchor, int x, int y) {
		show(anchor, Gravity.TOP | Gravity.START, x, y);
	}

	private void show(View anchor, int gravity, int x, int y) {
		// A second show while visible is ignored, so the view is never handed to a second window.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			return;
		}
		// Focusable, so the popup takes focus; with a background set and outside touches allowed,
		// a touch outside closes it.
		mPopupWindow = new PopupWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Cleared first, so isShowing() is false and a show() from the listener builds a
				// new window.
				mPopupWindow = null;
				DragPopupView.this.onDismiss();
				if (mOnDismissListener != null) {
					mOnDismissListener.onDismiss();
				}
			}
		});
		// The starting point of the drag offsets; later drags add to these values.
		mPopupX = x;
		mPopupY = y;
		mPopupWindow.showAtLocation(anchor, gravity, x, y);
	}

	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	/** Closes the popup; onDismiss() and the dismiss listener then run. */
	public void close() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mOnDismissListener = listener;
	}

	/** Called when the popup has closed. */
	protected void onDismiss() {
	}

	/** Touches that no child takes move the popup. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no window there is nothing to move, so the view acts as a plain FrameLayout.
		if (mPopupWindow == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTouchX = event.getRawX();
				mTouchY = event.getRawY();
				// Returning true on DOWN claims the gesture, so MOVE and UP come here as well.
				return true;
			case MotionEvent.ACTION_MOVE:
				int x = mPopupX + (int) (event.getRawX() - mTouchX);
				int y = mPopupY + (int) (event.getRawY() - mTouchY);
				// Width and height of -1 keep the window's current size.
				mPopupWindow.update(x, y, -1, -1);
				return true;
			case MotionEvent.ACTION_UP:
				// Storing the end offset lets the next drag start where this one ended: shown at
				// 0, 0 and dragged by 40, 25, the next drag starts from 40, 25.
				mPopupX += (int) (event.getRawX() - mTouchX);
				mPopupY += (int) (event.getRawY() - mTouchY);
				return true;
		}
		return super.onTouchEvent(event);
	}
}
