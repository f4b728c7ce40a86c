package com.peldavo.nplayer.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.mimacstudy.smartnplayer.R;
import com.ixlefen.media.widget.AquaNPlayerTest;
import com.peldavo.nplayer.media.widget.MediaControllerV2;
import com.peldavo.nplayer.media.widget.NPlayerVideoViewV2;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The background player service playing a play list on Robolectric's media player: the first item
 * starts once prepared, and at its end the next one follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AquaNPlayerTest.ShadowMediaPlayerWithParams.class)
public class MediaPlayerServiceTest {

    /** The service is abstract: an app gives it the activity that its notification opens. */
    public static class PlayerService extends MediaPlayerService {
        @Override
        public PendingIntent getPlayerPendingIntent() {
            return PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        }
    }

    private static MediaPlayerItem lecture(File dir, String name, int durationMs) {
        String path = new File(dir, name).getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return new MediaPlayerItem(path, name);
    }

    @Test
    public void playListPlaysItsItemsOneAfterAnother() {
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        MediaPlayerPlayList list = new MediaPlayerPlayList();
        MediaPlayerItem first = lecture(service.getFilesDir(), "one.mp3", 10_000);
        MediaPlayerItem second = lecture(service.getFilesDir(), "two.mp3", 20_000);
        list.addItem(first);
        list.addItem(second);

        service.setMediaPlayerPlayList(list, null, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(service.isPlaying());
        assertSame(first, list.getCurrentItem());
        assertEquals(4_000, service.getCurrentPosition(), 100);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(service.isPlaying());
        assertSame(second, list.getCurrentItem());
        assertEquals(20_000, service.getDuration(), 0);
    }

    @Test
    public void videoViewAndControllerFollowTheServiceAndSkipToTheNextItem() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NPlayerVideoViewV2 view = new NPlayerVideoViewV2(activity);
        MediaControllerV2 controller = new MediaControllerV2(activity);
        view.setMediaController(controller);
        activity.setContentView(view);
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        service.setVideoView(view);
        MediaPlayerPlayList list = new MediaPlayerPlayList();
        list.addItem(lecture(service.getFilesDir(), "one.mp3", 10_000));
        MediaPlayerItem second = lecture(service.getFilesDir(), "two.mp3", 20_000);
        list.addItem(second);

        service.setMediaPlayerPlayList(list, null, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(view.isPlaying());

        controller.findViewById(R.id.btn_next_file).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(second, list.getCurrentItem());
        assertTrue(view.isPlaying());
        assertEquals(20_000, view.getDuration(), 0);
    }
}
