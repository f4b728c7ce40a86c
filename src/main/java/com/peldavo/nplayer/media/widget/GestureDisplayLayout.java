/*
 * An overlay that shows feedback while gestures change volume, brightness, playback rate, zoom
 * scale or seek position. Every setter makes the overlay visible and chooses which of the donut
 * progress, icon and text to show and how the inner linear layout is oriented. No method here
 * hides the overlay itself. The child views are shared, so each call overwrites the last one's
 * state, and setPlaybackRate and setScaleText keep whatever orientation the previous call left.
 */
package com.peldavo.nplayer.media.widget;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavo.common.widget.DonutProgress;
import com.peldavo.nplayer.core.R;

class GestureDisplayLayout extends RelativeLayout {
    public final String TAG = "GestureDisplayLayout";

    private TextView mTextDisplay;
    private ImageView mImageDisplay;
    private DonutProgress mDonutProgress;
    private LinearLayout mLinearLayout;
    private int mTextColor;

    /**
     * The text shows the raw step count, not a percentage; for example, progress 7 of max 15 shows
     * "7" while the donut fills to 7/15.
     */
    public void setVolumeDisplay(int progress, int max, int resId) {
        setVisibility(View.VISIBLE);

        mDonutProgress.setVisibility(View.VISIBLE);
        mImageDisplay.setVisibility(View.VISIBLE);
        mDonutProgress.setProgress(progress);
        mDonutProgress.setMax(max);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);

        String textLabel = String.format("%d", progress);
        mTextDisplay.setText(textLabel);
        mTextDisplay.setVisibility(View.VISIBLE);
        mImageDisplay.setImageResource(resId);
    }

    /**
     * The level is shown as a percentage truncated toward zero, so 42.9 shows "42%"; the donut is
     * hidden in this form.
     */
    public void setVolumeDisplay(double level, int resId) {
        setVisibility(View.VISIBLE);

        mDonutProgress.setVisibility(View.GONE);
        mImageDisplay.setVisibility(View.VISIBLE);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);

        String textLabel = String.format("%d%%", Double.valueOf(level).intValue());
        mTextDisplay.setText(textLabel);
        mTextDisplay.setVisibility(View.VISIBLE);
        mImageDisplay.setImageResource(resId);
    }

    GestureDisplayLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.gesture_display_layout, this);

        mLinearLayout = findViewById(R.id.linear_layout);
        mTextDisplay = findViewById(R.id.text_display);
        mImageDisplay = findViewById(R.id.image_display);
        mDonutProgress = findViewById(R.id.circle_progress);

        mTextDisplay.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // Captures the layout's default text colour; setTextColor replaces it later.
        mTextColor = mTextDisplay.getCurrentTextColor();
    }

    /**
     * Brightness uses a fixed 0 to 100 scale. The text is rounded to a whole number, so 49.6 shows
     * "50%".
     */
    public void setBrightnessDisplay(float progress, int resId) {
        setVisibility(View.VISIBLE);

        mLinearLayout.setOrientation(LinearLayout.VERTICAL);

        mDonutProgress.setMax(100);
        mDonutProgress.setProgress(progress);
        mDonutProgress.setVisibility(View.VISIBLE);
        mImageDisplay.setVisibility(View.VISIBLE);
        mTextDisplay.setVisibility(View.VISIBLE);
        mTextDisplay.setText(String.format("%.0f%%", progress));
        mImageDisplay.setImageResource(resId);
    }

    /**
     * The rate is shown with one decimal, so 2 shows "2.0x", and both the icon and the donut are
     * hidden.
     */
    public void setPlaybackRate(double rate) {
        setVisibility(View.VISIBLE);

        mDonutProgress.setVisibility(View.GONE);
        mImageDisplay.setVisibility(View.GONE);

        mTextDisplay.setText(String.format("%.1fx", rate));
        mTextDisplay.setVisibility(View.VISIBLE);
    }

    public void setScaleText(float scale) {
        setVisibility(View.VISIBLE);

        mDonutProgress.setVisibility(View.GONE);
        mImageDisplay.setVisibility(View.GONE);

        // The scale factor becomes a percentage truncated toward zero; 1.256 gives 125.6 and shows
        // "125%".
        mTextDisplay.setText(String.format("%d%%", (int) (scale * 100)));
        mTextDisplay.setVisibility(View.VISIBLE);
    }

    public void setSeekingDisplay(String seekTime, boolean forward, int resIdForward, int resIdBackward) {
        setVisibility(View.VISIBLE);

        // A horizontal layout puts the direction icon beside the seek time instead of above it.
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        mDonutProgress.setVisibility(View.GONE);
        mImageDisplay.setVisibility(View.VISIBLE);
        if (!forward)
            mImageDisplay.setImageResource(resIdBackward);
        else
            mImageDisplay.setImageResource(resIdForward);

        mTextDisplay.setText(seekTime);
        mTextDisplay.setVisibility(View.VISIBLE);
    }

    public void setTextColor(int color) {
        mTextColor = color;
        mTextDisplay.setTextColor(mTextColor);
        // Logs the applied colour in hex.
        Log.i(TAG, String.format("0x%x", color));
    }
}
