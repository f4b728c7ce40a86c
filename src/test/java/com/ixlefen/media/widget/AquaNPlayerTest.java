package com.ixlefen.media.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.PlaybackParams;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ds.mimacstudy.smartnplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The AquaN video view and controller joined as a player activity joins them, playing a local file
 * on Robolectric's media player. The native player library is not here: the natives that
 * AquaNVideoView.initMediaPlayer still calls (NewinMediaPlayer's codec and renderer settings,
 * HttpServer.stop) are instrumented by Robolectric, which makes them return nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.peldavo.nplayer.media.NewinMediaPlayer", "com.peldavo.nplayer.net.HttpServer"},
        shadows = AquaNPlayerTest.ShadowMediaPlayerWithParams.class)
public class AquaNPlayerTest {

    /** Robolectric's media player has no playback parameters, which AndroidMediaPlayer sets. */
    @Implements(android.media.MediaPlayer.class)
    public static class ShadowMediaPlayerWithParams extends ShadowMediaPlayer {
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    private AquaNVideoView videoView;
    private AquaNMediaController controller;
    private String path;

    @Before
    public void openLecture() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File file = new File(activity.getFilesDir(), "lecture.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        path = file.getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(120_000, 0));

        videoView = new AquaNVideoView(activity, true);
        controller = new AquaNMediaController(activity);
        videoView.setMediaController(controller);
        activity.setContentView(videoView);
        videoView.setOnPreparedListener(mp -> mp.start());

        videoView.setVideoPath(path, true);
        idle(Duration.ZERO);
    }

    private static void idle(Duration time) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        // the controller's clock ticks on a java.util.Timer every 100 ms and posts to the main thread
        Thread.sleep(250);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown(int id) {
        return ((TextView) controller.findViewById(id)).getText().toString();
    }

    @Test
    public void localFilePlaysPausesAndSeeksWhileTheControllerShowsThePosition() throws Exception {
        assertTrue(videoView.isPlaying());
        assertEquals("02:00", shown(R.id.AQUAN_TAG_TEXT_TOTAL_TIME));

        idle(Duration.ofSeconds(5));
        assertEquals(5_000, videoView.getCurrentPosition(), 100);
        assertEquals("00:05", shown(R.id.AQUAN_TAG_TEXT_CUR_TIME));

        videoView.pause();
        idle(Duration.ofSeconds(3));
        assertFalse(videoView.isPlaying());
        assertEquals(5_000, videoView.getCurrentPosition(), 100);

        controller.findViewById(R.id.AQUAN_TAG_BTN_FORWARD).performClick();
        videoView.start();
        idle(Duration.ofSeconds(1));
        assertEquals(16_000, videoView.getCurrentPosition(), 200);
        assertEquals("00:16", shown(R.id.AQUAN_TAG_TEXT_CUR_TIME));
    }

    @Test
    public void playbackStaysInsideTheABRepeatRangeSetOnTheController() throws Exception {
        controller.setRepeatMode(AquaNMediaController.REPEAT_MODE_OPEN, 30_000, 45_000);
        assertTrue(videoView.isABRepeatMode());
        assertEquals(30_000, videoView.getABRepeatStartPosition(), 0);
        assertEquals(45_000, videoView.getABRepeatEndPosition(), 0);

        videoView.pause();
        videoView.seekTo(10_000);
        idle(Duration.ZERO);
        assertEquals(30_000, videoView.getCurrentPosition(), 100);

        videoView.seekTo(50_000);
        idle(Duration.ZERO);
        assertEquals(45_000, videoView.getCurrentPosition(), 100);

        // playing past B goes back to A
        videoView.start();
        idle(Duration.ofMillis(500));
        assertEquals(30_000, videoView.getCurrentPosition(), 500);
    }
}
