/*
 * One static method that writes the cutout mode only where the field exists, so callers need no
 * version check of their own; below API 28 the call leaves lp unchanged.
 */
package com.ixlefen.media.widget;

import android.os.Build;
import android.view.WindowManager;

/**
 * Sets how a window's content meets the display cutout (API 28 and later; older systems have no
 * such setting). mode is a WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_* value:
 * 0 default, 1 short edges, 2 never, 3 always.
 */
public final class CutoutHelper {

    private CutoutHelper() {
    }

    public static void setCutoutMode(WindowManager.LayoutParams lp, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = mode;
        }
    }
}
