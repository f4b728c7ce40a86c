package com.google.android.gms.common.api;

/**
 * Stand-in for the Google Cast SDK (play-services-cast-framework, not served here). This machine
 * has no Cast receivers and no Play services: no route is found and no cast session ever starts,
 * so the player never leaves the device. Only what the player library calls is here.
 */
public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
