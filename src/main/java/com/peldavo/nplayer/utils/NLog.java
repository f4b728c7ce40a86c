/*
 * Thin static wrappers that pass tag and message straight to android.util.Log at debug, info and
 * error level; nothing is filtered here.
 */
package com.peldavo.nplayer.utils;

import android.util.Log;

/**
 * The player library's logger, android.util.Log style: a tag and a message.
 */
public final class NLog {

	private NLog() {
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
