/*
 * A started service that builds a floating player in onCreate, loads the lecture in onStartCommand
 * and tears everything down in onDestroy. onCreate sizes and adds the overlay and then joins the
 * bus. If the view or the overlay cannot be created, it stops itself with window left null, and
 * onStartCommand checks for that first. handBack is the single exit that writes position and
 * duration, sends 1000 and calls stopSelf. The close button sends 3000 and calls stopSelf
 * directly. onDestroy unregisters, stops playback and removes the overlay.
 */
package com.ds.mimacstudy.smartnplayer.cdn.popup;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.ixlefen.media.widget.AquaNVideoView;

import java.util.List;

import logging.Logger;
import player.PlayerUtils;

/**
 * Plays the lecture in a small window over other apps (needs the overlay permission). It starts
 * from the state that the player left in the player settings ("url", "position" in ms and the
 * subtitles "subtitleURL_0".."subtitleURL_(count-1)"). Dragging moves the window; a tap hands the
 * lecture back to the player: the position and duration are stored under the same keys, message
 * 1000 goes on the PlayerEventBus and the player's task comes to the front. The player coming back
 * by itself (message 2000) hands it back the same way, and so does the end of the lecture (its
 * position is then its duration). The close button ends it with message 3000.
 */
public class PopupVideoWindow extends Service implements PlayerEventBus.PlayerEventListener {

