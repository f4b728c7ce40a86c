/*
 * Answers connectivity questions from ConnectivityManager's active network. activeNetwork()
 * returns that network only when it is connected, and the public checks test the result for
 * presence or for the Wi-Fi or mobile type.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the device's active network.
 */
public class NetworkUtils {

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both lead to null.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is still connecting or is disconnected counts as none, so all three
        // checks return false then.
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNeworkConnected(Context context) {
        return activeNetwork(context) != null;
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the active network's type counts: with both Wi-Fi and mobile up, only the check for
        // the type reported active returns true.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @SuppressWarnings("deprecation")
    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
