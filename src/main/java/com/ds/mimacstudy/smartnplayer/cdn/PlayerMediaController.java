package com.ds.mimacstudy.smartnplayer.cdn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds.mimacstudy.smartnplayer.R;
import com.ixlefen.media.widget.AquaNMediaController;

/**
 * The controller of SimpleSmartPlayer. The playback rate moves in steps of 0.1 between 0.5 and
 * 2.0, from its keys, the rate panel and the player's rate dialog (which the speed button opens),
 * and the player hears each new rate. A loading indicator shows until the video has opened.
 */
public class PlayerMediaController extends AquaNMediaController {

    private SimpleSmartPlayer activity;
    private View loadingView;

    public PlayerMediaController(Context context, int layoutResId) {
        super(context, layoutResId, -1);
        loadingView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(loadingView, params);
    }

    public void setActivity(SimpleSmartPlayer activity) {
        this.activity = activity;
    }

    public void stopLoadingAnimation() {
        if (loadingView != null) {
            removeView(loadingView);
            loadingView = null;
        }
    }

    /** Rotation as DataManager keeps it: 0 sensor, 1 landscape, 2 portrait. */
    public void setRotation(int rotation) {
        setScreenRotation(rotation);
    }

    public void rateUp() {
        double rate = Math.round(getMediaPlayerControl().getPlaybackRate() * 10) / 10.0 + 0.1;
        if (rate <= 2.0 + 1e-9) {
            ratePreset(rate);
        }
    }

    public void rateDown() {
        double rate = Math.round(getMediaPlayerControl().getPlaybackRate() * 10) / 10.0 - 0.1;
        if (rate >= 0.5 - 1e-9) {
            ratePreset(rate);
        }
    }

    public void rateInit() {
        ratePreset(1.0);
    }

    public void ratePreset(double rate) {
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
        } else if (id == R.id.AQUAN_TAG_BTN_SPEED && activity != null && !isDisableSpeed()) {
            activity.showRateDialog();
        } else {
            super.onClick(view);
        }
    }
}
