/*
 * Counts a run of quick clicks with a counter and the time of the last click, both kept per
 * listener instance.
 */
package com.ds.mimacstudy.smartnplayer.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener for a hidden gesture: onCountClick runs on the CLICK_COUNT-th click in a row,
 * where each click follows the one before within MAX_CLICK_INTERVAL ms. A slower click starts
 * the count again, and so does reaching the count.
 */
public abstract class CountClickListener implements View.OnClickListener {

    public static final int CLICK_COUNT = 5;
    public static final long MAX_CLICK_INTERVAL = 500;

    private int count = 0;
    private long lastClickTime = 0;

    public abstract void onCountClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Clicks at 0, 400, 800, 1400 and 1800 ms: the gap of 600 resets the count, so the 1400
        // click counts as 1 and the run must reach five again from there.
        if (count > 0 && now - lastClickTime > MAX_CLICK_INTERVAL) {
            count = 0;
        }
        lastClickTime = now;
        count++;
        if (count >= CLICK_COUNT) {
            count = 0;
            onCountClick(v);
        }
    }
}
