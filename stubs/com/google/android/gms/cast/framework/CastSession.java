package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;

/**
 * Stand-in for the Google Cast SDK (play-services-cast-framework, not served here). This machine
 * has no Cast receivers and no Play services: no route is found and no cast session ever starts,
 * so the player never leaves the device. Only what the player library calls is here.
 * No session is ever made, so nothing here has a receiver to talk to.
 */
public class CastSession {

    private CastSession() {
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return null;
    }

    public void setVolume(double volume) throws IOException {
        throw new IOException("no cast receiver");
    }
}
