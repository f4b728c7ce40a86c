/*
 * Stand-in for the push SDK's entry point (vendor unknown; not served by Maven Central), which the
 * code names push.PushService. There is no push server here: registering the app's user (CUID, CNAME)
 * and unregistering are kept on this device, in shared preferences, and each call reports its result
 * later on the main thread as a local broadcast <package>.ACTION_COMPLETED that push.PushResultReceiver
 * reads: the call (EXTRA_ACTION), a result code ("200" on success) and a message.
 */
package push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

public final class PushService {
    public static final String ACTION_COMPLETED = ".ACTION_COMPLETED";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_RESULT_CODE = "resultCode";
    public static final String EXTRA_RESULT_MSG = "resultMsg";
    public static final String REG_SERVICE_AND_USER = ".REG_SERVICE_AND_USER";
    public static final String UNREG_PUSH_SERVICE = ".UNREG_PUSH_SERVICE";

    private static final String PREFS = "push.PushService";
    private static final String KEY_CUID = "CUID";
    private static final String KEY_CNAME = "CNAME";
    private static final PushService INSTANCE = new PushService();

    private PushService() {
    }

    public static PushService getInstance() {
        return INSTANCE;
    }

    /** Registers the user that params names (CUID: the user's id, required; CNAME: the name). */
    public void registerServiceAndUser(Context context, JSONObject params) {
        String cuid = params.optString(KEY_CUID, "");
        if (TextUtils.isEmpty(cuid)) {
            report(context, REG_SERVICE_AND_USER, "400", "CUID is required");
            return;
        }
        prefs(context).edit().putString(KEY_CUID, cuid).putString(KEY_CNAME, params.optString(KEY_CNAME, "")).apply();
        report(context, REG_SERVICE_AND_USER, "200", "OK");
    }

    public void unregisterPushService(Context context) {
        prefs(context).edit().clear().apply();
        report(context, UNREG_PUSH_SERVICE, "200", "OK");
    }

    /** The CUID of the registered user, or null when none is registered. */
    public String getRegisteredUser(Context context) {
        return prefs(context).getString(KEY_CUID, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void report(Context context, String action, String resultCode, String resultMsg) {
        final Context app = context.getApplicationContext();
        final Intent intent = new Intent(app.getPackageName() + ACTION_COMPLETED)
                .putExtra(EXTRA_ACTION, action)
                .putExtra(EXTRA_RESULT_CODE, resultCode)
                .putExtra(EXTRA_RESULT_MSG, resultMsg);
        new Handler(Looper.getMainLooper()).post(() -> LocalBroadcastManager.getInstance(app).sendBroadcast(intent));
    }
}
