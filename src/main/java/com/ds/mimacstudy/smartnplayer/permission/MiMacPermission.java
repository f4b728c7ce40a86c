/*
 * Fluent builder for a permission check. check() collects the permissions not yet granted, then
 * either answers at once or passes the missing ones and the listener to
 * PermissionActivity.request.
 */
package com.ds.mimacstudy.smartnplayer.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import permission.PermissionListener;

import java.util.ArrayList;

/**
 * Asks for runtime permissions from any context, with the answer going to a PermissionListener
 * instead of the calling activity:
 * {@code new MiMacPermission(context).setPermissionListener(l).setPermissions(p).check()}.
 * When every permission is already granted, check() calls onPermissionGranted at once; otherwise
 * PermissionActivity asks the user for the missing ones and reports granted, or the denied ones.
 */
public class MiMacPermission {

    private final Context context;
    private PermissionListener permissionListener;
    /**
     * Starts empty, so check() without setPermissions reports granted at once.
     */
    private String[] permissions = new String[0];

    public MiMacPermission(Context context) {
        this.context = context;
    }

    public MiMacPermission setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
        return this;
    }

    public MiMacPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // A null listener makes the all-granted case do nothing. When permissions are missing,
            // the request still goes out with the null listener.
            if (permissionListener != null) {
                permissionListener.onPermissionGranted();
            }
            return;
        }
        // Only the missing permissions are asked for. With camera already granted, a check of
        // camera and storage asks for storage alone.
        PermissionActivity.request(context, missing, permissionListener);
    }
}
