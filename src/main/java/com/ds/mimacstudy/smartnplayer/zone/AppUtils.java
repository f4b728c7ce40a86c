/*
 * Static helpers for toasts, the device id, dp conversion, network checks and play-time text. The
 * three time formatters floor to whole seconds and clamp negative input to zero.
 */
package com.ds.mimacstudy.smartnplayer.zone;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.Locale;

import common.FileUtils;
import util.NetworkUtils;

/**
 * Small helpers of the app's screens and services.
 */
public class AppUtils {

    /** Shows a short toast; callable from any thread. */
    public static void toaster(final Context context, final String message) {
        // Always posted to the main looper, so the toast shows later even when called on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The id this installation gives the server (common.FileUtils.getDeviceUUID). */
    public static String getDeviceUUID(Context context) {
        return FileUtils.getDeviceUUID();
    }

    /** dp to pixels at the screen's density. */
    public static int convertDpToPx(int dp) {
        // Uses the system resources' density, not a screen context's: 16 dp at density 2.0 gives
        // 32 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNeworkConnected(context);
    }

    public static boolean isWifi(Context context) {
        return NetworkUtils.isWifiConnected(context);
    }

    /** A play position as hours, minutes and seconds: 3723000 ms gives "01:02:03". */
    public static String getHourTimeFormat(int millis) {
        long seconds = Math.max(0, millis) / 1000;
        // Hours are not wrapped or limited to two digits: 360000000 ms gives "100:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * A play position as a clock: 125000 ms gives "02:05", 3723000 ms "1:02:03".
     */
    public static String millisToString(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // Hours get no padding; below one hour the minutes are padded to two digits instead.
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A length in words: 5400000 ms gives "1시간 30분", 150000 ms "2분 30초". */
    public static String millisToText(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        if (hours > 0) {
            // With hours, the seconds are dropped: 3725000 ms gives "1시간 2분".
            return hours + "시간 " + minutes + "분";
        }
        // Under one second this gives "0분 0초".
        return minutes + "분 " + (seconds % 60) + "초";
    }
}
