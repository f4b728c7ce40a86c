/*
 * Hides a floating action button while content scrolls toward its end and shows it again when
 * content scrolls back, working as a CoordinatorLayout behavior. Accepting vertical scrolls in
 * onStartNestedScroll is what makes onNestedScroll receive them.
 */
package com.ds.mimacstudy.smartnplayer.imgtech.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollAnimationFAB extends FloatingActionButton.Behavior {

    /**
     * The (Context, AttributeSet) signature lets CoordinatorLayout create this behavior when a
     * layout names it in layout_behavior.
     */
    public ScrollAnimationFAB(Context context, AttributeSet attributeSet) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,type, consumed);
        // Only touch-driven scrolling changes visibility; fling momentum (TYPE_NON_TOUCH) is
        // ignored. A positive dyConsumed means the content moved toward its end.
        if (type == ViewCompat.TYPE_TOUCH) {
            if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
                child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                    @Override
                    public void onHidden(FloatingActionButton fab) {
                        super.onHidden(fab);
                        // CoordinatorLayout skips GONE children when it dispatches nested scrolls.
                        // Leaving the button INVISIBLE keeps this behavior receiving the scroll
                        // that shows it again.
                        fab.setVisibility(View.INVISIBLE);
                    }
                });
            } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
                child.show();
            }
        }
    }

}
