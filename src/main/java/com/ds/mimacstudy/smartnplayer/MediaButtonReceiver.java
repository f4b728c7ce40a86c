/*
 * Forwards media button broadcasts to a single static listener that the front screen swaps in and
 * out. The field is copied into a local once, so clearing it between the null check and the call
 * cannot cause a call on null. Intents with any other action are ignored.
 */
package com.ds.mimacstudy.smartnplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the media buttons (headset hook, play/pause, next, previous) that AudioManager routes
 * to this app, and hands each press to the player that is in front: the player sets its listener
 * in onResume and clears it in onPause. Presses while no player listens are dropped.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    public interface MediaButtonListener {
        void onMediaButtonTabbed(Intent intent);
    }

    private static MediaButtonListener headsetEventListener;

    public static void setHeadsetEventListener(MediaButtonListener listener) {
        headsetEventListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaButtonListener listener = headsetEventListener;
        if (listener != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            listener.onMediaButtonTabbed(intent);
        }
    }
}
