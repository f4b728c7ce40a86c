/*
 * An ImageView that draws a ring over its image in one of two modes, chosen by the shared mode
 * field. In manual mode onDraw draws an arc from the top sized by progress/max, plus a percentage
 * label. In circular mode it draws a spinning arc whose start and sweep are written each frame by
 * the inner ProgressAnimation. Both animations feed frames through updateProgress, which stores
 * the clamped progress and invalidates so that onDraw reads the updated fields.
 */
package com.ds.mimacstudy.smartnplayer.utils.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import interpolators.ProgressInterpolator;

public class CircleProgressView extends ImageView {

    private static final int MODE_MANUAL = 2;
    private static final int CIRCULAR = 1;
    private static final int LOADING = 0;
    /**
     * Written only by ProgressAnimation and read only in onDraw's circular branch; startAngle
     * keeps accumulating and is never reset.
     */
    private float sweepAngle;
    private float startAngle;
    private Paint ringPaint;
    private Paint textPaint;
    private int mode;
    private int max;
    private int width;
    private int height;
    private float progress;
    private float strokeWidth;
    private Boolean visible;
    private float textSize;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mode = CIRCULAR;
        initPaints();
    }

    private void initPaints() {
        visible = true;
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.BLACK);
        ringPaint.setStyle(Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);

        max = 100;
    }

    private void updateProgress(float progress, int mode) {

        this.mode = mode;

        // Mode is already assigned before this early return, but an unchanged progress triggers no
        // redraw.
        if (this.progress == progress) {
            return;
        }

        // Only the upper bound is clamped; negative values pass through unchanged.
        if (progress <= max) {
            this.progress = progress;
        } else {
            this.progress = max;
        }

        refreshVisibility();
    }

    private void refreshVisibility() {
        // Recomputed on each update, so once the view is hidden onDraw skips the ring until the
        // next update.
        visible = (getVisibility() == View.VISIBLE);
        this.invalidate();
    }

    public void animateProgress(float newProgress, final Animation.AnimationListener listener) {
        mode = MODE_MANUAL;

        // Runs from 0 to newProgress over two seconds; applyTransformation passes the current mode
        // back into updateProgress, so it stays manual.
        ProgressAnimation progressUpdate = new ProgressAnimation(0, newProgress, 360f);
        progressUpdate.setDuration(2000);
        progressUpdate.setInterpolator(new LinearInterpolator());
        if (listener != null) {
            progressUpdate.setAnimationListener(listener);
        }

        this.startAnimation(progressUpdate);
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return (int) progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (!visible) {
            canvas.drawColor(Color.TRANSPARENT);
            return;
        }

        if (mode == LOADING) {
            return;
        }

        width = canvas.getWidth();
        height = canvas.getHeight();

        // The drawing area is the smaller side; for example a 300x200 canvas gives 200, and
        // integer division gives a stroke of 28.
        width = height = Math.min(width, height);

        strokeWidth = width / 7;
        ringPaint.setStrokeWidth(strokeWidth);

        Rect rect = new Rect();
        // Insetting by half the stroke keeps the ring inside the square; with stroke 28 the oval
        // spans 14 to 186.
        float rimHalf = (strokeWidth / 2.0f);

        if (mode == MODE_MANUAL) {

            String textProgress = (int) progress + "%";

            // For example progress 25 of 100 gives a 90 degree arc drawn clockwise from -90, the
            // top.
            float sweepRing = (progress / max) * 360;

            final RectF oval = new RectF(0.0f + rimHalf, 0.0f + rimHalf, width - rimHalf, height - rimHalf);
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(textProgress, 0, textProgress.length(), rect);
            canvas.drawArc(oval, -90, sweepRing, false, ringPaint);
            // Centred horizontally; the baseline sits 50 pixels below the vertical centre.
            canvas.drawText(textProgress, (width / 2) - (rect.width() / 2), (height / 2) + (rect.height() / 2) + 50, textPaint);

        } else if (mode == CIRCULAR) {

            // The label is an empty string, so only the ring shows in this mode.
            textPaint.setTextSize(((width - strokeWidth) / 4.5f));
            textPaint.getTextBounds("", 0, 0, rect);

            final RectF oval = new RectF(0.0f + rimHalf, 0.0f + rimHalf, width - rimHalf, height - rimHalf);
            canvas.drawArc(oval, startAngle - 45, sweepAngle, false, ringPaint);
            canvas.drawText("", (width / 2) - (rect.width() / 2), (height / 2) + (rect.height() / 2), textPaint);
        }
    }

    public void setLineColor(int color) {
        ringPaint.setColor(color);
    }

    public void setMax(int max) {

        if (this.max == max) {
            return;
        }

        // Keeps the same fraction: progress 50 of 100 becomes 100 after setMax(200), truncated to
        // a whole number.
        float ratio = progress / this.max;
        this.max = max;
        progress = (int) (max * ratio);
        refreshVisibility();
    }

    public void setProgress(float progress) {

        updateProgress(progress, MODE_MANUAL);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void startLoading() {

        mode = CIRCULAR;

        // Each 700 ms repeat sweeps progress from 0 to max and never stops on its own.
        Animation rotate = new ProgressAnimation(0, max, 360f);
        rotate.setDuration(700);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);

        this.startAnimation(rotate);
    }

    class ProgressAnimation extends Animation {

        private float from;
        private float to;
        private float totalAngle;
        private float cycles;
        private ProgressInterpolator progressInterpolator;
        private LinearInterpolator linearInterpolator;
        private float lastAngle;
        private float lastOffset;

        public ProgressAnimation(float from, float to, float totalAngle) {

            this.from = from;
            this.to = to;
            this.totalAngle = totalAngle;

            progressInterpolator = new ProgressInterpolator();
            linearInterpolator = new LinearInterpolator();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // The cycles count stretches rotation over four repeats; at half-way through cycle 1,
            // (0.5+1)/4 = 0.375 gives a newAngle of 135 degrees.
            float realTime = (interpolatedTime + cycles) / 4;
            float progressInterpolatedTime = progressInterpolator.getInterpolation(interpolatedTime);
            float linearInterpolatedTime = linearInterpolator.getInterpolation(realTime);

            float newProgress = from + (to - from) * progressInterpolatedTime;
            float progressAngle = (newProgress / max) * 360;
            float newAngle = (linearInterpolatedTime * totalAngle) % 360;

            float delta = 0;

            // Alternate between growing and shrinking the arc on every cycle
            if (((cycles + 1) % 2) == 1) {
                // Even cycles grow the sweep from 30 to 210 degrees as progress runs from 0 to
                // max; odd cycles shrink it back from 210 to 30.
                sweepAngle = (progressAngle * 0.5f) + 30;
            } else {
                sweepAngle = (360 - progressAngle) * 0.5f + 30;
            }

            // While shrinking, the start advances by the amount lost, so the arc's leading end
            // holds still and only its tail moves.
            if (sweepAngle < lastAngle) {
                delta = ((lastAngle + 0) - sweepAngle) % 360;
            }

            // Adds this frame's rotation step; when newAngle wraps from near 360 to 0 the step is
            // about -360, which draws the same.
            startAngle += newAngle - lastOffset + delta;

            lastAngle = sweepAngle;
            lastOffset = newAngle;

            // The cycle count only advances on a frame reporting time exactly 1, which flips grow
            // and shrink for the next repeat.
            if (interpolatedTime == 1) {
                cycles++;
            }

            updateProgress(newProgress, mode);
        }
    }
}
