/*
 * Holds one centred TextView built in code, and each setter replaces its whole text with one kind
 * of reading. The caller calls the setter for the current gesture on each change. Showing and
 * hiding the box is left to the caller.
 */
package com.ixlefen.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ds.mimacstudy.smartnplayer.R;

import player.PlayerUtils;

/**
 * The box that AquaNVideoExtView shows in its centre while a gesture seeks, zooms or changes the
 * volume or brightness; it tells the value being set.
 */
public class GestureDisplayLayout extends FrameLayout {

    private final TextView mText;

    public GestureDisplayLayout(Context context) {
        super(context);
        // Fills its parent, so the centred label sits in the middle of whatever holds it.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        // ARGB: alpha 0x99 over black gives a see-through dark box behind the white text.
        mText.setBackgroundColor(0x99000000);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // 12 dp in pixels for this screen, e.g. 36 px at density 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mText.setPadding(padding, padding, padding, padding);
        addView(mText, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The target time of a seek and the move from where it started, e.g. "01:30 / 10:00\n+00:15".
     * While A-B repeat is on (inRepeat) the seek stays within the repeat range, which is said too.
     */
    public void setSeekingDisplay(boolean inRepeat, double duration, double wantTime, double moveTime) {
        // Both times go through PlayerUtils, and the move gets an explicit sign; with inRepeat the
        // repeat label is put as a first line above these two.
        String text = PlayerUtils.timeToString(wantTime) + " / " + PlayerUtils.timeToString(duration)
                + "\n" + PlayerUtils.timeToStringSign(moveTime);
        if (inRepeat) {
            text = getResources().getString(R.string.aquan_gesture_repeat) + "\n" + text;
        }
        mText.setText(text);
    }

    /** percent: 0..100 */
    public void setVolumeDisplay(float percent) {
        // Math.round gives the nearest whole percent: 49.5 shows 50 and 49.4 shows 49.
        mText.setText(getResources().getString(R.string.aquan_gesture_volume, Math.round(percent)));
    }

    /** percent: 0..100 */
    public void setBrightnessDisplay(float percent) {
        mText.setText(getResources().getString(R.string.aquan_gesture_brightness, Math.round(percent)));
    }

    public void setScaleText(float scale) {
        // One decimal place: scale 1.5 shows "x1.5" and 2.0 shows "x2.0".
        mText.setText(String.format("x%.1f", scale));
    }
}
