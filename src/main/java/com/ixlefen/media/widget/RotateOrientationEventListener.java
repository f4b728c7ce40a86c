/*
 * Turns the parent's orientation codes 0 to 3 into angles 0, 90, 180 and 270 and forwards them to
 * onRotateChanged, choosing 0 or 360 for code 0 so that a step between codes 0 and 3 comes out as
 * 360 and 270 instead of 0 and 270.
 */
package com.ixlefen.media.widget;

import android.content.Context;

/**
 *  给予 0 0，1 90,2 180，3 270 的角度系数。
 *  在这里0代表原点也就是360
 */
public abstract class RotateOrientationEventListener extends SimpleOrientationEventListener {

    public RotateOrientationEventListener(Context context) {
        super(context);
    }

    public RotateOrientationEventListener(Context context, int rate) {
        super(context, rate);
    }

    /**
     * Final, so subclasses see only angles; for example 3 to 0 gives 270 to 360, 1 to 0 gives 90
     * to 0, and 0 to 1 gives 0 to 90, while any code other than 0, 1 or 2 maps to 270.
     */
    @Override
    public final void onChanged(int before, int after) {
        int beforeAngle;
        int afterAngle;
        if (before == 0) {
            if (after == 3) {
                beforeAngle = 360;
            } else {
                beforeAngle = 0;
            }
        } else if (before == 1) {
            beforeAngle = 90;
        } else if (before == 2) {
            beforeAngle = 180;
        } else {
            beforeAngle = 270;
        }
        if (after == 0) {
            if (before == 1) {
                afterAngle = 0;
            } else {
                afterAngle = 360;
            }
        } else if (after == 1) {
            afterAngle = 90;
        } else if (after == 2) {
            afterAngle = 180;
        } else {
            afterAngle = 270;
        }

        onRotateChanged(beforeAngle, afterAngle);
    }

    public abstract void onRotateChanged(int before, int after);

}
