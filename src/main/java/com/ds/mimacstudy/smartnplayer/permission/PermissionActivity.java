/*
 * request() stores the listener in a static map under a fresh number and starts this activity with
 * the permissions and that number as extras. onCreate asks the system once.
 * onRequestPermissionsResult gathers the denied permissions, takes the listener out of the map,
 * finishes the activity and then calls the listener. Because the map is static, the listener waits
 * outside any activity instance.
 */
package com.ds.mimacstudy.smartnplayer.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

import permission.PermissionListener;

/**
 * An invisible activity that shows the system's permission question for MiMacPermission and hands
 * the answer to the waiting PermissionListener, then closes. Listeners wait here, by request
 * number, while the question is shown.
 */
public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_REQUEST_ID = "requestId";

    /**
     * One code is enough because each instance asks a single question; the request number travels
     * in the intent, not in this code.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Shared by all instances and guarded by synchronizing on itself. An entry is removed when its
     * answer is delivered.
     */
    private static final SparseArray<PermissionListener> listeners = new SparseArray<>();
    /**
     * Incremented under the same lock, so concurrent requests get distinct numbers starting at 1.
     * 0 is what a missing extra reads as and never names a stored listener.
     */
    private static int lastRequestId = 0;

    static void request(Context context, ArrayList<String> permissions, PermissionListener listener) {
        int requestId;
        synchronized (listeners) {
            requestId = ++lastRequestId;
            listeners.put(requestId, listener);
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_REQUEST_ID, requestId);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity, such as a service or
            // the application, needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the question is still open; it is not asked twice.
        if (savedInstanceState == null) {
            ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching result counts as denied. Permissions [A, B] with
            // results [GRANTED] leave B denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty answer (the question was dismissed) grants nothing.
        if (permissions.length == 0) {
            denied.addAll(getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS));
        }
        PermissionListener listener;
        // When the extra is missing, the default 0 matches no entry and listener stays null.
        int requestId = getIntent().getIntExtra(EXTRA_REQUEST_ID, 0);
        synchronized (listeners) {
            listener = listeners.get(requestId);
            // Taken out as it is read, so the map does not hold the listener afterwards and a
            // second answer for the same number finds nothing.
            listeners.remove(requestId);
        }
        finish();
        // Closes the invisible activity with no transition animation.
        overridePendingTransition(0, 0);
        // Null when no listener was set or its entry is already gone. The answer is then dropped.
        if (listener != null) {
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(denied);
            }
        }
    }
}
