/*
 * Reads and writes the player's settings through static calls that each take a Context, leaving
 * storage to Util's key-value helpers. Integer settings go through getInteger, which first reads
 * an int and falls back to parsing stored text. Booleans and the per-codec decoder flags are read
 * with their defaults. Subtitle and navigation values are forwarded to MediaPlayerConfig and
 * DataManager. Only the video-scaling setting is written here, and nothing is cached, so every
 * call reads the current stored value.
 */
package com.peldavo.nplayer.data;

import android.content.Context;

import com.peldavo.nplayer.utils.Util;

/**
 * Static access to the player library's settings in the default shared preferences, where its
 * preference screen (SettingActivity) writes them. List preferences store their values as text,
 * so integer settings are read either way. The subtitle settings that MediaPlayerConfig also
 * keeps are read through it, from the same keys.
 */
public class SettingManager {

	/**
	 * Keys shared with whatever writes these settings; a value stored under any other key is not
	 * seen here.
	 */
	private static final String KEY_STATUS_BAR_MODE = "status_bar_mode";
	private static final String KEY_AUTO_HIDE_MENU = "auto_hide_menu";
	private static final String KEY_DOLBY_AC3_PASSTHROUGH_CHROMECAST = "dolby_ac3_passthrough_chromecast";
	private static final String KEY_DOLBY_EAC3_PASSTHROUGH_CHROMECAST = "dolby_eac3_passthrough_chromecast";
	private static final String KEY_SHOW_TIME_PLAYED = "show_time_played";
	private static final String KEY_VIDEO_SCALABLE = "video_scalable";
	private static final String KEY_SCREEN_HORIZONTAL_DRAG = "screen_horizontal_drag";
	private static final String KEY_SCREEN_LEFT_VERTICAL_DRAG = "screen_left_vertical_drag";
	private static final String KEY_SCREEN_RIGHT_VERTICAL_DRAG = "screen_right_vertical_drag";
	/**
	 * The two-finger keys are the one-finger keys prefixed with two_finger_.
	 */
	private static final String KEY_TWO_FINGER_HORIZONTAL_DRAG = "two_finger_screen_horizontal_drag";
	private static final String KEY_TWO_FINGER_LEFT_VERTICAL_DRAG = "two_finger_screen_left_vertical_drag";
	private static final String KEY_TWO_FINGER_RIGHT_VERTICAL_DRAG = "two_finger_screen_right_vertical_drag";
	private static final String KEY_SINGLE_TAP = "single_tap_mode";
	private static final String KEY_DOUBLE_TAP = "double_tap_mode";
	private static final String KEY_LONG_PRESS = "long_press_mode";
	private static final String KEY_TWO_FINGER_SINGLE_TAP = "two_finger_single_tap_mode";
	private static final String KEY_TWO_FINGER_DOUBLE_TAP = "two_finger_double_tap_mode";
	private static final String KEY_USE_HARDWARE_VIDEO_DECODER = "use_hardware_video_decoder";
	/** Per codec: this prefix followed by the codec's name, e.g. "use_hardware_video_decoder_hevc". */
	private static final String KEY_USE_HARDWARE_VIDEO_DECODER_PREFIX = "use_hardware_video_decoder_";

	/**
	 * Not instantiable; all access is static.
	 */
	private SettingManager() {
	}

	/**
	 * Reads an int setting whether it was stored as an int or as text. Util.getIntegerForKey is
	 * tried first, and a ClassCastException is taken to mean the value is a string, which is then
	 * parsed. The default is passed in string form so that a missing value still parses. For
	 * example, a list preference holding "3" makes the first read throw and the second return 3.
	 */
	private static int getInteger(Context context, String key, int defaultValue) {
		try {
			return Util.getIntegerForKey(context, key, defaultValue);
		} catch (ClassCastException e) {
			return Integer.valueOf(Util.getStringForKey(context, key, String.valueOf(defaultValue)));
		}
	}

	/** 0 gone, 1 overlay (the default), 2 shown. */
	public static int getStatusBarMode(Context context) {
		return getInteger(context, KEY_STATUS_BAR_MODE, 1);
	}

