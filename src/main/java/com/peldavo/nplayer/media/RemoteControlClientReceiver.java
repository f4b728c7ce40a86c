/*
 * Turns media-button broadcasts into start commands for MediaPlayerService, each carried as an
 * Intent action and started as a foreground service. Most keys act on release, while play/pause
 * and headset hook record press and release times in static fields. On devices where
 * Util.is_gtv_device_type_tv is true, this lets a long press map to backward and a quick second
 * press map to forward. A direct ACTION_REMOTE_PLAYPAUSE broadcast is forwarded to the service as
 * is.
 */
package com.peldavo.nplayer.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.peldavo.nplayer.utils.Util;

public class RemoteControlClientReceiver extends BroadcastReceiver {

    private static int count = 0;
    /**
     * Times from SystemClock.uptimeMillis, kept static so they persist between onReceive calls
     * whatever receiver instance handles them.
     */
    private static long mHeadsetDownTime = 0;
    private static long mHeadsetUpTime = 0;

    @Override
    public void onReceive(Context context, Intent paramIntent) {

        String action = paramIntent.getAction();

        KeyEvent event = paramIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if ((event != null) && (action.equalsIgnoreCase(Intent.ACTION_MEDIA_BUTTON))) {
            Log.i(getClass().getSimpleName(), "onReceive : "+event.getKeyCode());

                // Play/pause and hook keys pass in both directions. Other keys continue only on
                // ACTION_UP, where their cases below act.
                if(event.getKeyCode() != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE &&
                        event.getKeyCode() != KeyEvent.KEYCODE_HEADSETHOOK &&
                        event.getAction() != KeyEvent.ACTION_UP)
                    return;

                // Stays null for key presses and unhandled keys, in which case no service command
                // is started.
                Intent i = null;
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:{
                        long now = SystemClock.uptimeMillis();
                        switch (event.getAction()) {
                            case KeyEvent.ACTION_DOWN:
                                // Only the first DOWN records a time, so auto-repeat events while
                                // the key is held don't move the start of the press.
                                if (event.getRepeatCount() <= 0) {
                                    mHeadsetDownTime = now;
                                }
                                break;
                            case KeyEvent.ACTION_UP:
                                if(Util.is_gtv_device_type_tv(context) == true){    //GTV 의 진행률 조작을 버튼 입력으로 대체한다.
                                    // A hold of at least a second means backward: down at 10000
                                    // and up at 11200 gives 1200.
                                    if(now - mHeadsetDownTime >= 1000){
                                        i = new Intent(MediaPlayerService.ACTION_REMOTE_BACKWARD, null, context, MediaPlayerService.class);
                                        break;
                                    } else if(now - mHeadsetUpTime <= 500){
                                        i = new Intent(MediaPlayerService.ACTION_REMOTE_FORWARD, null, context, MediaPlayerService.class);
                                        break;
                                    }
                                }
                                i = new Intent(MediaPlayerService.ACTION_REMOTE_PLAYPAUSE, null, context, MediaPlayerService.class);
                                // Only a plain play/pause release updates this, so a backward or
                                // forward release doesn't count as the previous release for the
                                // next press.
                                mHeadsetUpTime = now;
                                break;
                        }
                        break;
                    }
                    // Starts the service and returns at once, so this key skips the abortBroadcast
                    // step below.
                    case KeyEvent.KEYCODE_MEDIA_PLAY:{
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            Intent intent = new Intent(MediaPlayerService.ACTION_REMOTE_PLAY, null, context, MediaPlayerService.class);
                            ContextCompat.startForegroundService(context, intent);
                        }
                        return;
                    }

                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        if (event.getAction() == KeyEvent.ACTION_UP)
                            i = new Intent(MediaPlayerService.ACTION_REMOTE_PAUSE, null, context, MediaPlayerService.class);
                        break;

                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        if (event.getAction() == KeyEvent.ACTION_UP)
                            i = new Intent(MediaPlayerService.ACTION_REMOTE_STOP, null, context, MediaPlayerService.class);
                        break;

                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        if(event.getAction() == KeyEvent.ACTION_UP)
                            i = new Intent(MediaPlayerService.ACTION_REMOTE_FORWARD, null, context, MediaPlayerService.class);
                        break;

                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        if(event.getAction() == KeyEvent.ACTION_UP)
                            i = new Intent(MediaPlayerService.ACTION_REMOTE_BACKWARD, null, context, MediaPlayerService.class);
                        break;

                    default:
                        break;
                }

                // Stops an ordered broadcast from reaching further receivers; this runs for any
                // media button event that gets this far, including presses and unhandled keys.
                if(isOrderedBroadcast())
                    abortBroadcast();

                if(i != null)
                    ContextCompat.startForegroundService(context, i);
        } else if (action.equals(MediaPlayerService.ACTION_REMOTE_PLAYPAUSE)) {
            Intent intent = new Intent(context, MediaPlayerService.class);
            intent.setAction(MediaPlayerService.ACTION_REMOTE_PLAYPAUSE);
            ContextCompat.startForegroundService(context, intent);
        }
    }
}
