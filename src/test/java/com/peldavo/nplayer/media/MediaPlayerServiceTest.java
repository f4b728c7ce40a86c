/*
 * Drives a concrete subclass of MediaPlayerService with play lists of generated WAV files. The
 * first test advances the main looper's clock and checks that the first item plays with audio
 * focus requested, and that when its 10 s are over the service moves on to the second item. The
 * second test attaches an NPlayerVideoViewV2 with a MediaControllerV2 to the service and checks
 * that the controller's next button moves both the list and the view to the next item.
 */
package com.peldavo.nplayer.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.mimacstudy.smartnplayer.R;
import com.peldavo.nplayer.media.widget.MediaControllerV2;
import com.peldavo.nplayer.media.widget.NPlayerVideoViewV2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LectureServer;

/**
 * The background player service playing a play list (WAV files) on the host setup's media player: the first item
 * starts once prepared, and at its end the next one follows.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {

    /** The service is abstract: an app gives it the activity that its notification opens. */
    public static class PlayerService extends MediaPlayerService {
        @Override
        public PendingIntent getPlayerPendingIntent() {
            // An empty intent is enough for the test. Android requires newer PendingIntents to
            // state their mutability, so FLAG_IMMUTABLE is passed.
            return PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        }
    }

    /**
     * Writes a WAV of the given length under dir and wraps its path in an item named after the
     * file.
     */
    private static MediaPlayerItem lecture(File dir, String name, int seconds) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), LectureServer.wav(seconds));
        return new MediaPlayerItem(file.getPath(), name);
    }

    @Test
    public void playListPlaysItsItemsOneAfterAnother() throws IOException {
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        MediaPlayerPlayList list = new MediaPlayerPlayList();
        MediaPlayerItem first = lecture(service.getFilesDir(), "one.wav", 10);
        MediaPlayerItem second = lecture(service.getFilesDir(), "two.wav", 20);
        list.addItem(first);
        list.addItem(second);

        service.setMediaPlayerPlayList(list, null, true);
        // After 4 s of looper time, the first item is playing at about 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(service.isPlaying());
        // Playing has led to an audio focus request through AudioManager.
        assertNotNull(shadowOf(service.getSystemService(AudioManager.class)).getLastAudioFocusRequest());
        assertSame(first, list.getCurrentItem());
        assertEquals(4_000, service.getCurrentPosition(), 100);

        // Eight more seconds reach 12 s, past the 10 s end of the first item, so the second item
        // is current and playing. Its 20 s duration shows that the player has taken the second
        // file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(service.isPlaying());
        assertSame(second, list.getCurrentItem());
        assertEquals(20_000, service.getDuration(), 0);
    }

    @Test
    public void videoViewAndControllerFollowTheServiceAndSkipToTheNextItem() throws IOException {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NPlayerVideoViewV2 view = new NPlayerVideoViewV2(activity);
        MediaControllerV2 controller = new MediaControllerV2(activity);
        view.setMediaController(controller);
        activity.setContentView(view);
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        // The service gets the view before the list, so the view's isPlaying below reports the
        // service's playback.
        service.setVideoView(view);
        MediaPlayerPlayList list = new MediaPlayerPlayList();
        list.addItem(lecture(service.getFilesDir(), "one.wav", 10));
        MediaPlayerItem second = lecture(service.getFilesDir(), "two.wav", 20);
        list.addItem(second);

        service.setMediaPlayerPlayList(list, null, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(view.isPlaying());

        // The skip comes 2 s in, well before the first item's 10 s end, so the change of item
        // comes from the button and not from the item ending.
        controller.findViewById(R.id.btn_next_file).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(second, list.getCurrentItem());
        assertTrue(view.isPlaying());
        // A duration of 20 s shows that the view now holds two.wav.
        assertEquals(20_000, view.getDuration(), 0);
    }
}
