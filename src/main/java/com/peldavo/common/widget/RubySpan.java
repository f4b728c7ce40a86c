/*
 * Sizes and draws a span as a two-line unit. getSize widens the span to the wider of the base and
 * ruby text and raises the line's ascent by half a text size. draw then centres both strings in
 * that same width. Both methods build the ruby paint through rubyPaint, so what is measured
 * matches what is drawn.
 */
package com.peldavo.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Draws its base text with the ruby (reading) text centred above it at half size, in the given
 * color or else in the base text's color.
 */
public class RubySpan extends ReplacementSpan {

	private static final float RUBY_SCALE = 0.5F;

	private final String mRuby;
	private final Integer mColor;

	public RubySpan(String ruby) {
		this(ruby, null);
	}

	public RubySpan(String ruby, int color) {
		this(ruby, Integer.valueOf(color));
	}

	private RubySpan(String ruby, Integer color) {
		mRuby = ruby == null ? "" : ruby;
		mColor = color;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		float baseWidth = paint.measureText(text, start, end);
		float rubyWidth = rubyPaint(paint).measureText(mRuby);
		if (fm != null) {
			paint.getFontMetricsInt(fm);
			// Room for the ruby line: with a 40 px text size, 20 px are added to ascent and top.
			// Both values are negative, so subtracting raises them.
			int rubyHeight = (int) Math.ceil(paint.getTextSize() * RUBY_SCALE);
			fm.ascent -= rubyHeight;
			fm.top -= rubyHeight;
		}
		return (int) Math.ceil(Math.max(baseWidth, rubyWidth));
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		float baseWidth = paint.measureText(text, start, end);
		Paint ruby = rubyPaint(paint);
		float rubyWidth = ruby.measureText(mRuby);
		float width = Math.max(baseWidth, rubyWidth);
		// Centring: a 30 px base under 50 px of ruby starts 10 px to the right of x.
		canvas.drawText(text, start, end, x + (width - baseWidth) / 2, y, paint);
		// The ruby baseline sits one ascent above the base baseline; ascent is negative, so this
		// point is above y.
		canvas.drawText(mRuby, x + (width - rubyWidth) / 2, y + paint.ascent(), ruby);
	}

	private Paint rubyPaint(Paint base) {
		// A copy, so the caller's paint keeps its own size and color.
		Paint ruby = new Paint(base);
		ruby.setTextSize(base.getTextSize() * RUBY_SCALE);
		if (mColor != null) {
			ruby.setColor(mColor);
		}
		return ruby;
	}
}
