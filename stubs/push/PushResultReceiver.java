/*
 * Stand-in for the push SDK's result receiver (vendor unknown; not served by Maven Central): reads a
 * <package>.ACTION_COMPLETED broadcast of push.PushService into action, resultCode and resultMsg for
 * the subclass that calls super.onReceive.
 */
package push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushResultReceiver extends BroadcastReceiver {
    /** The call that completed, e.g. PushService.REG_SERVICE_AND_USER. */
    protected String action;
    /** "200" on success. */
    protected String resultCode;
    protected String resultMsg;

    @Override
    public void onReceive(Context context, Intent intent) {
        action = intent.getStringExtra(PushService.EXTRA_ACTION);
        resultCode = intent.getStringExtra(PushService.EXTRA_RESULT_CODE);
        resultMsg = intent.getStringExtra(PushService.EXTRA_RESULT_MSG);
    }
}
