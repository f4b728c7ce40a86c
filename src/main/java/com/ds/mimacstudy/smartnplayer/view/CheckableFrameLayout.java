/*
 * Keeps a checked flag that setChecked and toggle route through setCheckedNoAct. That method
 * copies the flag to Checkable children and refreshes the drawables, and onCreateDrawableState
 * then adds state_checked. performClick toggles before the click listener runs, so both the change
 * listener and the click listener see the new state.
 */
package com.ds.mimacstudy.smartnplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * A frame that holds a checked state, like a check box: a click toggles it. The state is shown
 * through state_checked on the frame's drawables and on every Checkable child (a child CheckBox
 * shows the frame's state). setChecked tells the listener when the state changes;
 * setCheckedNoAct changes it without telling, e.g. to put a box back after a refused request.
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable {

    /**
     * Merged into the drawable state while checked, so state_checked selectors in backgrounds
     * switch.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableFrameLayout checkableFrameLayout, boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public CheckableFrameLayout(Context context) {
        this(context, null);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Made clickable so a tap reaches performClick even without a click listener set.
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
        // Only a real change calls the listener; setting the same value again does nothing.
        if (this.checked != checked) {
            setCheckedNoAct(checked);
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, checked);
            }
        }
    }

    /** Changes the state without calling the listener. */
    public void setCheckedNoAct(boolean checked) {
        this.checked = checked;
        // Reaches only direct children, not deeper descendants.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            }
        }
        // Triggers onCreateDrawableState, which reads the field just set.
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        toggle();
        // Toggled before super.performClick, so an OnClickListener reads the new state.
        return super.performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot, which mergeDrawableStates fills with state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
