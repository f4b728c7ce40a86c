package com.google.android.gms.cast;

/**
 * Stand-in for the Google Cast SDK (play-services-cast-framework, not served here). This machine
 * has no Cast receivers and no Play services: no route is found and no cast session ever starts,
 * so the player never leaves the device. Only what the player library calls is here.
 */
public final class MediaStatus {

    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final int IDLE_REASON_FINISHED = 1;

    private MediaStatus() {
    }
}
