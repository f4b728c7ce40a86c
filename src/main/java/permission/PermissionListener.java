/*
 * Receives either a single call for all permissions granted, or the list of permissions that were
 * denied.
 */
package permission;

import java.util.ArrayList;

/**
 * Hears the outcome of MiMacPermission.check(): every permission granted, or the ones that were
 * not.
 */
public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
