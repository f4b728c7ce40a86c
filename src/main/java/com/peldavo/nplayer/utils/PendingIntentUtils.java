/*
 * Wraps PendingIntent.getBroadcast with fixed flags. requestCode separates PendingIntents whose
 * intents are otherwise equal, while the same code with an equal intent updates the existing one.
 */
package com.peldavo.nplayer.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * PendingIntents of the player library. They are immutable, as Android 12 and later require of a
 * PendingIntent that names no mutability, and a new one replaces the extras of an earlier one.
 */
public final class PendingIntentUtils {

	private PendingIntentUtils() {
	}

	public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent) {
		return PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
