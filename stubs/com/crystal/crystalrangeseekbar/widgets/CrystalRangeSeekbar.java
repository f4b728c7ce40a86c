package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeProgressListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeThumbTouchListener;

/**
 * Stand-in for a range seek bar library that is not served here (the AquaN controller uses a
 * version of it with a third, progress thumb). A small working view written from what the
 * controller calls: a bar over [min value, max value] with a highlighted selected range between a
 * left (minimum) and a right (maximum) thumb, and a progress thumb that marks the playing
 * position. Thumbs are dragged with a finger; the listeners hear touches, drags and releases.
 * Setters of the look return the bar so they can be chained; apply() takes the new start values.
 */
public class CrystalRangeSeekbar extends View {

    public static final int THUMB_MIN = 0;
    public static final int THUMB_MAX = 1;
    public static final int THUMB_PROGRESS = 2;

    /** setDataType: values are reported as whole numbers (Integer); otherwise as Float. */
    public static final int DATA_TYPE_INTEGER = 2;

    private float minValue = 0f;
    private float maxValue = 100f;
    private float minStartValue = 0f;
    private float maxStartValue = 100f;
    private float selectedMin = 0f;
    private float selectedMax = 100f;
    private double progress = 0;
    private int dataType = -1;

    private int barColor = 0xFF808080;
    private int barHighlightColor = 0xFF00A0A0;
    private int progressThumbColor = 0xFFFFFFFF;
    private float barHeight;
    private Drawable leftThumb, leftThumbHighlight, rightThumb, rightThumbHighlight;

