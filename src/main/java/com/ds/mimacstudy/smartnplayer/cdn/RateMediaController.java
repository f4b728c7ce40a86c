/*
 * Every rate change goes through ratePreset, which sets the player's rate, writes it to whichever
 * rate labels exist, then calls the subclass's onRateChanged. The plus, minus and rate-label
 * clicks map to rateUp, rateDown and a reset to 1.0; other clicks go to AquaNMediaController.
 */
package com.ds.mimacstudy.smartnplayer.cdn;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ds.mimacstudy.smartnplayer.R;
import com.ixlefen.media.widget.AquaNMediaController;

/**
 * What the CDN players' controllers share: the playback rate moves in steps of 0.1 between 0.5
 * and 2.0, from the rate keys and the rate panel, and the player hears each new rate.
 */
abstract class RateMediaController extends AquaNMediaController {

    RateMediaController(Context context, int layoutResId) {
        super(context, layoutResId, -1);
    }

    /** Tells the player the new rate. */
    protected abstract void onRateChanged(double rate);

    /** Rotation as DataManager keeps it: 0 sensor, 1 landscape, 2 portrait. */
    public void setRotation(int rotation) {
        setScreenRotation(rotation);
    }

    public void rateUp() {
        // Rounding to one decimal first keeps the steps on a 0.1 grid: a rate of 1.04 becomes 1.0
        // + 0.1 = 1.1.
        double rate = Math.round(getMediaPlayerControl().getPlaybackRate() * 10) / 10.0 + 0.1;
        // The tolerance absorbs floating-point error; at 2.0 the step gives 2.1, so nothing
        // changes.
        if (rate <= 2.0 + 1e-9) {
            ratePreset(rate);
        }
    }

    public void rateDown() {
        double rate = Math.round(getMediaPlayerControl().getPlaybackRate() * 10) / 10.0 - 0.1;
        // 0.6 - 0.1 is 0.49999999999999994 in double arithmetic, which the tolerance still accepts
        // as 0.5.
        if (rate >= 0.5 - 1e-9) {
            ratePreset(rate);
        }
    }

    public void rateInit() {
        ratePreset(1.0);
    }

    public void ratePreset(double rate) {
        getMediaPlayerControl().setPlaybackRate(rate);
        // One decimal place, so a rate of 1.1 shows as "1.1x".
        String text = String.format("%.1fx", rate);
        TextView rateText = (TextView) findViewById(R.id.AQUAN_TAG_TEXT_PLAYBACKRATE);
        if (rateText != null) {
            rateText.setText(text);
        }
        TextView speedText = (TextView) findViewById(R.id.AQUAN_TAG_TXT_SPEED);
        if (speedText != null) {
            speedText.setText(text);
        }
        // Runs last, after the player and the labels already hold the new rate.
        onRateChanged(rate);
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