    private WindowManager windowManager;
    /**
     * Null until the overlay is added and again after it is removed. onStartCommand and onDestroy
     * use null to detect a failed or finished window.
     */
    private FrameLayout window;
    private PopupVideoView videoView;
    /**
     * Shared with DragListener, which moves the window by changing x and y here and re-applying
     * these params.
     */
    private WindowManager.LayoutParams params;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        try {
            // If the player view cannot be built, the service stops before the window exists, so
            // window stays null and onStartCommand returns at once.
            videoView = new PopupVideoView(this);
        } catch (Exception e) {
            Logger.e("PopupVideoWindow", e);
            stopSelf();
            return;
        }
        window = new FrameLayout(this);
        window.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ImageButton close = new ImageButton(this);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setBackgroundColor(0x80000000);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent before stopSelf, while this service is still registered. onNotify ignores
                // it because only 2000 is acted on.
                PlayerEventBus.getInstance().sendMessage(PopupVideoWindow.this, 3000, null);
                stopSelf();
            }
        });
        // Added after the video view so the button draws above it, in the top end corner.
        window.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        window.setOnTouchListener(new DragListener());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Uses the shorter screen side, so the size is the same in portrait and landscape. For
        // example, 1080x1920 gives 1080*3/5 = 648 wide and 648*9/16 = 364 high, with integer
        // division dropping the half.
        int width = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 5;
        // From API 26 an overlay must use TYPE_APPLICATION_OVERLAY; older versions take
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params = new WindowManager.LayoutParams(width, width * 9 / 16, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With TOP|START gravity, params.x and params.y are offsets from the top-left corner,
        // which is what DragListener adds the finger offsets to.
        params.gravity = Gravity.TOP | Gravity.START;
        try {
            windowManager.addView(window, params);
        } catch (RuntimeException e) {
            // no overlay permission
            Logger.e("PopupVideoWindow addView", e);
            // Clearing window keeps onStartCommand from loading and onDestroy from removing a view
            // that was never added.
            window = null;
            stopSelf();
            return;
        }
        // Registered only once the overlay is shown, so a failed start never receives message
        // 2000.
        PlayerEventBus.getInstance().addListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null window means onCreate failed and has already called stopSelf.
        if (window == null) {
            return START_NOT_STICKY;
        }
        String url = PlayerUtils.getStringForKey(this, "url", null);
        // Declared final so the prepared callback can read it. A value of 0 plays from the start.
        final int position = PlayerUtils.getIntegerForKey(this, "position", 0);
        if (url == null || url.length() == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Subtitles are read by index from 0 to count-1; count 2 reads subtitleURL_0 and
        // subtitleURL_1. A count of 0 skips the loop, and empty entries are not added.
        int count = PlayerUtils.getIntegerForKey(this, "subtitleURL_count", 0);
        for (int i = 0; i < count; i++) {
            String subtitle = PlayerUtils.getStringForKey(this, String.format("subtitleURL_%d", i), "");
            if (subtitle != null && subtitle.length() > 0) {
                videoView.addSubtitleSource(subtitle, com.peldavo.nplayer.media.MediaPlayer.getSubtitleMimeType(subtitle));
            }
        }
        videoView.setOnPreparedListener(new AquaNVideoView.OnPreparedListener() {
            @Override
            public void onPrepared(AquaNVideoView player) {
                // Only a positive stored position seeks. The seek waits until the player is
                // prepared, and playback starts either way.
                if (position > 0) {
                    player.seekTo(position);
                }
                player.start();
            }
        });
        videoView.setOnCompletionListener(new AquaNVideoView.OnCompletionListener() {
            @Override
            public void onCompletion(AquaNVideoView player) {
                // At the end, the stored position becomes the duration. Passing false leaves the
                // task order unchanged.
                handBack(player.getDuration(), false);
            }
        });
        try {
            videoView.setVideoPath(url, true);
        } catch (Exception e) {
            Logger.e("PopupVideoWindow setVideoPath", e);
            // A failed load stops the service, but the method still falls through to return
            // START_NOT_STICKY.
            stopSelf();
        }
        // START_NOT_STICKY: the system does not restart the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onNotify(Object sender, int messageID, PlayerEventBus.PlayerEvent event) {
        // This service's own messages (1000, 3000) also come back to it, so the sender check and
        // the id keep it from handing back twice.
        if (sender != this && messageID == 2000) {
            handBack(videoView.getCurrentPosition(), false);
        }
    }

    /** Leaves the state for the player, tells it with message 1000 and closes the window. */
    private void handBack(double position, boolean toFront) {
        // The casts truncate, so 61234.9 ms is stored as 61234.
        PlayerUtils.setIntegerForKey(this, "position", (int) position);
        PlayerUtils.setIntegerForKey(this, "duration", (int) videoView.getDuration());
        videoView.stopPlayback();
        // The keys are written before 1000 goes out because delivery is synchronous, so a listener
        // may read them during the call.
        PlayerEventBus.getInstance().sendMessage(this, 1000, null);
        // Only a tap passes true. AppTask.moveToFront needs API 23, and the first of the app's
        // tasks is brought forward.
        if (toFront && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<ActivityManager.AppTask> tasks = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getAppTasks();
            if (!tasks.isEmpty()) {
                tasks.get(0).moveToFront();
            }
        }
        // stopSelf leads to onDestroy, which removes the window and unregisters from the bus.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Also runs when onCreate failed before registering; removing an absent listener changes
        // nothing.
        PlayerEventBus.getInstance().removeListener(this);
        // videoView is null when building it threw in onCreate.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        if (window != null) {
            windowManager.removeView(window);
            window = null;
        }
        super.onDestroy();
    }

    /** Moves the window with the finger; a touch that does not move is a tap. */
    private class DragListener implements View.OnTouchListener {
        /**
         * Raw screen coordinates are used because the window moves under the finger, which would
         * shift coordinates relative to the view.
         */
        private float downX;
        private float downY;
        /**
         * The window position at ACTION_DOWN. Each move sets the position to this plus the total
         * finger offset, rather than adding up small steps.
         */
        private int startX;
        private int startY;
        /**
         * Set once the finger passes the touch slop and kept until the next ACTION_DOWN, so a drag
         * stays a drag even if the finger returns near its start.
         */
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // With a slop of 24 px, a 10 px offset neither moves the window nor stops the
                    // touch counting as a tap. A 30 px offset sets moved and places the window 30
                    // px from its start.
                    int slop = ViewConfiguration.get(PopupVideoWindow.this).getScaledTouchSlop();
                    if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                        moved = true;
                        params.x = startX + (int) dx;
                        params.y = startY + (int) dy;
                        windowManager.updateViewLayout(window, params);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        // A tap hands back and brings the player's task to the front.
                        handBack(videoView.getCurrentPosition(), true);
                    }
                    return true;
                default:
                    // Other actions, such as a cancel, are not consumed and never count as a tap.
                    return false;
            }
        }
    }
}
