/*
 * A frame that acts as one checkable option and tags each change with where it came from.
 * performClick checks it with fromUser true, while setChecked(boolean) and toggle go through
 * setChecked(checked, false). The flag is copied to every Checkable direct child and to the
 * frame's drawable state before the listener hears of a real change.
 */
package com.ds.mimacstudy.smartnplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * One option of a group, like CheckableRadioFrameLayout, whose listener also learns whether the
 * change came from the user: a click checks it with fromUser true, while setChecked from code
 * passes false, so the screen can mirror a value the player reports without acting on it again.
 */
public class CheckableRadioFrameLayoutNoAct extends FrameLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableRadioFrameLayoutNoAct view, boolean isChecked, boolean fromUser);
    }

    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public CheckableRadioFrameLayoutNoAct(Context context) {
        this(context, null);
    }

    public CheckableRadioFrameLayoutNoAct(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable by default, so taps reach performClick.
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /** A change made by code: the listener hears it with fromUser false. */
    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean fromUser) {
        // No change means no callback: re-checking a checked option, by code or by a tap, stays
        // silent whatever fromUser says.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            }
        }
        refreshDrawableState();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked, fromUser);
        }
    }

    @Override
    public void toggle() {
        // Goes through the one-argument setChecked, so the listener hears fromUser false.
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // The only path that passes fromUser true; it runs before super.performClick, so any click
        // listener sees the new state.
        setChecked(true, true);
        return super.performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one slot for the state_checked that mergeDrawableStates adds while checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
