/*
 * OrientationEventListener sends raw angles here. The class keeps the last quarter turn in
 * mOrientation and reports only moves from one quarter to another, so subclasses write onChanged
 * instead of filtering angles. Listening starts and stops with the inherited enable() and
 * disable().
 */
package com.ixlefen.media.widget;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * Turns the sensor's angle into one of four orientations, 0 (upright, 0 degrees), 1 (90), 2 (180)
 * and 3 (270), and calls onChanged(before, after) when the device has turned to another one. The
 * first reading only sets the starting orientation.
 */
public abstract class SimpleOrientationEventListener extends OrientationEventListener {

    /**
     * -1 means no reading yet; after the first reading it is always 0..3.
     */
    private int mOrientation = -1;

    public SimpleOrientationEventListener(Context context) {
        this(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public SimpleOrientationEventListener(Context context, int rate) {
        super(context, rate);
    }

    @Override
    public void onOrientationChanged(int angle) {
        // No usable angle, e.g. with the device lying flat, so the last orientation is kept.
        if (angle == ORIENTATION_UNKNOWN) {
            return;
        }
        // Nearest quarter turn: 350 and 10 degrees are 0, 80 and 100 are 1.
        int orientation = ((angle + 45) / 90) % 4;
        // The first reading is stored without a call, because there is no earlier orientation to
        // report.
        if (mOrientation == -1) {
            mOrientation = orientation;
        } else if (orientation != mOrientation) {
            int before = mOrientation;
            mOrientation = orientation;
            onChanged(before, orientation);
        }
    }

    public abstract void onChanged(int before, int after);
}