    private int pressedThumb = -1;

    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;
    private OnRangeProgressListener progressListener;
    private OnRangeThumbTouchListener thumbTouchListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = 4 * getResources().getDisplayMetrics().density;
    }

    //
    // Look and range
    //
    public CrystalRangeSeekbar setBarColor(int color) {
        barColor = color;
        return this;
    }

    public CrystalRangeSeekbar setBarHighlightColor(int color) {
        barHighlightColor = color;
        return this;
    }

    public CrystalRangeSeekbar setProgressThumbColor(int color) {
        progressThumbColor = color;
        return this;
    }

    public CrystalRangeSeekbar setBarHeight(float height) {
        barHeight = height;
        return this;
    }

    public CrystalRangeSeekbar setLeftThumbDrawable(int resId) {
        leftThumb = getContext().getDrawable(resId);
        return this;
    }

    public CrystalRangeSeekbar setLeftThumbHighlightDrawable(int resId) {
        leftThumbHighlight = getContext().getDrawable(resId);
        return this;
    }

    public CrystalRangeSeekbar setRightThumbDrawable(int resId) {
        rightThumb = getContext().getDrawable(resId);
        return this;
    }

    public CrystalRangeSeekbar setRightThumbHighlightDrawable(int resId) {
        rightThumbHighlight = getContext().getDrawable(resId);
        return this;
    }

    public CrystalRangeSeekbar setMinValue(float value) {
        minValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float value) {
        maxValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        minStartValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        maxStartValue = value;
        return this;
    }

    public CrystalRangeSeekbar setDataType(int type) {
        dataType = type;
        return this;
    }

    /**
     * Selects the start values (kept within the range, the minimum not above the maximum), tells
     * the change listener and redraws.
     */
    public void apply() {
        selectedMax = clamp(maxStartValue, minValue, maxValue);
        selectedMin = clamp(minStartValue, minValue, selectedMax);
        if (changeListener != null) {
            changeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
        }
        invalidate();
    }

    public Number getSelectedMinValue() {
        return toNumber(selectedMin);
    }

    public Number getSelectedMaxValue() {
        return toNumber(selectedMax);
    }

    /** Moves the progress thumb, e.g. to follow playback; no listener is told. */
    public void setProgress(int value) {
        setProgressInternal(value);
    }

    /** Moves the progress thumb within the range; no listener is told. */
    public void setProgressInternal(double value) {
        progress = clamp((float) value, minValue, maxValue);
        invalidate();
    }

    //
    // Listeners
    //
    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    public OnRangeSeekbarFinalValueListener getOnRangeSeekbarFinalValueListener() {
        return finalValueListener;
    }

    public void setOnProgressChanged(OnRangeProgressListener listener) {
        progressListener = listener;
    }

    public void setOnSeekBarThumbTouchListener(OnRangeThumbTouchListener listener) {
        thumbTouchListener = listener;
    }

    //
    // Drawing and touch
    //
    private float thumbWidth() {
        Drawable d = leftThumb != null ? leftThumb : rightThumb;
        if (d != null && d.getIntrinsicWidth() > 0) {
            return d.getIntrinsicWidth();
        }
        return 16 * getResources().getDisplayMetrics().density;
    }

    private float valueToX(double value) {
        float half = thumbWidth() / 2;
        float span = maxValue - minValue;
        double ratio = span == 0 ? 0 : (value - minValue) / span;
        return (float) (half + ratio * (getWidth() - 2 * half));
    }

    private float xToValue(float x) {
        float half = thumbWidth() / 2;
        float width = getWidth() - 2 * half;
        float ratio = width <= 0 ? 0 : (x - half) / width;
        return clamp(minValue + ratio * (maxValue - minValue), minValue, maxValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float half = thumbWidth() / 2;

        paint.setColor(barColor);
        rect.set(half, cy - barHeight / 2, getWidth() - half, cy + barHeight / 2);
        canvas.drawRect(rect, paint);

        paint.setColor(barHighlightColor);
        rect.set(valueToX(selectedMin), cy - barHeight / 2, valueToX(selectedMax), cy + barHeight / 2);
        canvas.drawRect(rect, paint);

        drawThumb(canvas, pressedThumb == THUMB_MIN && leftThumbHighlight != null ? leftThumbHighlight : leftThumb, valueToX(selectedMin), cy);
        drawThumb(canvas, pressedThumb == THUMB_MAX && rightThumbHighlight != null ? rightThumbHighlight : rightThumb, valueToX(selectedMax), cy);

        paint.setColor(progressThumbColor);
        canvas.drawCircle(valueToX(progress), cy, half / 2, paint);
    }

    private void drawThumb(Canvas canvas, Drawable thumb, float cx, float cy) {
        if (thumb == null) {
            return;
        }
        int w = thumb.getIntrinsicWidth() > 0 ? thumb.getIntrinsicWidth() : (int) thumbWidth();
        int h = thumb.getIntrinsicHeight() > 0 ? thumb.getIntrinsicHeight() : getHeight();
        thumb.setBounds((int) (cx - w / 2f), (int) (cy - h / 2f), (int) (cx + w / 2f), (int) (cy + h / 2f));
        thumb.draw(canvas);
    }

    /** The thumb under x: the progress thumb first, then the nearer range thumb; -1 for none. */
    private int thumbAt(float x) {
        float reach = thumbWidth();
        if (Math.abs(x - valueToX(progress)) <= reach / 2) {
            return THUMB_PROGRESS;
        }
        float dMin = Math.abs(x - valueToX(selectedMin));
        float dMax = Math.abs(x - valueToX(selectedMax));
        if (Math.min(dMin, dMax) > reach) {
            return -1;
        }
        return dMin < dMax ? THUMB_MIN : THUMB_MAX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = thumbAt(event.getX());
                if (pressedThumb == -1) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                if (thumbTouchListener != null) {
                    thumbTouchListener.TouchThumb(pressedThumb, thumbValue(pressedThumb));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == -1) {
                    return false;
                }
                float value = xToValue(event.getX());
                if (pressedThumb == THUMB_PROGRESS) {
                    setProgressInternal(value);
                    if (progressListener != null) {
                        progressListener.onProgress(progress);
                    }
                } else {
                    if (pressedThumb == THUMB_MIN) {
                        selectedMin = Math.min(value, selectedMax);
                    } else {
                        selectedMax = Math.max(value, selectedMin);
                    }
                    if (changeListener != null) {
                        changeListener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb == -1) {
                    return false;
                }
                int released = pressedThumb;
                pressedThumb = -1;
                if (released == THUMB_PROGRESS) {
                    if (progressListener != null) {
                        progressListener.onProgressStop(progress);
                    }
                } else if (finalValueListener != null) {
                    finalValueListener.finalValue(getSelectedMinValue(), getSelectedMaxValue());
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private Number thumbValue(int thumb) {
        if (thumb == THUMB_MIN) {
            return getSelectedMinValue();
        } else if (thumb == THUMB_MAX) {
            return getSelectedMaxValue();
        }
        return toNumber((float) progress);
    }

    private Number toNumber(float value) {
        // Only DATA_TYPE_INTEGER is honoured here, and every other type gives a Float; the library
        // also reports Long, Double, Short and Byte values for its other data types.
        if (dataType == DATA_TYPE_INTEGER) {
            return Integer.valueOf(Math.round(value));
        }
        return Float.valueOf(value);
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }
}
