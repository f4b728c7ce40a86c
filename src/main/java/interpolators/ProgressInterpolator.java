/*
 * Maps animation progress from 0 to 1 onto an eased curve of the same range.
 */
package interpolators;

import android.view.animation.Interpolator;

/**
 * The pace of CircleProgressView's arc: starts slowly, runs fastest half way and slows down to
 * the end (a cosine curve from 0 to 1).
 */
public class ProgressInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        // Worked values: an input of 0.5 gives (1 - cos(π/2)) / 2 = 0.5, an input of 0 gives 0 and
        // an input of 1 gives 1.
        return (float) (1 - Math.cos(input * Math.PI)) / 2f;
    }
}
