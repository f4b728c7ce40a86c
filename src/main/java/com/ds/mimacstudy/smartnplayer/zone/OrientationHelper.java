/*
 * Static accessors with no state of their own. Rotation and Wi-Fi-only are handed on to
 * SeekSettings and AppConfig. The play rate and the guide flag are kept in the default shared
 * preferences under fixed keys. Writes use apply(), so they reach memory at once and disk later,
 * and a read right after a write already sees the new value.
 */
package com.ds.mimacstudy.smartnplayer.zone;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import common.AppConfig;
import settings.SeekSettings;

/**
 * The player settings that the screens read: the screen rotation the player keeps
 * (com.peldavo.nplayer.data.DataManager's SCREEN_ORIENTATION_* values: 1 landscape, 2 portrait,
 * 0 sensor), the play rate a player starts with, the "Wi-Fi only" setting of the settings screen,
 * and whether the player guide is still to be shown.
 */
public class OrientationHelper {

    private static final String KEY_PLAY_RATE = "play_rate";
    private static final String KEY_FIRST_PLAYER_GUIDE = "first_player_guide";

    public static int getRotation(Context context) {
        return SeekSettings.getScreenRotation(context);
    }

    /** 1.0 until a rate is stored. */
    public static double getPlayRate(Context context) {
        return preferences(context).getFloat(KEY_PLAY_RATE, 1.0f);
    }

    /** The rate kept for the next lectures while the player's "always" rate is on. */
    public static void setPlayRate(Context context, double rate) {
        // Stored as a float, so the double comes back at float precision: 1.1 is read back as
        // about 1.100000023841858.
        preferences(context).edit().putFloat(KEY_PLAY_RATE, (float) rate).apply();
    }

    public static boolean getWiFiOnly(Context context) {
        return AppConfig.getInstance().isWifiOnly();
    }

    /** True until the player guide has been opened. */
    public static boolean isFirstPlayerGuide(Context context) {
        return preferences(context).getBoolean(KEY_FIRST_PLAYER_GUIDE, true);
    }

    public static void setFirstPlayerGuide(Context context, boolean first) {
        // Passing true restores the state that isFirstPlayerGuide reports when nothing is stored
        // yet.
        preferences(context).edit().putBoolean(KEY_FIRST_PLAYER_GUIDE, first).apply();
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences preferences(Context context) {
        // Each call looks up the app-wide default preferences, so both keys share that one store.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
