/*
 * Stops a component of this app by its class. A service is stopped through stopService. For an
 * activity, every app task whose root is that class is finished and removed, except the caller's
 * own task when the caller is an activity.
 */
package window;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Closing the app's own windows.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * Closes every running instance of a component of this app: a service is stopped, and the
     * tasks that an activity of that class started are finished and removed, except the caller's.
     */
    public static void closeAll(Context context, Class<?> component) {
        // Any Service subclass takes this branch and returns, so the task scan never runs for
        // services.
        if (Service.class.isAssignableFrom(component)) {
            context.stopService(new Intent(context, component));
            return;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the context is not an activity there is no own task to spare, and -1 is compared
        // instead.
        int ownTask = context instanceof Activity ? ((Activity) context).getTaskId() : -1;
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            ComponentName base = info.baseIntent.getComponent();
            // Only the task's root activity is matched, by full class name; a task whose base
            // intent names no explicit component is skipped, as is one where the class sits above
            // the root.
            if (info.persistentId != ownTask && base != null && component.getName().equals(base.getClassName())) {
                task.finishAndRemoveTask();
            }
        }
    }
}
