package com.ds.mimacstudy.smartnplayer.cdn;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ds.mimacstudy.smartnplayer.R;
import com.ixlefen.media.widget.AquaNMediaController;

/**
 * The controller of IntroPlayer. The playback rate moves in steps of 0.1 between 0.5 and 2.0,
 * from its keys and the rate panel, and the player hears each new rate. The player's loading
 * indicator shows from the moment the controller joins the player until the video has opened.
 */
public class IntroMediaController extends AquaNMediaController {

    private IntroPlayer activity;

    public IntroMediaController(Context context, int layoutResId) {
        super(context, layoutResId, -1);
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

    /** Rotation as DataManager keeps it: 0 sensor, 1 landscape, 2 portrait. */
    public void setRotation(int rotation) {
        setScreenRotation(rotation);
    }

    public void rateUp() {
        double rate = Math.round(getMediaPlayerControl().getPlaybackRate() * 10) / 10.0 + 0.1;
        if (rate <= 2.0 + 1e-9) {
            setRate(rate);
        }
    }

    public void rateDown() {
        double rate = Math.round(getMediaPlayerControl().getPlaybackRate() * 10) / 10.0 - 0.1;
        if (rate >= 0.5 - 1e-9) {
            setRate(rate);
        }
    }

    public void rateInit() {
        setRate(1.0);
    }

    private void setRate(double rate) {
        getMediaPlayerControl().setPlaybackRate(rate);
        String text = String.format("%.1fx", rate);
        TextView rateText = (TextView) findViewById(R.id.AQUAN_TAG_TEXT_PLAYBACKRATE);
        if (rateText != null) {
            rateText.setText(text);
        }
        TextView speedText = (TextView) findViewById(R.id.AQUAN_TAG_TXT_SPEED);
        if (speedText != null) {
            speedText.setText(text);
        }
        if (activity != null) {
            activity.setCurrentPlayRate(rate);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.AQUAN_TAG_BTN_PLAYBACKRATE_PLUS) {
            rateUp();
        } else if (id == R.id.AQUAN_TAG_BTN_PLAYBACKRATE_MINUS) {
            rateDown();
        } else if (id == R.id.AQUAN_TAG_TEXT_PLAYBACKRATE) {
            rateInit();
        } else {
            super.onClick(view);
        }
    }
}
