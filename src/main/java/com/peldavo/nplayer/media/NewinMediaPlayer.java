/*
 * Wraps a native media engine behind IMediaPlayer: most public calls forward to a native method on
 * the context held in mNativeContext, dividing milliseconds by 1000 on the way in and multiplying
 * seconds by 1000 on the way out. Private event methods such as onError, onOpenStateChanged and
 * onPlayStateChanged post listener calls onto mHandler, so listeners run on the thread whose
 * looper that handler was built with. prepare() blocks on a lock and condition until an OPENED
 * state or an error calls signalPrepare(). Subtitles added through addSubtitle are kept in
 * mSubtitleList, and their tracks are numbered after the native tracks, in list order. stop() and
 * release() drop the handler, and from then on no posted events are delivered.
 */
package com.peldavo.nplayer.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.Util;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the SurfaceHolder.Callback for the holder passed to setDisplay, so surface create,
 * change and destroy events from that holder are forwarded to the native renderer.
 */
class NewinMediaPlayer implements SurfaceHolder.Callback, IMediaPlayer {
    public static final String TAG = "com.peldavo.nplayer.media.NewinMediaPlayer";

    public static final int MEDIA_INFO_UNKNOWN = 1;
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    // Error
    public static final int ERROR_NONE = -1;
    /**
     * Error code that onError(type, error, message) handles by pausing at once, before it notifies
     * the error listener.
     */
    public static final int ERROR_NPLAYER_SESSION_CREATE_FAILED = 1004004;

    // MediaInfo
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;
    public static final int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
    public static final int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;

    // Specified Info
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

    // Open State
    private class OpenState {
        /**
         * The open state values passed to onOpenStateChanged, whose switch uses the literals 0 to
         * 3; LOADED has no case there and produces no event.
         */
        public static final int OPENING = 0;
        public static final int OPENED = 1;
        public static final int CLOSING = 2;
        public static final int CLOSED = 3;
        public static final int LOADED = 4;
    }

    // Play State
    private class PlayState {
        /**
         * Matched against the value passed to onPlayStateChanged; isPlaying compares
         * playStateNative() with PLAYING.
         */
        public static final int PLAYING = 0;
        public static final int PAUSED = 1;
        public static final int STOPPED = 2;
    }

    /**
     * Handle of the native player context; release() sets it to 0 and skips the native free when
     * it is already 0, so the context is freed at most once.
     */
    private long mNativeContext;
    /**
     * Runs every posted listener callback. stop() and release() set it to null, and it is only
     * ever created in init, so after either call the event methods post nothing for the rest of
     * this object's life. Reads for posting are done under synchronized(this).
     */
    private Handler mHandler;

    /**
     * Each listener may be null. Posted runnables check the field again when they run, so clearing
     * a listener after an event was posted still suppresses that call.
     */
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnVideoDecoderChangedListener mOnVideoDecoderChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnAudioStreamChangedListener mOnAudioStreamChangedListener;
    private OnVideoStreamChangedListener mOnVideoStreamChangedListener;
    private OnFontCacheUpdateListener mOnFontCacheUpdateListener;
    private OnSubtitleTrackSelectedListener mOnSubtitleTrackSelectedListener;

    /**
     * Holder whose callback list contains this object; stop() removes the callback and nulls it,
     * and setSurface nulls it without removing anything.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * True once the current surface has been handed to surfaceCreatedNative; surfaceChanged reads
     * it to send a create first when surfaceCreated did not.
     */
    private boolean mIsSurfaceCreated = false;
    private boolean mIsLooping = false;

    /**
     * Last size given to onVideoSizeChanged, 0 until the first report; getVideoWidth and
     * getVideoHeight return these cached values without asking native.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Filled on the handler thread when an error reaches the error listener and returned by
     * getLastError; reset, stop and release empty it.
     */
    private String mLastErrorMessage = "";
    /**
     * ERROR_NONE means no error recorded. Any other value makes start() skip playNative and keeps
     * onOpenStateChanged from calling onPrepared; reset, stop and release put back ERROR_NONE.
     */
    private int mLastErrorCode = ERROR_NONE;

    private Timer mTimer;

    /**
     * Cached by getMediaType once it computes a nonzero type; while it is 0 every call scans the
     * tracks again.
     */
    private int mMediaType = 0; // 0: unknown, 1: video, 2: audio

    /**
     * mLock and mPrepareCond exist only while prepare() runs and are null otherwise, which makes
     * signalPrepare do nothing outside a blocking prepare.
     */
    private Lock mLock;
    private Condition mPrepareCond;
    /**
     * Set under mLock once the waiting prepare() has been signalled.
     */
    private boolean mPrepareSignalled;

    static native String getDefaultEncodingNative();

    /**
     * Wakes a thread blocked in prepare(). The fields are copied to locals first because prepare's
     * finally block may null them on another thread between the check and the use. Setting
     * mPrepareSignalled before signal() lets prepare's loop end even when the signal comes before
     * it starts waiting or when it wakes spuriously.
     */
    private void signalPrepare() {
        Lock lock = mLock;
        Condition cond = mPrepareCond;
        if (lock != null && cond != null) {
            lock.lock();
            mPrepareSignalled = true;
            cond.signal();
            lock.unlock();
        }
    }

    /**
     * Subtitles in the order they were added; their tracks follow the native tracks in
     * getTrackInfo, selectTrack and deselectTrack numbering. Null after release().
     */
    private ArrayList<Subtitle> mSubtitleList;

    private URLConnection mSubtitleConnection;

    private ArrayList<SubtitleInfo> mSubtitleDownloadQueue;

