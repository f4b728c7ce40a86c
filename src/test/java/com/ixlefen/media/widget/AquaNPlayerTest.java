/*
 * Plays a two-minute WAV from the activity's files folder through AquaNVideoView with an
 * AquaNMediaController attached, and checks the playback state, the position and the controller's
 * time texts. Time moves in two ways. idle advances the main looper's clock, which drives the
 * media player, and a real sleep lets the controller's Timer post its updates, which a second idle
 * then runs. The second test sets an A-B range on the controller and checks that seeks and
 * playback on the view stay inside it.
 */
package com.ixlefen.media.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import server.LectureServer;

/**
 * The AquaN video view and controller joined as a player activity joins them, playing a local file
 * (a two-minute WAV) on the host setup's media player (README: "Host setup").
 */
@RunWith(RobolectricTestRunner.class)
public class AquaNPlayerTest {

    private AquaNVideoView videoView;
    private AquaNMediaController controller;
    private String path;

    @Before
    public void openLecture() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File file = new File(activity.getFilesDir(), "lecture.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // These are the bytes of a 120 s WAV, which the controller shows as a total time of
            // 02:00.
            out.write(LectureServer.wav(120));
        }
        path = file.getPath();

        videoView = new AquaNVideoView(activity, true);
        controller = new AquaNMediaController(activity);
        videoView.setMediaController(controller);
        activity.setContentView(videoView);
        // Playback starts from the prepared callback, so it begins once idle lets preparation
        // finish, and each test opens with the lecture already playing.
        videoView.setOnPreparedListener(mp -> mp.start());

        videoView.setVideoPath(path, true);
        idle(Duration.ZERO);
    }

    private static void idle(Duration time) throws InterruptedException {
        // The clock is advanced first, so the media position has moved before the controller
        // refreshes its texts.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        // the controller's clock ticks on a java.util.Timer every 100 ms and posts to the main thread
        Thread.sleep(250);
        // Runs the updates the timer posted during the sleep, without moving the clock any
        // further.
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
        // Five seconds of play from position 0; the tolerance allows for the size of the clock
        // steps.
        assertEquals(5_000, videoView.getCurrentPosition(), 100);
        assertEquals("00:05", shown(R.id.AQUAN_TAG_TEXT_CUR_TIME));

        videoView.pause();
        idle(Duration.ofSeconds(3));
        assertFalse(videoView.isPlaying());
        // After 3 s paused, the position is still 5 s.
        assertEquals(5_000, videoView.getCurrentPosition(), 100);

        // Forward jumps ahead while playback is paused. 5 s plus the jump plus 1 s of play gives
        // about 16 s, so the jump is 10 s.
        controller.findViewById(R.id.AQUAN_TAG_BTN_FORWARD).performClick();
        videoView.start();
        idle(Duration.ofSeconds(1));
        assertEquals(16_000, videoView.getCurrentPosition(), 200);
        assertEquals("00:16", shown(R.id.AQUAN_TAG_TEXT_CUR_TIME));
    }

    @Test
    public void playbackStaysInsideTheABRepeatRangeSetOnTheController() throws Exception {
        // The range is given only to the controller and is read back from the view, which shows
        // that the controller passes it on.
        controller.setRepeatMode(AquaNMediaController.REPEAT_MODE_OPEN, 30_000, 45_000);
        assertTrue(videoView.isABRepeatMode());
        assertEquals(30_000, videoView.getABRepeatStartPosition(), 0);
        assertEquals(45_000, videoView.getABRepeatEndPosition(), 0);

        videoView.pause();
        // A seek before A lands on A: a seek to 10 s ends at 30 s.
        videoView.seekTo(10_000);
        idle(Duration.ZERO);
        assertEquals(30_000, videoView.getCurrentPosition(), 100);

        // A seek after B lands on B: a seek to 50 s ends at 45 s.
        videoView.seekTo(50_000);
        idle(Duration.ZERO);
        assertEquals(45_000, videoView.getCurrentPosition(), 100);

        // playing past B goes back to A
        videoView.start();
        // Playback starts at 45 s, so half a second of play crosses B and returns to A. The 500 ms
        // tolerance covers the time played after the jump.
        idle(Duration.ofMillis(500));
        assertEquals(30_000, videoView.getCurrentPosition(), 500);
    }
}
