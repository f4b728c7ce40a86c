/*
 * Adds a few static helpers to the player library's Util; the private constructor means the class
 * is used only through static calls.
 */
package player;

import android.content.Context;
import android.view.WindowManager;

import com.peldavo.nplayer.media.MediaPlayer;
import com.peldavo.nplayer.utils.Util;

/**
 * Static helpers of the AquaN player views. The helpers it shares with the player library's Util
 * (time text, screen brightness and orientation, settings) are Util's own, inherited.
 */
public final class PlayerUtils extends Util {

	private PlayerUtils() {
	}

	/** timeToString with a leading "+" or "-": a move of -15000 ms gives "-00:15". */
	public static String timeToStringSign(double msec) {
		// timeToString receives the absolute value, and the sign is put in front of it; a value of
		// 0 gets "+".
		return (msec < 0 ? "-" : "+") + timeToString(Math.abs(msec));
	}

	/** The subtitle MIME type of a file or URL by its extension (MediaPlayer's), null if unknown. */
	public static String getSubtitleMimeType(String url) {
		return MediaPlayer.getSubtitleMimeType(url);
	}

	/** The display's rotation, one of the Surface.ROTATION_* values. */
	public static int getScreenRotation(Context context) {
		// Read from the default display of the window service.
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
	}
}
