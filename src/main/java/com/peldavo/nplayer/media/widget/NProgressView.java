/*
 * Shows a spinner made of one loading image, added as the only child and rotated endlessly around
 * its own center.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peldavo.nplayer.core.R;

public class NProgressView extends RelativeLayout {

    public NProgressView(Context context) {
        super(context);
        init();
    }

    public NProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // A pivot at 0.5 of the image's own width and height spins it in place. The linear
        // interpolator and RESTART mode keep each 2000 ms turn at constant speed, and because 360
        // degrees looks the same as 0 the jump back is not visible.
        final Animation rotateAnim = new RotateAnimation(0.f, 360.f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(2000);
        rotateAnim.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnim.setRepeatMode(RotateAnimation.RESTART);
        rotateAnim.setInterpolator(new LinearInterpolator());

        ImageView progressImage = new ImageView(getContext());
        progressImage.setImageResource(R.drawable.loading_normal);

        progressImage.startAnimation(rotateAnim);
        addView(progressImage);
    }
}
