/*
 * Rate changes from the inherited keys reach the SimpleSmartPlayer only after setActivity, and
 * until then the speed button falls back to the base controller's click handling. The loading view
 * is added in the constructor and stays until stopLoadingAnimation removes it.
 */
package com.ds.mimacstudy.smartnplayer.cdn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ds.mimacstudy.smartnplayer.R;

/**
 * The controller of SimpleSmartPlayer: the rate keys of RateMediaController, and the speed button
 * opens the player's rate dialog. A loading indicator shows until the video has opened.
 */
public class PlayerMediaController extends RateMediaController {

    private SimpleSmartPlayer activity;
    private View loadingView;

    public PlayerMediaController(Context context, int layoutResId) {
        super(context, layoutResId);
        // Inflated without attaching, so that addView below adds it once, with the centring
        // params.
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
            // Nulling the field makes any later call do nothing.
            loadingView = null;
        }
    }

    @Override
    protected void onRateChanged(double rate) {
        if (activity != null) {
            activity.setCurrentPlayRate(rate);
        }
    }

    @Override
    public void onClick(View view) {
        // When speed is disabled or no activity is set, the click goes to the parent handler
        // instead of opening the dialog.
        if (view.getId() == R.id.AQUAN_TAG_BTN_SPEED && activity != null && !isDisableSpeed()) {
            activity.showRateDialog();
        } else {
            super.onClick(view);
        }
    }
}
