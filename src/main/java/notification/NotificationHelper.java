/*
 * Builds and posts notifications. notify() creates the channel on Android O and later, wraps an
 * intent for LoginActivity that carries push_ext in a PendingIntent, and posts the notification
 * under a new id. dummyNoti is the entry point shown here; it sends a fixed title and message with
 * the messages URL as push_ext.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ds.mimacstudy.smartnplayer.LoginActivity;
import com.ds.mimacstudy.smartnplayer.R;

import common.AppConfig;
import common.AppConstants;

/**
 * The app's push notifications: a tap starts the app at its login with the push's push_ext, which
 * the main screen then opens (fcm.PushPendingActivity).
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "push";
    /**
     * Incremented once per notification, so each notification gets its own id and PendingIntent
     * request code. Distinct request codes keep the PendingIntents apart, so FLAG_UPDATE_CURRENT
     * does not overwrite an earlier notification's push_ext. The counter starts again at 0 in a
     * new process.
     */
    private static int lastId = 0;

    /**
     * A test notification (the main screen's debug button) that opens the member's messages.
     */
    public static void dummyNoti(Context context) {
        notify(context, context.getString(R.string.app_name), context.getString(R.string.push_test_message),
                AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_MSG);
    }

    private static void notify(Context context, String title, String message, String pushExt) {
        // Channels exist from API 26 on. Creating a channel whose id already exists does not make
        // a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("push_ext", pushExt);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP brings an
        // existing LoginActivity to the top instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int id = ++lastId;
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_noti)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pending);
        try {
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (SecurityException e) {
            // no POST_NOTIFICATIONS permission: nothing is shown
        }
    }
}
