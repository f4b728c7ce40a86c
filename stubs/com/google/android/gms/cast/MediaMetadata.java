package com.google.android.gms.cast;

import android.os.Bundle;

/**
 * Stand-in for the Google Cast SDK (play-services-cast-framework, not served here). This machine
 * has no Cast receivers and no Play services: no route is found and no cast session ever starts,
 * so the player never leaves the device. Only what the player library calls is here.
 */
public class MediaMetadata {

    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

    private final int mediaType;
    private final Bundle values = new Bundle();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Accepts any key; the Cast SDK throws for an empty key or a predefined non-string key.
     */
    public void putString(String key, String value) {
        values.putString(key, value);
    }
}
