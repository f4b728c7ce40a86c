package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Stand-in for the Google Cast SDK (play-services-cast-framework, not served here). This machine
 * has no Cast receivers and no Play services: no route is found and no cast session ever starts,
 * so the player never leaves the device. Only what the player library calls is here.
 * A client is only had from a cast session, and none is ever made, so no instance exists.
 */
public class RemoteMediaClient {

    private RemoteMediaClient() {
    }

    public interface MediaChannelResult extends Result {
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    public abstract static class Listener {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }

        public void onQueueStatusUpdated() {
        }

        public void onPreloadStatusUpdated() {
        }

        public void onSendingRemoteMediaRequest() {
        }

        public void onAdBreakStatusUpdated() {
        }
    }

    public void addListener(Listener listener) {
    }

    public void removeListener(Listener listener) {
    }

    public void addProgressListener(ProgressListener listener, long periodMs) {
    }

    public void removeProgressListener(ProgressListener listener) {
    }

    public PendingResult<MediaChannelResult> load(MediaInfo info, boolean autoplay) {
        throw new IllegalStateException("no cast session");
    }

    public void play() {
    }

    public void pause() {
    }

    public void seek(long position) {
    }

    public void setActiveMediaTracks(long[] trackIds) {
    }

    public boolean isPlaying() {
        return false;
    }

    public int getPlayerState() {
        // 0 is the Cast SDK's PLAYER_STATE_UNKNOWN, which MediaStatus here does not name.
        return 0;
    }

    public int getIdleReason() {
        // 0 is the Cast SDK's IDLE_REASON_NONE, which MediaStatus here does not name.
        return 0;
    }

    public long getApproximateStreamPosition() {
        return 0;
    }

    public long getStreamDuration() {
        return 0;
    }
}
