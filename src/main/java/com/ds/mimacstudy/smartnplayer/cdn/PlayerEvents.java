/*
 * Defines only a listener type. PlayerFragment looks for it on its host activity and calls it
 * after a change made from the player itself, such as the rate panel, the skip or audio dialog, or
 * a scaling change.
 */
package com.ds.mimacstudy.smartnplayer.cdn;

/**
 * Events of the lecture player (PlayerFragment) to the activity that hosts it, so that the
 * activity's settings panel shows what was changed in the player itself.
 */
public class PlayerEvents {

    public interface PlayerEventListener {
        /** AquaNVideoView's scaling mode: 1 fit, 2 fit with cropping, 3 fill. */
        void onScreenChanged(int screenType);

        void onRateChanged(double rate);

        /** Seconds that the forward and backward buttons seek. */
        void onSkipChanged(int seconds);

        /** Milliseconds of audio delay. */
        void onAudioChanged(double delay);

        /** AppConfig's decoder type: 0 hardware, 1 software. */
        void onDecoderChanged(int codec);

        /** DataManager's SCREEN_ORIENTATION_*: 1 landscape, 2 portrait. */
        void onRotateChanged(int orientation);
    }
}
