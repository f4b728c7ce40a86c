/*
 * Runs a scale animation on a view through its ViewPropertyAnimator. Any running animation is
 * cancelled first, so quick repeated calls do not overlap.
 */
package util;

import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Small view animations of the screens.
 */
public class AnimUtil {

    /**
     * Length of each scale animation, in milliseconds.
     */
    private static final long SCALE_DURATION = 300;

    /**
     * Scales the view on both axes: grown from nothing to its size with a small overshoot when
     * show is true (a badge popping up), shrunk to nothing otherwise.
     */
    public static void startScaleXYAnimation(View view, boolean show) {
        view.animate().cancel();
        if (show) {
            // Starting from 0 every time makes the pop run its full length even if the view was
            // only half grown.
            view.setScaleX(0f);
            view.setScaleY(0f);
            view.animate().scaleX(1f).scaleY(1f).setDuration(SCALE_DURATION)
                    .setInterpolator(new OvershootInterpolator()).start();
        } else {
            // Shrinks from the current scale without overshoot; visibility is left as it is, so
            // the view stays in the layout at scale 0.
            view.animate().scaleX(0f).scaleY(0f).setDuration(SCALE_DURATION).start();
        }
    }
}
