/*
 * Serves the player's settings through static calls that each take a Context. The values the
 * player library also keeps come from DataManager's shared instance. The rest come from Util's
 * key-value store under the keys declared here, each with its own default for a key never written.
 * No state is held in this class, and each call goes to DataManager or Util. Only the per-language
 * subtitle flag can be written through it.
 */
package settings;

import android.content.Context;

import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.utils.Util;

/**
 * Player settings of the AquaN views. Those that the player library also keeps (seek steps, seek
 * mode, rotation, subtitle output and size, buffer, external subtitles) are read from the same
 * preferences through DataManager; the others are kept under their own keys.
 */
public final class SeekSettings {

	private static final String KEY_PLAYER_BRIGHTNESS = "player_brightness";
	private static final String KEY_CONTROLLER_HIDE_TIME = "controller_hide_time";
	private static final String KEY_SUBTITLE_VIEW_POS = "subtitle_view_pos";
	private static final String KEY_SUBTITLE_HIDE = "subtitle_hide";
	private static final String KEY_VIDEO_SCALABLE = "video_scalable";
	/**
	 * Only a prefix: the language is appended, so "ko" gives the key "subtitle_lang_track_ko" and
	 * each language keeps its own flag.
	 */
	private static final String KEY_SUBTITLE_LANG_TRACK = "subtitle_lang_track_";

	/**
	 * Only static methods are offered, so no instances are made.
	 */
	private SeekSettings() {
	}

	/** Seconds that the forward button and gesture seek ahead. */
	public static int getFastFoward(Context context) {
		return DataManager.getInstance(context).getFastFoward();
	}

	/** Seconds that the backward button and gesture seek back. */
	public static int getFastBackFoward(Context context) {
		return DataManager.getInstance(context).getFastBackFoward();
	}

	public static int getNavigationValue(Context context) {
		return DataManager.getInstance(context).getNavigationValue();
	}

	public static int getScreenRotation(Context context) {
		return DataManager.getInstance(context).getScreenRotation();
	}

	/** AquaNVideoView.SUBTITLE_SCREEN_FIT (0) or SUBTITLE_VIDEO_FIT (1). */
	public static int getOutputSubtitle(Context context) {
		return DataManager.getInstance(context).getOutputSubtitle();
	}

	/** Seconds of network buffer. */
	public static int getBufferSize(Context context) {
		return DataManager.getInstance(context).getBufferSize();
	}

	public static boolean isExternalSubtitle(Context context) {
		return DataManager.getInstance(context).isExternalSubtitle();
	}

	public static int getSubtitleFontSize(Context context) {
		// The cast drops any fraction, so a stored size of 17.8 comes back as 17.
		return (int) DataManager.getInstance(context).getSubtitleFontSize();
	}

	/** 0..255; -1 (the default) keeps the screen's brightness. */
	public static int getPlayerBrightness(Context context) {
		// The default of -1 applies until a value is stored under player_brightness.
		return Util.getIntegerForKey(context, KEY_PLAYER_BRIGHTNESS, -1);
	}

	/** Seconds until the controller hides itself; 0 keeps it shown. */
	public static int getMediaControllerHideTime(Context context) {
		// With no stored value the controller hides after 5 seconds.
		return Util.getIntegerForKey(context, KEY_CONTROLLER_HIDE_TIME, 5);
	}

	/** Bottom margin of the subtitle view, in dp. */
	public static int getUserSubtitleViewPos(Context context) {
		// Unset, the subtitle view gets no extra bottom margin.
		return Util.getIntegerForKey(context, KEY_SUBTITLE_VIEW_POS, 0);
	}

	public static boolean isSubtitleHide(Context context) {
		return Util.getBoolForKey(context, KEY_SUBTITLE_HIDE, false);
	}

	/** Whether pinching zooms the video. */
	public static boolean isVideoScalable(Context context) {
		// Pinch zoom is on until false is stored.
		return Util.getBoolForKey(context, KEY_VIDEO_SCALABLE, true);
	}

	/** Whether the user turned on subtitle tracks of this language. */
	public static boolean getSubtitleLangTrack(Context context, String language) {
		// A language never set reads as false, so its tracks stay off until setSubtitleLangTrack
		// stores true; a null language builds the key ending in "null".
		return Util.getBoolForKey(context, KEY_SUBTITLE_LANG_TRACK + language, false);
	}

	public static void setSubtitleLangTrack(Context context, String language, boolean enabled) {
		// Writes under the same concatenated key that getSubtitleLangTrack reads, so the language
		// string must match exactly, case included.
		Util.setBoolForKey(context, KEY_SUBTITLE_LANG_TRACK + language, enabled);
	}
}
