package com.ds.mimacstudy.smartnplayer.zone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import common.FileUtils;

/**
 * Small helpers of the app's screens and services.
 */
public class AppUtils {

    /** Shows a short toast; callable from any thread. */
    public static void toaster(final Context context, final String message) {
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
}
