/*
 * Static accessors over a private preferences file and the app's config. use_native and
 * use_interface are stored in that file, while the network rule and the storage root come from
 * AppConfig.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;

import common.AppConfig;

/**
 * Settings of the native player and of the DRM downloads.
 */
public class NativeSettings {

    /**
     * Every accessor fetches the preferences by the name "native_settings" in private mode.
     */
    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences("native_settings", Context.MODE_PRIVATE);
    }

    /** Whether the player uses its native decoder. */
    public static boolean isUseNative(Context context) {
        return pref(context).getBoolean("use_native", false);
    }

    public static void setUseNative(Context context, boolean useNative) {
        pref(context).edit().putBoolean("use_native", useNative).apply();
    }

    /**
     * Whether the DRM manager asks the download server for sessions and play rights (true), or
     * works from the rights XML that a download carries.
     */
    public static boolean getUseInterface(Context context) {
        // Defaults to true; no setter is shown here.
        return pref(context).getBoolean("use_interface", true);
    }

    /** Whether downloads may use the mobile network as well as Wi-Fi. */
    public static boolean isNetworkAvailable(Context context) {
        // The inverse of the Wi-Fi-only setting.
        return !AppConfig.getInstance().isWifiOnly();
    }

    /** The folder that downloads go to: the chosen storage, else the DRM manager's root. */
    public static String getStoageRootPath(Context context) {
        String root = AppConfig.getInstance().getStorageRoot();
        // A null storage root in the config falls back to the system manager's root path.
        if (root == null) {
            root = ((MiMacStudyApp) context.getApplicationContext()).getSystemMgr().getRootPath();
        }
        return root;
    }
}
