/*
 * Accepts only media-button broadcasts that carry a key event and logs that event's action, 0 for
 * key down and 1 for key up, without acting on it further.
 */
package com.peldavo.nplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
			return;
		}
		
		KeyEvent keyEvent = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (keyEvent == null) {
			return;
		}
		
		Log.i("", "MediaButtonIntentReceiver " + keyEvent.getAction());
	}
}
