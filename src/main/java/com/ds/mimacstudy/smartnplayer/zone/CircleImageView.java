/*
 * Clips its own drawing to a circle on every draw: the path is rebuilt from the current size and
 * padding, applied as a clip, and removed again after the image is drawn.
 */
package com.ds.mimacstudy.smartnplayer.zone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shows its image cropped to the largest circle that fits inside its padding
 * (a course's thumbnail).
 */
public class CircleImageView extends AppCompatImageView {

    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centre crop fills the whole area, so the circle has no empty edges.
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The circle uses the shorter side: 200 by 100 px inside the padding gives radius 50,
        // centred 100 and 50 px from the padding's corner.
        float radius = Math.min(width, height) / 2f;
        clipPath.reset();
        clipPath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restores the canvas so the clip does not reach later drawing.
        canvas.restoreToCount(saveCount);
    }
}