    private class SubtitleInfo {
        public String url;
        public String mimeType;
    }

    /**
     * init builds a Handler with no arguments, which binds it to the calling thread's Looper, so
     * the player must be constructed on a thread that has one.
     */
    NewinMediaPlayer (Context context) throws Exception {
        init(context);
    }

    /**
     * Wakes any blocking prepare() before notifying, so a failed open does not leave the caller
     * stuck. Unlike the three-argument form, it records neither the code nor the message, so
     * start() still works after this error.
     */
    private void onError(final int error) {
        NLog.i(TAG, "onError(" + error + ")");

        signalPrepare();

        if(mOnErrorListener != null) {
            synchronized (this) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            // Checked again here because the listener may have been cleared
                            // between posting and running.
                            if (mOnErrorListener != null) {
                                mOnErrorListener.onError(NewinMediaPlayer.this, error, 0, null);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The native seek takes seconds: pos 90000 ms becomes 90.0.
     */
    @Override
    public void seekTo(double pos) {        // pos : ms unit
        seekNative(pos/1000);
    }

    /**
     * Only pos is converted to seconds; start and end reach the native call exactly as passed.
     */
    @Override
    public void seekTo(double pos, double start, double end) {  // pos : ms unit
        seekAccNative(pos/1000, start, end);
    }

    /**
     * The code is recorded on the calling thread before anything is posted, so start() and the
     * onPrepared check in onOpenStateChanged see it at once.
     */
    private void onError(final String type, final int error, final String message) {

        NLog.i(TAG, "onError(" + type + ": " + message + " (" + error + "))");
        NLog.i(TAG, "onError " + mVideoWidth);
        signalPrepare();

        mLastErrorCode = error;

        // A failed session creation also pauses playback immediately, on the calling thread.
        if ( error == ERROR_NPLAYER_SESSION_CREATE_FAILED) {
            pause();
            NLog.i(TAG, "onError pause");
        }

        if(mOnErrorListener != null) {
            synchronized (this) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            if(mOnErrorListener != null) {
                                // The message is stored only when the runnable runs with a
                                // listener set, so with no error listener getLastError keeps
                                // returning an empty string.
                                mLastErrorMessage = message;
                                mOnErrorListener.onError(NewinMediaPlayer.this, error, 0, message);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Frees native resources when the object is collected; release checks mNativeContext, so a
     * player that was already released is not freed twice.
     */
    @Override
    protected void finalize() {
        release();
    }

    /**
     * The native context is created first because the setScalingMode call that follows works on
     * it; the default scaling is scale to fill.
     */
    private void init(Context context) {
        mNativeContext = newNativeContext(context);

        mHandler = new Handler();
        mSubtitleList = new ArrayList<Subtitle>();

        setScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FILL);

        NLog.i(TAG, "user-agent : " + Util.getDefaultUserAgent());
    }

    static native void initLibNative(Context context);

    private native long newNativeContext(Context context);
    private native void releaseNativeContext();

    private native int setURLNative(String path);
    private native void prepareToPlayNative();
    private native void setAutoPlayNative(boolean isAutoPlay);

    private native void playNative();
    private native void pauseNative();
    private native void activityPauseNative();
    private native void activityResumeNative();
    private native void resetNative();
    private native void stopNative();

    private native int openStateNative();
    private native int playStateNative();

    private native boolean autoPlayNative();

    private native void setScalingModeNative(int mode);
    private native int scalingModeNative();

    private native boolean getHardwareCodecEnabledNative(String codecName);
    private native void setHardwareCodecEnabledNative(String codecName, boolean enabled);
    protected static native boolean isHardwareCodecAvailableNative(String codecName);
    private native boolean isHardwareVideoDecodingAvailableNative();
    private native boolean isHardwareVideoDecodingEnabledNative();
    private native void setHardwareVideoDecodingEnabledNative(boolean useHW);
    static native void setAssFontDirNative(String dir);
    native void setFullyStyledAssNative(boolean isFullyStyledAss);
    native boolean isFullyStyledAssNative();
    native void setEnabledEmbeddedSubtitleFontsNative(boolean enabled);
    native boolean isEnabledEmbeddedSubtitleFontsNative();

    static native void setDefaultEncodingNative(String encoding);
    static native void setDefaultAudioRendererNative(String renderer);

    /*
     * staticMethod
     */
    static native boolean installLicense(String host, byte[] licenseData);
    static native boolean installDTSDecoderLicense(
            byte[] decoderLicenseData);
    static native void setDTSHeadphoneXEnabledNative(boolean enabled);

    private native void surfaceCreatedNative(Surface surface);
    private native void surfaceChangedNatvie(Surface surface, int format, int width, int height);
    private native void surfaceDestroyedNative(Surface surface);

    private native int getSelectedVideoStreamIndexNative();
    private native int getSelectedAudioStreamIndexNative();
    private native int getCurrentVideoStreamIndexNative();
    private native int getCurrentAudioStreamIndexNative();
    private native void setVolumeNative(double volume);
    private native double getVolumeNative();
    private native void setAudioBoostNative(double boost);
    private native double getAudioBoostNative();
    private native void setAudioDelayTimeNative(double time);
    private native double getAudioDelayTimeNative();
    private native void setNetworkBufferTimeNative(double time);
    private native double getNetworkBufferTimeNative();
    private native void setNetworkCacheSizeNative(int size);
    private native int getNetworkCacheSizeNative();
    /**
     * These four natives return seconds; getDuration, getCurrentPosition, getPlayTime and
     * getRealPlayTime multiply by 1000 to give milliseconds.
     */
    private native double durationNative();
    private native double currentPlaybackTimeNative();
    private native void seekNative(double time);
    private native void seekAccNative(double time, double start, double end);
    private native double getPlayTimeNative();
    private native double getRealPlayTimeNative();
    private native void setCurrentPlaybackRateNative(double rate);
    private native double currentPlaybackRateNative();
    private native Bitmap getSnapshotNative();
    private native Bitmap getAttachedPictureNative();
    native String getB2BServiceBookmarksNative();
    native void putB2BServiceBookmarksNative(String bookmarks);
    native HashMap<String, Object> getB2BServiceSettingsNative();
    static native void setCDNAuthParamNative(String param);
    static native void setAudioOutputStereoDownmixNative(boolean downmix);
    private native boolean isSPDIFOutputNative();
    private native void setSPDIFOutputNative(boolean makeSPDIFOutput);
    private native void setUserAgentNative(String userAgent);

    private native String getLyricsNative();

    private native int getFrameWidthNative();
    private native int getFrameHeightNative();

    /**
     * Returns a native subtitle handle, or 0 when there is none; getEmbeddedSubtitle wraps a
     * nonzero handle in a Subtitle.
     */
    private native long getSubtitleNative();

    // scrubbing
    native void scrubNative(double time);
    /**
     * scrubNative takes seconds; scrubToTime does the millisecond conversion.
     */
    native void startScrubbingNative();
    native void stopScrubbingNative();
    native boolean isScrubbingNative();

    // track & stream
    private native int getTrackCountNative();
    /**
     * Returns one track as a JSON string that TrackInfo parses; getTrackInfo substitutes a
     * placeholder for a null or empty string.
     */
    private native String getTrackNative(int index);
    private native void selectTrackNative(int index);
    private native void deselectTrackNative(int index);
    private native String getFileHashNative();


    /*
     * Static Methods
     */
    public static String getDeviceId() {
        // Static, so the id is available without creating a player or a native context.
        return getDeviceIdNative();
    }

    static native String getDeviceIdNative();

    /**
     * Deselects every subtitle track whose media format dataType is bitmap, native and external
     * alike, since the positions in getTrackInfo are the same numbers deselectTrack takes.
     * selectTrack calls it before enabling a bitmap subtitle.
     */
    private void deselectAllBitmapSubtitleTrack () {
        ArrayList<TrackInfo> trackInfo = getTrackInfo();
        TrackInfo ti;
        for(int i=0;i<trackInfo.size();i++) {
            ti = trackInfo.get(i);
            if (ti.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {  // subtitle track
                Map dataType;
                dataType = ti.getMediaFormat();
                // Each subtitle TrackInfo must carry a dataType string in its media format; if it
                // is missing, this cast and comparison throw.
                if (((String)dataType.get("dataType")).equalsIgnoreCase("bitmap"))
                    deselectTrack(i);
            }
        }
    }

    /**
     * Native time is in seconds: 12.5 becomes 12500.0 ms.
     */
    @Override
    public double getCurrentPosition() {    // ret value ; ms unit
        return currentPlaybackTimeNative() * 1000;
    }

    @Override
    public double getPlayTime () {  // ret value ; ms unit
        return getPlayTimeNative() * 1000;
    }

    @Override
    public double getRealPlayTime () {  // ret value ; ms unit
        return getRealPlayTimeNative() * 1000;
    }

    /**
     * The int cast keeps whole milliseconds only: 61.2345 s becomes 61234.
     */
    @Override
    public double getDuration() {    // ret value ; ms unit
        return (int)(durationNative() * 1000);
    }

    /**
     * Detaches from the previous holder first, so its callbacks stop reaching this player. If the
     * new holder's surface is being created right now, the native side gets it at once and the
     * flag is set; otherwise surfaceCreated or surfaceChanged supplies it later. Passing null only
     * detaches.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (mSurfaceHolder != null) {
            if (mSurfaceHolder != null) {
                mSurfaceHolder.removeCallback(this);
                mIsSurfaceCreated = false;
            }
        }

        mSurfaceHolder = sh;
        if (mSurfaceHolder != null)
            sh.addCallback(this);

        if ( sh != null && sh.isCreating()) {
            mIsSurfaceCreated = true;
            surfaceCreatedNative(mSurfaceHolder.getSurface());
        } else {
            mIsSurfaceCreated = false;
        }

        NLog.i(TAG, "190122 surface setDisplay : " + sh);
    }

    /**
     * A raw Surface has no format here, so 0 is passed in its place.
     */
    @Override
    public void setSurfaceChanged(Surface surface, int w, int h) {
        NLog.i(TAG, "setSurfaceChanged");
        surfaceChangedNatvie(surface, 0, w, h);
    }

    /**
     * Path for a Surface with no holder: mSurfaceHolder is cleared so stop() has no callback to
     * remove, and the surface goes to native right away.
     */
    @Override
    public void setSurface(Surface surface) {
        NLog.i(TAG, "setSurface");
        mSurfaceHolder = null;
        surfaceCreatedNative(surface);
        mIsSurfaceCreated = true;
    }

    /**
     * Acts only while holder.isCreating() is true; in other cases the create is sent from
     * surfaceChanged through mIsSurfaceCreated.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e(TAG, "190122 surfaceCreated " + holder + " " + holder.isCreating());
        if ( holder.isCreating()) {
            mIsSurfaceCreated = true;
            surfaceCreatedNative(holder.getSurface());
        }
    }

    /**
     * When no create has been sent for this surface, this adopts surfaceHolder as mSurfaceHolder
     * and sends one first, so the native side always gets a create before a change.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int w, int h) {
        Log.e(TAG,  "190122 surfaceChanged START : " + mIsSurfaceCreated);

        if (!mIsSurfaceCreated) {
            mSurfaceHolder = surfaceHolder;
            surfaceCreatedNative(mSurfaceHolder.getSurface());
            mIsSurfaceCreated = true;
        }

        surfaceChangedNatvie(mSurfaceHolder.getSurface(), i, w, h);

        Log.e(TAG, "190122 surfaceChanged END : " + w + ", " + h);
    }

    /**
     * Clearing the flag makes the next surfaceChanged send a create again if surfaceCreated does
     * not.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.e(TAG,  "190122 surfaceDestroyed : ");

        if (surfaceHolder != null) {
            surfaceDestroyedNative(surfaceHolder.getSurface());
        }
        mIsSurfaceCreated = false;
    }


    /**
     * Posts whether or not a listener is set; the listener is checked only when the runnable runs.
     */
    private void onAudioStreamChanged(final int track) {
        NLog.i(TAG,  "onAudioStreamChanged : " + track);

        synchronized (this) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mOnAudioStreamChangedListener != null) {
                            mOnAudioStreamChangedListener.onAudioStreamChanged(NewinMediaPlayer.this, track);
                        }
                    }
                });
            }
        }
    }

