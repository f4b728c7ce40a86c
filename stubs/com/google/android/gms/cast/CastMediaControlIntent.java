package com.google.android.gms.cast;

/**
 * Stand-in for the Google Cast SDK (play-services-cast-framework, not served here). This machine
 * has no Cast receivers and no Play services: no route is found and no cast session ever starts,
 * so the player never leaves the device. Only what the player library calls is here.
 */
public final class CastMediaControlIntent {

    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    /** The media route control category of routes that can run the given receiver application. */
    public static String categoryForCast(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        return CATEGORY_CAST + "/" + applicationId.toUpperCase(java.util.Locale.ROOT);
    }
}
