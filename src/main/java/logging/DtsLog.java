/*
 * Forwards debug and error messages to android.util.Log unchanged, with the tag the caller gives.
 */
package logging;

import android.util.Log;

/**
 * The audio personalisation module's logger, android.util.Log style: a tag and a message.
 */
public final class DtsLog {

	private DtsLog() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
