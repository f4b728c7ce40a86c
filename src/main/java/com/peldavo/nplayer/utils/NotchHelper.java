/*
 * Both public methods go through getCutout, which returns the window's cutout or null, and they
 * treat null like a cutout without rectangles.
 */
package com.peldavo.nplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.List;

/**
 * The display cutout (notch) of an activity's window, API 28 and later; other contexts and older
 * systems have none.
 */
public final class NotchHelper {

	private NotchHelper() {
	}

	private static DisplayCutout getCutout(Context context) {
		// Also null for a context that is not an activity, such as the application context, since
		// only an activity has a window to ask.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !(context instanceof Activity)) {
			return null;
		}
		// Root insets are null until the decor view is attached, so a call made too early reports
		// no notch.
		WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
		return insets == null ? null : insets.getDisplayCutout();
	}

	public static boolean hasNotchInScreen(Context context) {
		DisplayCutout cutout = getCutout(context);
		return cutout != null && !cutout.getBoundingRects().isEmpty();
	}

	/** { width, height } of the first cutout in pixels, { 0, 0 } when there is none. */
	public static int[] getNotchSize(Context context) {
		DisplayCutout cutout = getCutout(context);
		List<Rect> rects = cutout == null ? null : cutout.getBoundingRects();
		if (rects == null || rects.isEmpty()) {
			return new int[] { 0, 0 };
		}
		// Only the first bounding rect counts; any further cutout is ignored.
		return new int[] { rects.get(0).width(), rects.get(0).height() };
	}
}
