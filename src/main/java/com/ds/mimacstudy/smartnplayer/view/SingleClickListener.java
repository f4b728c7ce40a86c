/*
 * Drops repeat clicks by comparing each click's elapsed-realtime time with the last click that was
 * let through.
 */
package com.ds.mimacstudy.smartnplayer.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets one click through and drops the clicks that follow it within
 * MIN_CLICK_INTERVAL ms, so a double tap starts a request or a screen only once.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_INTERVAL = 1000;

    private long lastClickTime = 0;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // lastClickTime 0 means no click yet, so the first click always passes.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        // Only accepted clicks move the window: clicks at 1000, 1500 and 2100 ms run, drop, run,
        // since 2100 is 1100 after 1000.
        lastClickTime = now;
        onSingleClick(v);
    }
}
