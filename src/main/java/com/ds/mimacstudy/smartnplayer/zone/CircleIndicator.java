/*
 * Draws one circle per page in a centred row, using the page count, current position, sizes and
 * colours kept by IndicatorBase.
 */
package com.ds.mimacstudy.smartnplayer.zone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Page indicator of dots: one per page of the pager given to setupWithViewPager, the current one
 * filled with the selected colour and the others with the default colour, each ringed with the
 * stroke colour. The row is centred in the view.
 */
public class CircleIndicator extends IndicatorBase {

    public CircleIndicator(Context context) {
        super(context);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected IndicatorType getType() {
        return IndicatorType.CIRCLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when there are no pages.
        if (pageCount <= 0) {
            return;
        }
        final Paint defaultPaint = createFillPaint(defaultColor);
        final Paint selectedPaint = createFillPaint(selectedColor);
        final Paint strokePaint = createStrokePaint(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);

        // Width of the row: radius 5, 3 pages, gap 4 and stroke 1 give 30 + 8 + 2 = 40.
        final int contentWidth = radius * 2 * pageCount + gap * (pageCount - 1) + strokeWidth * 2;
        // Centre of the first circle: in a 100 px view, (100 - 40) / 2 + 1 + 5 = 36; the next
        // circles sit at 50 and 64.
        final float left = (getWidth() - contentWidth) / 2f + strokeWidth + radius;
        final float cy = getHeight() / 2f;
        for (int i = 0; i < pageCount; i++) {
            float cx = left + i * (radius * 2 + gap);
            canvas.drawCircle(cx, cy, radius, i == currentPosition ? selectedPaint : defaultPaint);
            // The ring is drawn over the fill with the same radius, and only when a stroke width
            // is set.
            if (strokeWidth > 0) {
                canvas.drawCircle(cx, cy, radius, strokePaint);
            }
        }
    }
}
