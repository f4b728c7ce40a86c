package com.peldavo.nplayer.net;

import com.peldavo.nplayer.media.TrackInfo;

import java.util.ArrayList;

/**
 * Stand-in for an HLS re-streaming session of the SDK's native HTTP server, which HttpServer
 * creates from a native handle. The native server is not part of this build, so no handle is ever
 * made; a session built on one holds it and offers nothing to re-stream: it cannot pass the
 * stream through, has no index url and no tracks, and start and stop do nothing.
 */
public class HLSSession {

    private long mNativeContext;

    public HLSSession(long nativeContext) {
        mNativeContext = nativeContext;
    }

    public boolean canPassthru() {
        return false;
    }

    public String getIndexUrl() {
        return null;
    }

    public ArrayList<TrackInfo> getVideoTracks() {
        return new ArrayList<TrackInfo>();
    }

    public ArrayList<TrackInfo> getAudioTracks() {
        return new ArrayList<TrackInfo>();
    }

    public void start() {
    }

    public void stop() {
    }
}
