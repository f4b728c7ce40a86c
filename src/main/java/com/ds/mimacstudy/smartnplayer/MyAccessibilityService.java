/*
 * Watches window changes across the device and, during a focus session, sends the user back to
 * FocusActivity when a blocked app's window comes up. The focus flag, end time and blocked package
 * set are all read from AppConfig on each event. So a session ending or the list changing takes
 * effect at the next event, without restarting the service.
 */
package com.ds.mimacstudy.smartnplayer;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import common.AppConfig;

/**
 * Focus study's app blocking (FocusActivity needs this service turned on): while a focus time
 * runs, opening one of the blocked apps (AppConfig.getFocusBlockedApps) brings FocusActivity back.
 */
public class MyAccessibilityService extends AccessibilityService {

    /**
     * Whether a focus time runs: started and not yet at its end time.
     */
    public static boolean isFocusMode() {
        AppConfig config = AppConfig.getInstance();
        // A focus flag still set after its end time counts as not running.
        return config.isFocusMode() && config.getFocusEndTime() > System.currentTimeMillis();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null) {
            return;
        }
        if (isFocusMode() && AppConfig.getInstance().getFocusBlockedApps().contains(event.getPackageName().toString())) {
            Toast.makeText(this, R.string.focus_blocked, Toast.LENGTH_SHORT).show();
            // NEW_TASK is required when a service, which has no task of its own, starts an
            // activity.
            startActivity(new Intent(this, FocusActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onInterrupt() {
    }
}
