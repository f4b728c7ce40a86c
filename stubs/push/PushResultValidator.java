/*
 * Stand-in for the push SDK's check of a result broadcast (vendor unknown; not served by Maven
 * Central).
 */
package push;

import android.content.Context;
import android.content.Intent;

public final class PushResultValidator {
    private PushResultValidator() {
    }

    /** Whether intent is a complete push.PushService result for this app. */
    public static boolean checkValidationOfCompleted(Intent intent, Context context) {
        return intent != null
                && (context.getPackageName() + PushService.ACTION_COMPLETED).equals(intent.getAction())
                && intent.getStringExtra(PushService.EXTRA_ACTION) != null
                && intent.getStringExtra(PushService.EXTRA_RESULT_CODE) != null;
    }
}
