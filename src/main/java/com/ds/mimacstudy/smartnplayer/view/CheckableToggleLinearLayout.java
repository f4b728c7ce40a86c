/*
 * A row that flips between checked and unchecked on every tap. setChecked is the reporting path:
 * it compares with the current flag, applies the state through setCheckedNoAct and then calls the
 * listener. setCheckedNoAct only applies: it stores the flag, copies it to each Checkable direct
 * child and refreshes the drawable state.
 */
package com.ds.mimacstudy.smartnplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A row that a click toggles between checked and unchecked, like CheckableFrameLayout. The state
 * is shown through state_checked on the row's drawables and on every Checkable child.
 * setChecked tells the listener when the state changes; setCheckedNoAct changes it silently, e.g.
 * when a list row is bound to its item.
 */
public class CheckableToggleLinearLayout extends LinearLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableToggleLinearLayout checkableView, boolean isChecked);
    }

    /** The same callback under the name the download box's select-all check uses. */
    public interface CheckedChangeListener extends OnCheckedChangeListener {
    }

    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;

    public CheckableToggleLinearLayout(Context context) {
        this(context, null);
    }

    public CheckableToggleLinearLayout(Context context, AttributeSet attrs) {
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

    @Override
    public void setChecked(boolean checked) {
        // Only a real change reaches the listener, and the state is applied first, so the listener
        // reads the updated children.
        if (this.checked != checked) {
            setCheckedNoAct(checked);
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, checked);
            }
        }
    }

    /** Changes the state without calling the listener. */
    public void setCheckedNoAct(boolean checked) {
        // There is no equality check here: calling it with the current state still pushes that
        // state to the children and redraws.
        this.checked = checked;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            }
        }
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // Flips the state through setChecked, so the checked-change listener runs before
        // super.performClick calls any click listener.
        toggle();
        return super.performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot for the state_checked merged while checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
