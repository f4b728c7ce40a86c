/*
 * TextView that lets a listener decide the result of touch dispatch: normal TextView handling
 * still runs, but the parent sees the listener's return value, and without a listener every event
 * reports as unhandled.
 */
package com.peldavo.common.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

public class NTextView extends TextView {

	public interface OnDispathTouchEventListener {
		public boolean dispatchTouchEvent(MotionEvent ev);
	}
	
	private OnDispathTouchEventListener mOnDispathTouchEventListener;
	
	public NTextView(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		
		// the view's own result is ignored; only the listener decides
		super.dispatchTouchEvent(ev);
		if(mOnDispathTouchEventListener != null)
			ret = mOnDispathTouchEventListener.dispatchTouchEvent(ev);
		
		return ret;
	}
	
	public void setOnDispathTouchEventListener(OnDispathTouchEventListener listener) {
		mOnDispathTouchEventListener = listener;
	}
}