	/** Whether the controller hides itself after a while. */
	public static boolean getAutoHideMenu(Context context) {
		return Util.getBoolForKey(context, KEY_AUTO_HIDE_MENU, true);
	}

	/** Whether MediaController shows the time played and the duration (on by default). */
	public static boolean getShowTimePlayed(Context context) {
		return Util.getBoolForKey(context, KEY_SHOW_TIME_PLAYED, true);
	}

	/**
	 * The subtitle getters forward to MediaPlayerConfig, so both classes read the same stored
	 * value.
	 */
	public static int getSubtitleColor(Context context) {
		return MediaPlayerConfig.getSubtitleColor(context);
	}

	public static int getSubtitleHorizontalDragMode(Context context) {
		return MediaPlayerConfig.getSubtitleHorizontalDragMode(context);
	}

	public static double getSubtitleFontSize(Context context) {
		return MediaPlayerConfig.getSubtitleFontSize(context);
	}

	/** DataManager's navigation setting: 0 quick (key frames), else precise. */
	public static int getNavigationValue(Context context) {
		// Taken from the DataManager instance for this context rather than from a key in this
		// class.
		return DataManager.getInstance(context).getNavigationValue();
	}

	//
	// Gestures of the video views. Drags take NPlayerVideoView's GESTURE_MODE_* values, taps its
	// TAP_MODE_* values; the defaults are the views' own.
	//
	/** 1 when pinching zooms the video (the default), 0 when it does not. */
	public static int getVideoScalable(Context context) {
		// setVideoScalable stores this as an int, but it is read through getInteger, so a value
		// left as text also works.
		return getInteger(context, KEY_VIDEO_SCALABLE, 1);
	}

	/**
	 * Writes an int, so the next getVideoScalable succeeds on the first branch of getInteger.
	 */
	public static void setVideoScalable(Context context, int scalable) {
		Util.setIntegerForKey(context, KEY_VIDEO_SCALABLE, scalable);
	}

	/** Seek (3). */
	public static int getScreenHorizontalDragMode(Context context) {
		return getInteger(context, KEY_SCREEN_HORIZONTAL_DRAG, 3);
	}

	/** Brightness (1). */
	public static int getScreenLeftVerticalDrag(Context context) {
		return getInteger(context, KEY_SCREEN_LEFT_VERTICAL_DRAG, 1);
	}

	/** Volume (2). */
	public static int getScreenRightVerticalDrag(Context context) {
		return getInteger(context, KEY_SCREEN_RIGHT_VERTICAL_DRAG, 2);
	}

	/** Pan (9). */
	public static int getTwoFingerScreenHorizontalDragMode(Context context) {
		return getInteger(context, KEY_TWO_FINGER_HORIZONTAL_DRAG, 9);
	}

	/** Pan (9). */
	public static int getTwoFingerScreenLeftVerticalDrag(Context context) {
		return getInteger(context, KEY_TWO_FINGER_LEFT_VERTICAL_DRAG, 9);
	}

	/** Pan (9). */
	public static int getTwoFingerScreenRightVerticalDrag(Context context) {
		return getInteger(context, KEY_TWO_FINGER_RIGHT_VERTICAL_DRAG, 9);
	}

	/** Show or hide the menu (1). */
	public static int getSingleTapMode(Context context) {
		return getInteger(context, KEY_SINGLE_TAP, 1);
	}

	/** Video scale (3). */
	public static int getDoubleTapMode(Context context) {
		return getInteger(context, KEY_DOUBLE_TAP, 3);
	}

	/** Screen lock (4). */
	public static int getLongPressMode(Context context) {
		return getInteger(context, KEY_LONG_PRESS, 4);
	}

	/** None (0). */
	public static int getTwoFingerSingleTapMode(Context context) {
		return getInteger(context, KEY_TWO_FINGER_SINGLE_TAP, 0);
	}

	/** None (0). */
	public static int getTwoFingerDoubleTapMode(Context context) {
		return getInteger(context, KEY_TWO_FINGER_DOUBLE_TAP, 0);
	}

