/*
 * Two stroke paints share one width. setMax and setProgress store values and invalidate, and
 * onDraw works out the ring from the view's size each time.
 */
package com.peldavo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A progress ring: a faint full circle with the done part (progress of max) drawn over it
 * clockwise from the top.
 */
public class DonutProgress extends View {

	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private float mProgress;
	private int mMax = 100;

	public DonutProgress(Context context) {
		this(context, null);
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4 dp in pixels, e.g. 12 px at density 3.0, used by both rings so they line up.
		float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setStrokeWidth(stroke);
		mTrackPaint.setColor(0x40FFFFFF);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(stroke);
		mProgressPaint.setColor(Color.WHITE);
	}

	public void setMax(int max) {
		// A max of zero or below is ignored, which keeps the division in onDraw from dividing by
		// zero.
		if (max > 0) {
			mMax = max;
			invalidate();
		}
	}

	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A stroke is centred on its path, so insetting by half the width keeps the ring inside
		// the view's bounds.
		float inset = mTrackPaint.getStrokeWidth() / 2;
		mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawOval(mRect, mTrackPaint);
		// -90 starts at twelve o'clock; progress is clamped to 0..max, so 25 of 100 sweeps 90
		// degrees and 150 of 100 draws the full circle.
		canvas.drawArc(mRect, -90, 360f * Math.max(0, Math.min(mProgress, mMax)) / mMax, false, mProgressPaint);
	}
}
