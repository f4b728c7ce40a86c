/*
 * Abstract contract for the subtitle overlay, built on RelativeLayout. Subclasses render the text
 * and keep style state: size, vertical position, color, shadow, guide line, background, blur, line
 * spacing and drill mode. They report user gestures through the nested listener interfaces. The
 * protected constants give every subclass the same font-size bounds and gesture thresholds, but
 * nothing in this class reads them.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

abstract public class ISubtitleLayout extends RelativeLayout {

    // 글꼴 크기 관련
    protected final float MIN_FONT_PIXEL_SIZE = 30;
    /**
     * Font size range in pixels, 30 to 200, changed in steps of 2. Going from the minimum to the
     * maximum takes (200 - 30) / 2 = 85 steps.
     */
    protected final float MAX_FONT_PIXEL_SIZE = 200;
    protected final float FONT_CHANGED_PIXEL_UNIT = 2;

    /**
     * Shared gesture thresholds that are left to subclasses to apply. This class defines no units
     * or checks for them.
     */
    protected final int SWIPE_MIN_DISTANCE = 100;
    protected final int SWIPE_THRESHOLD_VELOCITY = 200;
    protected final int MOVE_MIN_DISTANCE = 10;

    public abstract void setText(String text);
    public abstract void refresh();
    public abstract void setSeekable(boolean isTouchable);
    /**
     * Size is a double here, while the size-changed listener also reports pixels as a double.
     */
    public abstract void setTextSize(double fontSize);
    public abstract double getTextSize();

    /**
     * Position is a float and is reported back through
     * OnSubtitlePositionChangedListener.onPostionChanged.
     */
    public abstract void setPosition(float pos);
    public abstract float getPosition();

    public abstract void setSubtitleColor(int color);
    public abstract int getSubtitleColor();
    public abstract void setShadowEffectSubtitle(boolean visible);
    public abstract boolean isShadowEffectSubtitle();

    public abstract void setGuideLineEffectSubtitle(boolean visible);
    public abstract boolean isGuideLineEffectSubtitle();

    public abstract void setBackgroundSubtitle(boolean visible);
    public abstract boolean isBackgroundSubtitle();

    public abstract void setBlurEffectSubtitle(boolean visible);
    public abstract boolean isBlurEffectSubtitle();

    public abstract void setLineSpacing(int spacing);
    public abstract int getLineSpacing();

    public abstract boolean isDrillMode();
    public abstract void setDrillMode(boolean isDrillMode);

    public abstract void setOnSubtitleViewModifyListener(OnSubtitleViewModifyListener listener);
    public abstract void setOnSubtitleSizeChangedListener(OnSubtitleSizeChangedListener listener);
    public abstract void setOnSubtitlePositionChangedListener(OnSubtitlePositionChangedListener listener);
    public abstract void setOnSeekToSubtitlePosListener(OnSeekToSubtitlePosListener listener);

    public abstract void setOnSubtitleClickListener(OnSubtitleClickListener listener);
    public abstract void setOnSubtitleLongPressListener(OnSubtitleLongPressListener listener);
    public abstract void setTypeface(Typeface typeface, int style);

    /**
     * Brackets a user edit of the subtitle view with onStart and onEnd calls.
     */
    public interface OnSubtitleViewModifyListener {
        void onStart();
        void onEnd();
    }

    public interface OnSubtitleSizeChangedListener {
        void onSizeChanged(double pixel);
    }

    public interface OnSubtitlePositionChangedListener {
        void onPostionChanged(float pos);
    }

    /**
     * Lets the subtitle view ask for a jump to the previous or next subtitle instead of seeking
     * itself.
     */
    public interface OnSeekToSubtitlePosListener {
        void onWillSeekToPreviousSubtitlePos();
        void onWillSeekToNextSubtitlePos();
    }

    public interface OnSubtitleClickListener {
        void onClick();
    }

    public interface OnSubtitleLongPressListener {
        void onLongPress(MotionEvent e);
    }

    /**
     * Only two constructors exist, so a subclass cannot pass a default style attribute through
     * this class.
     */
    public ISubtitleLayout(Context context) {
        super(context);
    }

    public ISubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