	/** 1 when Dolby AC-3 audio goes to a Chromecast as it is, else 0. */
	public static long getDolbyAC3PassthroughChromecastEnabled(Context context) {
		// An unset key reads as false here, so passthrough stays off until it is enabled.
		return Util.getBoolForKey(context, KEY_DOLBY_AC3_PASSTHROUGH_CHROMECAST, false) ? 1 : 0;
	}

	/** 1 when Dolby E-AC-3 audio goes to a Chromecast as it is, else 0. */
	public static long getDolbyEAC3PassthroughChromecastEnabled(Context context) {
		return Util.getBoolForKey(context, KEY_DOLBY_EAC3_PASSTHROUGH_CHROMECAST, false) ? 1 : 0;
	}

	//
	// Hardware video decoding: on by default, and then per codec
	//
	public static boolean getUseHardwareVideoDecoder(Context context) {
		// Nothing in this class combines this global switch with a codec's flag; each getter reads
		// only its own key.
		return Util.getBoolForKey(context, KEY_USE_HARDWARE_VIDEO_DECODER, true);
	}

	private static boolean getUseHardwareVideoDecoder(Context context, String codec) {
		// Builds the key from the prefix: codec "vp9" reads use_hardware_video_decoder_vp9, which
		// is true when it was never set.
		return Util.getBoolForKey(context, KEY_USE_HARDWARE_VIDEO_DECODER_PREFIX + codec, true);
	}

	public static boolean getUseHardwareVideoDecoderHEVC(Context context) {
		// The codec strings below are the key suffixes and must match the stored key names
		// exactly.
		return getUseHardwareVideoDecoder(context, "hevc");
	}

	public static boolean getUseHardwareVideoDecoderH264(Context context) {
		return getUseHardwareVideoDecoder(context, "h264");
	}

	public static boolean getUseHardwareVideoDecoderH264HI10P(Context context) {
		return getUseHardwareVideoDecoder(context, "h264hi10p");
	}

	public static boolean getUseHardwareVideoDecoderH263(Context context) {
		return getUseHardwareVideoDecoder(context, "h263");
	}

	public static boolean getUseHardwareVideoDecoderMPEG4(Context context) {
		return getUseHardwareVideoDecoder(context, "mpeg4");
	}

	public static boolean getUseHardwareVideoDecoderMPEG2(Context context) {
		return getUseHardwareVideoDecoder(context, "mpeg2");
	}

	public static boolean getUseHardwareVideoDecoderMPEG1(Context context) {
		return getUseHardwareVideoDecoder(context, "mpeg1");
	}

	public static boolean getUseHardwareVideoDecoderMSMPEG4V3(Context context) {
		return getUseHardwareVideoDecoder(context, "msmpeg4v3");
	}

	public static boolean getUseHardwareVideoDecoderMSMPEG4V2(Context context) {
		return getUseHardwareVideoDecoder(context, "msmpeg4v2");
	}

	public static boolean getUseHardwareVideoDecoderMSMPEG4V1(Context context) {
		return getUseHardwareVideoDecoder(context, "msmpeg4v1");
	}

	public static boolean getUseHardwareVideoDecoderVP9(Context context) {
		return getUseHardwareVideoDecoder(context, "vp9");
	}

	public static boolean getUseHardwareVideoDecoderVP8(Context context) {
		return getUseHardwareVideoDecoder(context, "vp8");
	}

	public static boolean getUseHardwareVideoDecoderVC1(Context context) {
		return getUseHardwareVideoDecoder(context, "vc1");
	}

	public static boolean getUseHardwareVideoDecoderWMV3(Context context) {
		return getUseHardwareVideoDecoder(context, "wmv3");
	}

	public static boolean getUseHardwareVideoDecoderWMV2(Context context) {
		return getUseHardwareVideoDecoder(context, "wmv2");
	}

	public static boolean getUseHardwareVideoDecoderWMV1(Context context) {
		return getUseHardwareVideoDecoder(context, "wmv1");
	}

	public static boolean getUseHardwareVideoDecoderMJPEG(Context context) {
		return getUseHardwareVideoDecoder(context, "mjpeg");
	}

	public static boolean getUseHardwareVideoDecoderFLV1(Context context) {
		return getUseHardwareVideoDecoder(context, "flv1");
	}
}
