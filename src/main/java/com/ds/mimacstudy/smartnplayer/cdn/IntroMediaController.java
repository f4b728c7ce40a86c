/*
 * Ties the rate controller to one IntroPlayer: joining starts the player's loading indicator,
 * stopLoadingAnimation ends it, and each rate change is passed on. Before setActivity has been
 * called, the stop and rate calls do nothing.
 */
package com.ds.mimacstudy.smartnplayer.cdn;

import android.content.Context;

/**
 * The controller of IntroPlayer: the rate keys of RateMediaController. The player's loading
 * indicator shows from the moment the controller joins the player until the video has opened.
 */
public class IntroMediaController extends RateMediaController {

    private IntroPlayer activity;

    public IntroMediaController(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public void setActivity(IntroPlayer activity) {
        this.activity = activity;
        activity.startLoading();
    }

    public void stopLoadingAnimation() {
        if (activity != null) {
            activity.stopLoading();
        }
    }

    @Override
    protected void onRateChanged(double rate) {
        if (activity != null) {
            activity.setCurrentPlayRate(rate);
        }
    }
}