    private void onVideoStreamChanged(final int track) {
        NLog.i(TAG,  "onVideoStreamChanged : " + track);

        synchronized (this) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mOnVideoStreamChangedListener != null) {
                            mOnVideoStreamChangedListener.onVideoStreamChanged(NewinMediaPlayer.this, track);
                        }
                    }
                });
            }
        }
    }

    /**
     * start is passed through unchanged, so the listener sees the start and the end of a font
     * cache update as two separate calls.
     */
    private void onFontCacheUpdate (final boolean start) {
        NLog.i(TAG,  "onFontCacheUpdate : " + start);

        synchronized (this) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mOnFontCacheUpdateListener != null) {
                            mOnFontCacheUpdateListener.onFontCacheUpdate(NewinMediaPlayer.this, start);
                        }
                    }
                });
            }
        }
    }

    /**
     * State 1 (OPENED) is where preparation completes: it wakes a blocking prepare() and calls
     * onPrepared unless an error has been recorded since the last reset. States 0 and 3 map to
     * info codes, and state 2 produces no event.
     */
    private void onOpenStateChanged(final int state) {
        NLog.i(TAG,  "onOpenStateChanged(" + state + ")");

        switch(state) {
            case 0: // OPENING
                NLog.i(TAG, "");
                break;
        }

        synchronized (this) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        // Only OPENED has work beyond info callbacks, so when no info listener is
                        // set every other state returns early and OPENED goes on to signal and
                        // notify.
                        if (mOnInfoListener == null && state != 1)
                            return;
                        switch (state) {
                            case 0: // OPENING
                                if (mOnInfoListener != null) {
                                    mOnInfoListener.onInfo   (NewinMediaPlayer.this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING, 0);
                                }
                                break;
                            case 1: // OPENED
                                if (mOnInfoListener != null) {
                                    mOnInfoListener.onInfo   (NewinMediaPlayer.this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED, 0);
                                }

                                // For a successful open, prepare() is woken only from this posted
                                // runnable, so prepare() must be called on a thread other than the
                                // one mHandler runs on.
                                signalPrepare();

                                // Example: once onError(type, ERROR_NPLAYER_SESSION_CREATE_FAILED,
                                // msg) has recorded its code, OPENED still wakes prepare() but
                                // onPrepared is skipped.
                                if (mLastErrorCode == ERROR_NONE && mOnPreparedListener != null) {
                                    NLog.i(TAG, "onPrepared " + getPlaybackRate() + " " + getCurrentPosition() + " / " + getDuration());
                                    mOnPreparedListener.onPrepared(NewinMediaPlayer.this);
                                }
                                break;
                            case 2: // CLOSING
                                break;
                            case 3: // CLOSED
                                if (mOnInfoListener != null) {
                                    mOnInfoListener.onInfo   (NewinMediaPlayer.this, MediaPlayer.MEDIA_INFO_OPENSTATE_CLOSED, 0);
                                }
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Maps PlayState values to MediaPlayer info codes; any other value posts a runnable that does
     * nothing.
     */
    private void onPlayStateChanged(final int state) {
        NLog.i(TAG,  "onPlayStateChanged(" + state + ")");

        synchronized (this) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        switch(state) {
                            case PlayState.PLAYING: // STARTED
                                if (mOnInfoListener != null) {
                                    mOnInfoListener.onInfo   (NewinMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING, 0);
                                }
                                break;
                            case PlayState.PAUSED: // PAUSED
                                if (mOnInfoListener != null) {
                                    mOnInfoListener.onInfo   (NewinMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED, 0);
                                }
                                break;
                            case PlayState.STOPPED: // STOPPED
                                if (mOnInfoListener != null) {
                                    mOnInfoListener.onInfo   (NewinMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED, 0);
                                }
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * The new rate is only logged, not passed on; listeners read it through getPlaybackRate().
     */
    private void onPlaybackRateChanged(final double playbackRate) {
        NLog.i(TAG,  "onPlaybackRateChanged(" + playbackRate + ")");

        if(mOnInfoListener != null) {
            synchronized (this) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (mOnInfoListener != null) {
                                mOnInfoListener.onInfo   (NewinMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYBACK_RATE_UPDATE, 0);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * mIsLooping is not read here, so completion is reported the same way whether or not looping
     * is set.
     */
    private void onPlaybackCompleted() {
        NLog.i(TAG,  "onPlaybackCompleted()");

        if(mOnCompletionListener != null) {
            synchronized (this) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (mOnCompletionListener != null) {
                                mOnCompletionListener.onCompletion(NewinMediaPlayer.this);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The size is stored on the calling thread before posting, so getVideoWidth and getVideoHeight
     * return it even before the listener runs, and even when mHandler is null.
     */
    private void onVideoSizeChanged(final int width, final int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        synchronized (this) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mOnVideoSizeChangedListener != null) {
                            mOnVideoSizeChangedListener.onVideoSizeChanged(NewinMediaPlayer.this, width, height);
                        }
                    }
                });
            }
        }
    }

    /**
     * true maps to MEDIA_INFO_BUFFERING_START and false to MEDIA_INFO_BUFFERING_END.
     */
    private void onBufferingData (final boolean start) {
        NLog.i(TAG,  "onBufferingData(" + start + ")");

        if(mOnInfoListener != null) {
            synchronized (this) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (mOnInfoListener != null) {
                                if (start) {
                                    mOnInfoListener.onInfo   (NewinMediaPlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                                } else {
                                    mOnInfoListener.onInfo   (NewinMediaPlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * isHW is handed to the listener unchanged; nothing is posted when mHandler is null.
     */
    private void onVideoDecoderChanged (final boolean isHW) {
        synchronized (this) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                    }
                });

                if (mOnVideoDecoderChangedListener != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (mOnVideoDecoderChangedListener != null) {
                                mOnVideoDecoderChangedListener.onVideoDecoderChanged(NewinMediaPlayer.this, isHW);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Does nothing while an error is recorded; reset() clears it, so start can play again after a
     * new source is set.
     */
    @Override
    public void start() {
        NLog.i(TAG, "190122 start START : " + mLastErrorCode);

        if (mLastErrorCode == ERROR_NONE) {
            playNative();
        }

        NLog.i(TAG, "190122 start END");
    }


    @Override
    public void pause() {
        NLog.i(TAG, "190122 pause START");
        pauseNative();
        NLog.i(TAG, "190122 pause END");
    }

    /**
     * onResume and onPause forward the host's lifecycle to native and are separate from start and
     * pause.
     */
    @Override
    public void onResume() {
        activityResumeNative();
    }

    @Override
    public void onPause() {
        activityPauseNative();
    }

    public int openState() {
        return openStateNative();
    }

    public int playState() {
        return playStateNative();
    }

    /**
     * True only for PLAYING; PAUSED and STOPPED both give false.
     */
    @Override
    public boolean isPlaying() {
        return playState() == PlayState.PLAYING;
    }

    /**
     * Releases and forgets the external subtitles before the native reset, then clears the error
     * so start() and onPrepared work for the next source. Unlike stop(), it keeps the handler and
     * the surface holder.
     */
    @Override
    public void reset() {
        for(Subtitle subtitle : mSubtitleList) {
            subtitle.release();
        }
        mSubtitleList.clear();

        resetNative();

        mLastErrorCode = ERROR_NONE;
        mLastErrorMessage = "";
    }

    /**
     * Besides stopping playback, this detaches the surface holder and drops the handler, so from
     * here on no posted listener events are delivered by this object.
     */
    @Override
    public void stop() {

        Log.e(TAG,  "stop !!!!!!!!!!!!!!!!!!!");
        stopNative();

        mLastErrorCode = ERROR_NONE;
        mLastErrorMessage = "";

        if (mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(this);
            mSurfaceHolder = null;
        }

        synchronized (this) {
            if (mHandler != null) {
                // A null token removes every pending runnable, including listener calls already
                // posted but not yet run.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }
    }

    /**
     * The listener is called directly on the caller's thread rather than through mHandler, so it
     * still fires after stop().
     */
    @Override
    public void setAudioBoost(double boost) {
        setAudioBoostNative(boost);

        if(mOnInfoListener != null) {
            mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_PLAYBACK_AUDIO_BOOST_UPDATE, 0);
        }
    }

    public int getNetworkCacheSize() {
        return getNetworkCacheSizeNative();
    }


    @Override
    public void setStreamVolume(double v) {
    }

    /**
     * Blocks until signalPrepare runs. A fresh lock and condition are created for each call and
     * nulled in finally, so signals arriving after prepare returns find nothing to wake.
     * Interruption ends the wait early and is only printed, so prepare can return before the open
     * has finished.
     */
    @Override
    public void prepare() {
        NLog.i(TAG, "prepare START");

        try {
            // Created before prepareToPlayNative so that a signal sent while that call is still
            // running finds the lock and sets mPrepareSignalled, which lets the loop skip the
            // wait.
            mLock = new ReentrantLock();
            mPrepareCond = mLock.newCondition();
            mPrepareSignalled = false;
            prepareToPlayNative();
            mLock.lock();
            try {
                while (!mPrepareSignalled) {
                    mPrepareCond.await();
                }
            } finally {
                mLock.unlock();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mPrepareCond = null;
            mLock = null;
        }

        NLog.i(TAG, "prepare END");
    }

    /**
     * Returns at once; completion arrives later as onPrepared on the handler thread, or as an
     * error.
     */
    @Override
    public void prepareAsync() {
        NLog.i(TAG, "prepareAsync START");
        prepareToPlayNative();
        NLog.i(TAG, "prepareAsync END");
    }

    @Override
    public void setHardwareCodecEnabled(String mimeType, boolean enabled) {
        setHardwareCodecEnabledNative(mimeType, enabled);
    }

    @Override
    public boolean getHardwareCodecEnabled(String mimeType) {
        return getHardwareCodecEnabledNative(mimeType);
    }

    public boolean isHardwareCodecAvailable(String mimeType) {
        return isHardwareCodecAvailableNative(mimeType);
    }

    @Override
    public boolean isHardwareVideoDecodingAvailable() {
        return isHardwareVideoDecodingAvailableNative();
    }

    @Override
    public boolean isHardwareVideoDecodingEnabled() {
        return isHardwareVideoDecodingEnabledNative();
    }

    @Override
    public void setHardwareVideoDecodingEnabled(boolean useHW) {
        setHardwareVideoDecodingEnabledNative(useHW);
    }

    @Override
    public void setUserAgent(String userAgent) {
        setUserAgentNative(userAgent);
    }

    /**
     * Auto play is turned off before the URL is set, so playback waits for start() after
     * preparation.
     */
    @Override
    public void setDataSource(String path) {
        setAutoPlayNative(false);
        setURLNative(path);
    }

    /**
     * The time is in milliseconds and is converted to seconds: 4500 becomes 4.5.
     */
    @Override
    public void scrubToTime(double time) {
        scrubNative(time / 1000);
    }

    @Override
    public void startScrubbing() {
        startScrubbingNative();
    }

    @Override
    public void stopScrubbing() {
        stopScrubbingNative();
    }

    /**
     * The handler goes first so no queued listener call runs during teardown, then the subtitles,
     * then the native context. Afterwards mSubtitleList is null, so addSubtitle and removeSubtitle
     * ignore calls and getSubtitles returns null.
     */
    @Override
    public void release() {
        Log.e(TAG, "release");

        synchronized(this) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }

        if(mSubtitleList != null) {
            for(Subtitle subtitle : mSubtitleList) {
                subtitle.release();
            }
            mSubtitleList.clear();
            mSubtitleList = null;
        }

        if (mNativeContext != 0) {
            releaseNativeContext();
            mNativeContext = 0;
        }

        mLastErrorCode = ERROR_NONE;
        mLastErrorMessage = "";
    }

    @Override
    public String getLyrics() {
        return getLyricsNative();
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Asks native on every call, unlike getVideoWidth, which returns the last size reported
     * through onVideoSizeChanged.
     */
    @Override
    public int getFrameWidth() {
        return getFrameWidthNative();
    }

    @Override
    public int getFrameHeight() {
        return getFrameHeightNative();
    }

    @Override
    public String getLastError() {
        return mLastErrorMessage;
    }


    /**
     * Builds a new Subtitle on each call from the native handle and the current frame size, and
     * returns null when there is no handle or no tracks. The result is not added to mSubtitleList,
     * so selectTrack cannot reach its tracks until it is passed to addSubtitle.
     */
    @Override
    public Subtitle getEmbeddedSubtitle() {

        if(getSubtitleNative() != 0) {
            Subtitle subtitle = new Subtitle(getSubtitleNative(), getFrameWidthNative(), getFrameHeightNative());
            if (subtitle.getTrackCount() > 0)
                return subtitle;
        }
        return null;
    }

    /**
     * Each added subtitle's tracks are numbered after all earlier ones: with 3 native tracks and a
     * first subtitle of 2 tracks, a second subtitle starts at 5. The same subtitle can be added
     * more than once.
     */
    public void addSubtitle(Subtitle subtitle) {
        if(mSubtitleList != null) {
            mSubtitleList.add(subtitle);
        }
    }

    /**
     * Later subtitles' track numbers shift down by the removed one's track count; the removed
     * subtitle is not released here.
     */
    public void removeSubtitle(Subtitle subtitle) {
        if(mSubtitleList != null) {
            mSubtitleList.remove(subtitle);
        }
    }

    /**
     * The synchronized view is backed by mSubtitleList, so changes made through it change this
     * player's list and its track numbering.
     */
    @Override
    public List<Subtitle> getSubtitles() {
        return mSubtitleList == null ? null : Collections.synchronizedList(mSubtitleList);
    }

    @Override
    public String getFileHash() {
        return getFileHashNative();
    }

    @Override
    public boolean isSPDIFOutput() {
        return isSPDIFOutputNative();
    }

    @Override
    public void setSPDIFOutput(boolean isSPDIF) {
        setSPDIFOutputNative(isSPDIF);
    }

    @Override
    public Bitmap getSnapshot() {
        return getSnapshotNative();
    }

    @Override
    public Bitmap getAttachedPicture() {
        return getAttachedPictureNative();
    }

    /**
     * Expects a JSON array of objects with title and pos. An empty or missing title becomes null,
     * so [{"title":"","pos":12.5}] gives one Bookmark with a null title at 12.5. A missing pos or
     * malformed JSON throws a RuntimeException wrapping the JSONException.
     */
    @Override
    public ArrayList<Bookmark> getB2BServiceBookmarks() {
        ArrayList<Bookmark> ret = new ArrayList<Bookmark>();
        String bookmarks = getB2BServiceBookmarksNative();

        try {
            JSONArray jreq = new JSONArray(bookmarks);
            for (int i = 0; i < jreq.length(); ++i) {
                JSONObject jb = jreq.getJSONObject(i);
                String title = jb.optString("title", null);
                if (title != null && title.length() <= 0)
                    title = null;
                ret.add(new Bookmark(title, jb.getDouble("pos")));
            }
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return ret;
    }

    @Override
    public HashMap<String, Object> getB2BServiceSettings() {
        return getB2BServiceSettingsNative();
    }

    /**
     * Reverse of getB2BServiceBookmarks, keeping list order. JSONObject.put with a null title
     * removes that key, and the reader's optString then returns null again.
     */
    @Override
    public void putB2BServiceBookmarks(ArrayList<Bookmark> bookmarks) {
        JSONArray jreq = new JSONArray();
        for (Bookmark b : bookmarks)
        {
            try {
                JSONObject jb = new JSONObject();
                jb.put("title", b.getTitle());
                jb.put("pos", b.getPos());
                jreq.put(jb);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        String bookmarksString = jreq.toString();
        putB2BServiceBookmarksNative(bookmarksString);
    }

    @Override
    public double getAudioBoost() {
        return getAudioBoostNative();
    }

    /**
     * Like setAudioBoost, the info listener is called synchronously on the caller's thread.
     */
    @Override
    public void setAudioDelayTime(double time) {
        setAudioDelayTimeNative(time);

        if(mOnInfoListener != null) {
            mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_PLAYBACK_AUDIO_DELAY_UPDATE, 0);
        }
    }

    @Override
    public double getAudioDelayTime() {
        return getAudioDelayTimeNative();
    }

    /**
     * Like setAudioBoost, the info listener is called synchronously on the caller's thread.
     */
    @Override
    public void setVolume(double volume) {
        setVolumeNative(volume);

        if(mOnInfoListener != null) {
            mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_PLAYBACK_VOLUME_CHANGED, 0);
        }
    }

    @Override
    public double getVolume() {
        return getVolumeNative();
    }

    /**
     * Returns the device model from Build.MODEL, not a codec name.
     */
    @Override
    public String getDecoderName() {
        return Build.MODEL;
    }

    @Override
    public boolean isScrubbing() {
        return isScrubbingNative();
    }

    @Override
    public void setNetworkBufferTime(double buftime) {
        setNetworkBufferTimeNative(buftime);
    }

    @Override
    public double getNetworkBufferTime() {
        return getNetworkBufferTimeNative();
    }

    /**
     * Numbers below getTrackCountNative() go to native. Higher numbers walk mSubtitleList,
     * subtracting each subtitle's track count. Example: 3 native tracks and subtitles of 2 and 4
     * tracks; track 6 passes the first (3 to 4) and selects local track 6 - 5 = 1 of the second. A
     * number past every subtitle track is ignored.
     */
    @Override
    public void selectTrack(int track) {
        if(track >= getTrackCountNative()) {    // subtitle track
            int trackIndex = getTrackCountNative();

            for(Subtitle subtitle : mSubtitleList) {
                if(track < trackIndex + subtitle.getTrackCount()) {
                    NLog.i(TAG,  "selectTrack subtitle START : " + track);

                    int subtitleTrackIndex = track - trackIndex;
                    String trackString = subtitle.getTrack(subtitleTrackIndex);
                    // If the track JSON does not parse, the bitmap step is skipped and the track
                    // is still selected.
                    try {
                        JSONObject jo = new JSONObject(trackString);
                        String dataType = jo.getString("dataType");
                        // a bitmap subtitle is shown alone, so deselect every bitmap track first
                        if (dataType.equalsIgnoreCase("bitmap"))
                            deselectAllBitmapSubtitleTrack();
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    subtitle.selectTrack(subtitleTrackIndex);

                    NLog.i(TAG,  "selectTrack subtitle END : " + track);

                    return;
                }

                trackIndex += subtitle.getTrackCount();
            }
        } else {
            selectTrackNative(track);
        }
    }

    /**
     * Uses the same numbering as selectTrack but has no bitmap step; a number past every track is
     * ignored.
     */
    @Override
    public void deselectTrack(int track) {
        if(track >= getTrackCountNative()) {    // subtitle track
            int trackIndex = getTrackCountNative();

            for(Subtitle subtitle : mSubtitleList) {

                if(track < trackIndex + subtitle.getTrackCount()) {
                    int subtitleTrackIndex = track - trackIndex;

                    subtitle.deselectTrack(subtitleTrackIndex);
                    return;
                }

                trackIndex += subtitle.getTrackCount();
            }
        } else {
            deselectTrackNative(track);
        }
    }


    /**
     * index counts video tracks only and is turned into a position in getTrackInfo. Example: types
     * audio, video, video; index 1 selects position 2. An index with no matching video track does
     * nothing.
     */
    @Override
    public void selectVideoTrack(int index) {

        ArrayList<TrackInfo> trackInfo = getTrackInfo();
        if(trackInfo != null) {
            int resultIndex = index;
            index = 0;
            int trackIndex = 0;

            for(TrackInfo info : trackInfo) {

                if(info.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {  // video track
                    if(index == resultIndex) {
                        selectTrack(trackIndex);
                        return;
                    }

                    ++index;
                }

                ++trackIndex;
            }
        }
    }

    /**
     * Same mapping as selectVideoTrack, counting audio tracks only.
     */
    @Override
    public void selectAudioTrack(int index) {

        ArrayList<TrackInfo> trackInfo = getTrackInfo();
        if(trackInfo != null) {
            int resultIndex = index;
            index = 0;
            int trackIndex = 0;

            for(TrackInfo info : trackInfo) {

                if(info.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {  // audio track
                    if(index == resultIndex) {
                        selectTrack(trackIndex);
                        return;
                    }

                    ++index;
                }

                ++trackIndex;
            }
        }
    }

    /**
     * Same mapping over subtitle tracks only. The listener gets the subtitle-only index, not the
     * combined position, and only when a matching track was found.
     */
    @Override
    public void selectSubtitleTrack(int index, boolean selected) {

        ArrayList<TrackInfo> trackInfo = getTrackInfo();
        if(trackInfo != null) {
            int resultIndex = index;
            index = 0;
            int trackIndex = 0;

            for(TrackInfo info : trackInfo) {

                if(info.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {  // subtitle track
                    if(index == resultIndex) {
                        if(selected) {
                            selectTrack(trackIndex);
                        } else {
                            deselectTrack(trackIndex);
                        }

                        if(mOnSubtitleTrackSelectedListener != null) {
                            mOnSubtitleTrackSelectedListener.onSubtitleTrackSelected(index, selected);
                        }

                        return;
                    }

                    ++index;
                }

                ++trackIndex;
            }
        }
    }

    @Override
    public int getCurrentVideoStreamIndex() {
        return getCurrentVideoStreamIndexNative();
    }

    @Override
    public int getCurrentAudioStreamIndex() {
        return getCurrentAudioStreamIndexNative();
    }

    @Override
    public int getSelectedVideoStreamIndex() {
        return getSelectedVideoStreamIndexNative();
    }

    @Override
    public int getSelectedAudioStreamIndex() {
        return getSelectedAudioStreamIndexNative();
    }

    @Override
    public double getPlaybackRate() {
        return currentPlaybackRateNative();
    }

    @Override
    public void setPlaybackRate(double rate) {
        setCurrentPlaybackRateNative(rate);
    }

    @Override
    public int getTrackCount() {
        return getTrackCountNative();
    }

    /**
     * Any video track makes the type video, even when audio is present; audio is chosen only when
     * there is no video. Example: 1 video and 2 audio tracks give MEDIA_TYPE_VIDEO.
     */
    @Override
    public int getMediaType() {
        if (mMediaType == 0) {
            int videoCount = 0;
            int audioCount = 0;

            for (TrackInfo info : getTrackInfo()) {
                if (info.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    ++videoCount;
                    continue;
                }
                if (info.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    ++audioCount;
                }
            }

            if (videoCount > 0) {
                mMediaType = MEDIA_TYPE_VIDEO;
            } else if (audioCount > 0) {
                mMediaType = MEDIA_TYPE_AUDIO;
            } else {
                mMediaType = 0;
            }
        }
        return mMediaType;
    }

    /**
     * Native tracks come first, in native order, then each external subtitle's tracks in list
     * order; these positions are the numbers selectTrack and deselectTrack take. A native track
     * whose JSON fails to parse is left out, which moves each later position down by one.
     */
    @Override
    public ArrayList<TrackInfo> getTrackInfo() {
        ArrayList<TrackInfo> ret = new ArrayList<TrackInfo>();

        for (int i = 0; i < getTrackCountNative(); i++) {
            String trackString = getTrackNative(i);
            if (trackString == null || trackString.length() == 0) {
                // An empty native track still gets a placeholder entry, so later positions stay
                // equal to the native indexes.
                ret.add(new TrackInfo(0, null, null, 0, null, false));
            } else {
                try {
                    ret.add(new TrackInfo(trackString));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        // A subtitle track missing any of name, language, dataType or enabled is printed and
        // skipped; only dataType goes into its format map, and deselectAllBitmapSubtitleTrack
        // reads it from there.
        for(Subtitle subtitle : mSubtitleList) {
            for(int i=0; i<subtitle.getTrackCount(); ++i) {
                String trackString = subtitle.getTrack(i);
                try {
                    JSONObject jo = new JSONObject(trackString);
                    String name = jo.getString("name");
                    String language = jo.getString("language");
                    String dataType = jo.getString("dataType");
                    boolean enabled = jo.getBoolean("enabled");

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("dataType", dataType);
                    ret.add(new TrackInfo(3, map, name, 0, language, enabled));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    @Override
    public void setNetworkCacheSize(int size) {
        setNetworkCacheSizeNative(size);
    }

    /**
     * Only stored and returned by isLooping.
     */
    @Override
    public void setLooping(boolean loop) {
        mIsLooping = loop;
    }

    @Override
    public boolean isLooping() {
        return mIsLooping;
    }

    @Override
    public void setEnabledEmbeddedSubtitleFonts(boolean enabled) {
        setEnabledEmbeddedSubtitleFontsNative(enabled);
    }

    @Override
    public void setFullyStyledAss(boolean fully) {
        setFullyStyledAssNative(fully);
    }

    @Override
    public boolean isFullyStyledAss() {
        return isFullyStyledAssNative();
    }

    //
    // Listeners Setting
    //
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        // Each setter replaces the field at once; an event already posted reads the field when it
        // runs, so it reaches the new listener.
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnVideoDecoderChangedListener(OnVideoDecoderChangedListener listener) {
        mOnVideoDecoderChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnAudioStreamChangedListener(OnAudioStreamChangedListener listener) {
        mOnAudioStreamChangedListener = listener;
    }

    @Override
    public void setOnVideoStreamChangedListener(OnVideoStreamChangedListener listener) {
        mOnVideoStreamChangedListener = listener;
    }

    @Override
    public void setOnFontCacheUpdateListener(OnFontCacheUpdateListener listener) {
        mOnFontCacheUpdateListener = listener;
    }

    @Override
    public void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener listener) {
        mOnSubtitleTrackSelectedListener = listener;
    }

    /**
     * Applied natively at once; init sets VIDEO_SCALING_MODE_SCALE_TO_FILL as the starting mode.
     */
    public void setScalingMode(int mode) {
        setScalingModeNative(mode);
    }

    public int getScalingMode() {
        return scalingModeNative();
    }
}
