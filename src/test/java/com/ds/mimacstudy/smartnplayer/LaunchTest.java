/*
 * Checks under Robolectric that the application object is a MiMacStudyApp and that launching the
 * app lands on LoginActivity with both the id and password fields visible.
 */
package com.ds.mimacstudy.smartnplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOfTheManifestShowsTheLoginScreen() {
        assertTrue(ApplicationProvider.getApplicationContext() instanceof MiMacStudyApp);

        // The test relies on StartApp.launch returning the launched activity itself, so its class
        // and views can be read directly.
        Activity activity = StartApp.launch();

        assertEquals(LoginActivity.class, activity.getClass());
        assertTrue(activity.findViewById(R.id.login_id).isShown());
        assertTrue(activity.findViewById(R.id.password).isShown());
    }
}
