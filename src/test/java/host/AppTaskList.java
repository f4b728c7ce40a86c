/*
 * Replaces ActivityManager.getRunningTasks in tests with a one-entry list built from the app's own
 * launcher component, whatever maxNum asks for.
 */
package host;

import android.app.ActivityManager;

import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Host stand-in for the running-task list (registered in robolectric.properties): as Android gives
 * it to an app since API 21, only the app's own task, started from its launcher activity.
 */
@Implements(ActivityManager.class)
public class AppTaskList extends ShadowActivityManager {

    @Override
    @Implementation
    protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A launcher activity must be declared in the manifest. Without one,
        // getLaunchIntentForPackage returns null and this line throws.
        task.baseActivity = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app).getComponent();
        // Base and top are the same component, as in a task that holds one activity.
        task.topActivity = task.baseActivity;
        task.numActivities = 1;
        return Collections.singletonList(task);
    }
}
