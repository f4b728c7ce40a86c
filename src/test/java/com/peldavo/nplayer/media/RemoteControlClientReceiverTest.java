/*
 * Sends media-button intents straight to RemoteControlClientReceiver.onReceive and reads the
 * action of the service start it makes, if any. press() takes the next started service on every
 * call, so each call sees only what its own key event started, and a press that starts nothing
 * gives null.
 */
package com.peldavo.nplayer.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Media buttons (a headset's, a remote's) turned into the player service's remote actions.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlClientReceiverTest {

    private static String press(int keyCode, int action) {
        Application app = ApplicationProvider.getApplicationContext();
        new RemoteControlClientReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getAction();
    }

    @Test
    public void buttonsBecomeTheServicesRemoteActionsWhenReleased() {
        // Key down starts nothing and only the release is acted on, so one physical press gives
        // exactly one action.
        assertNull(press(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN));
        assertEquals(MediaPlayerService.ACTION_REMOTE_FORWARD, press(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_UP));
        assertEquals(MediaPlayerService.ACTION_REMOTE_BACKWARD, press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.ACTION_UP));
        // The headset hook works the same way, and its release toggles between play and pause.
        assertNull(press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN));
        assertEquals(MediaPlayerService.ACTION_REMOTE_PLAYPAUSE, press(KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP));
        // Play maps to the plain play action, not to the toggle.
        assertEquals(MediaPlayerService.ACTION_REMOTE_PLAY, press(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.ACTION_UP));
    }
}
