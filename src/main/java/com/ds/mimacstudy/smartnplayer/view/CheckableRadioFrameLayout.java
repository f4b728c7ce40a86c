/*
 * A frame that acts as one checkable option. It keeps a checked flag, copies it to every Checkable
 * direct child and into its own drawable state, and reports each real change to one listener. A
 * tap goes through performClick, which only ever checks; unchecking comes from setChecked(false)
 * or toggle called in code.
 */
package com.ds.mimacstudy.smartnplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * One option of a group, like a radio button: a click checks it, and it is unchecked only from
 * code (the screen unchecks the others of the group in its listener). The state is shown through
 * state_checked on the frame's drawables and on every Checkable child. setChecked tells the
 * listener when the state changes.
 */
public class CheckableRadioFrameLayout extends FrameLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableRadioFrameLayout view, boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public CheckableRadioFrameLayout(Context context) {
        this(context, null);
    }

    public CheckableRadioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable from the start, so a tap reaches performClick without a layout attribute.
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the state it already has does nothing, so a second tap on a checked option never
        // calls the listener again.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // Only direct children are reached. Each Checkable one gets the new state before the
        // listener runs, so the listener sees the views already updated.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            }
        }
        refreshDrawableState();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // Checks before super.performClick, so a click listener set on the frame already sees
        // isChecked() true.
        setChecked(true);
        return super.performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is asked for because mergeDrawableStates writes state_checked into the
        // free space of the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
