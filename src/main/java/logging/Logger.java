/*
 * Forwards messages to logcat at each level under one fixed tag. player() logs at debug level
 * under that tag with "-player" appended, so player output can be filtered apart.
 */
package logging;

import android.util.Log;

/**
 * The app's static logger: every message goes to logcat under one tag.
 */
public final class Logger {

	private static final String TAG = "LectureApp";

	private Logger() {
	}

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}

	/** Messages of the player views. */
	public static void player(String msg) {
		Log.d(TAG + "-player", msg);
	}
}
