/*
 * Checks MiMacPermission when it is given the application context. When every requested permission
 * is already granted, the listener hears "granted" at once and no activity starts. Otherwise only
 * the missing permissions go to PermissionActivity in an intent extra. The result that activity
 * receives is passed to the listener, and then the activity finishes.
 */
package com.ds.mimacstudy.smartnplayer.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import permission.PermissionListener;

/**
 * MiMacPermission as the screens use it, with the application context: a granted permission is
 * reported at once; a missing one is asked for by PermissionActivity, whose answer reaches the
 * listener.
 */
@RunWith(RobolectricTestRunner.class)
public class MiMacPermissionTest {

    /**
     * Records each listener call in order, so a test can check both what was reported and how many
     * times.
     */
    private final List<String> answers = new ArrayList<>();

    private final PermissionListener listener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            answers.add("granted");
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            answers.add("denied " + deniedPermissions);
        }
    };

    @Test
    public void grantedPermissionsAreReportedWithoutAsking() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        // The listener is set before check(), which reports through it straight away.
        new MiMacPermission(app).setPermissionListener(listener)
                .setPermissions(new String[]{Manifest.permission.CAMERA}).check();

        assertEquals(List.of("granted"), answers);
        // No activity is started when nothing is missing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void missingPermissionsAreAskedForAndTheAnswerReachesTheListener() {
        Application app = ApplicationProvider.getApplicationContext();
        // CAMERA is granted and WRITE_EXTERNAL_STORAGE is not, so only the second must be asked
        // for.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        new MiMacPermission(app).setPermissionListener(listener).setPermissions(asked).check();
        // check() only starts the request; nothing reaches the listener until the result comes
        // back.
        assertTrue(answers.isEmpty());

        // The started intent carries only the missing permission, not the whole array passed to
        // setPermissions.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                request.getStringArrayListExtra(PermissionActivity.EXTRA_PERMISSIONS));
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // The result is delivered directly with request code 1 and a denial for the one permission
        // asked.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        // The denied list reaches the listener as a single answer, and the activity then finishes.
        assertEquals(List.of("denied [" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "]"), answers);
        assertTrue(activity.isFinishing());
    }
}
