/*
 * Declares the contract of a media player with package-private access, so only types in this
 * package can see or implement it. Its methods cover the data source and surface setup, preparing,
 * starting, pausing and stopping, seeking and scrubbing, switching audio, video and subtitle
 * streams, audio tuning, and queries for frame size, timing and status. Events come back through
 * ten nested single-method listener interfaces, and each one is registered by its own
 * setOn...Listener method. Every listener except the subtitle-track one is handed the player that
 * raised the event. No method bodies are declared, so all behavior and any call order are left to
 * implementations.
 */
package com.peldavo.nplayer.media;

import android.graphics.Bitmap;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

interface IMediaPlayer {
    //////////////////////////////////////////////////////////////////////
    // Callback Interfaces
    //////////////////////////////////////////////////////////////////////
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        /**
         * Unlike the other callbacks, this one carries a message string as well as two int codes,
         * and it returns a boolean whose meaning is set by the code that calls it.
         */
        boolean onError(IMediaPlayer mp, int what, int extra, String message);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    interface OnSubtitleTrackSelectedListener {
        /**
         * This is the only callback without the player argument; its index and embedded parameters
         * match the two parameters of selectSubtitleTrack.
         */
        void onSubtitleTrackSelected(int index, boolean embedded);
    }

    interface OnVideoDecoderChangedListener {
        void onVideoDecoderChanged(IMediaPlayer mp, boolean ishwdec);
    }

    interface OnAudioStreamChangedListener {
        void onAudioStreamChanged(IMediaPlayer mp, int selIdx);
    }

    interface OnVideoStreamChangedListener {
        void onVideoStreamChanged(IMediaPlayer mp, int selIdx);
    }

    interface OnFontCacheUpdateListener {
        void onFontCacheUpdate(IMediaPlayer mp, boolean isEnd);
    }

    //////////////////////////////////////////////////////////////////////
    // Types
    //////////////////////////////////////////////////////////////////////
    int MEDIA_TYPE_UNKNOWN = 0;
    int MEDIA_TYPE_VIDEO = 1;
    int MEDIA_TYPE_AUDIO = 2;

    //////////////////////////////////////////////////////////////////////
    // Stream & Track APIs
    //////////////////////////////////////////////////////////////////////

    void setLooping(boolean flag);

    boolean isLooping();

    /**
     * Of the two prepare methods, only this one declares a checked exception, IOException, which
     * callers must catch or rethrow; prepareAsync declares none.
     */
    void prepare() throws IllegalStateException, IOException;

    void prepareAsync();

    void seekTo(double msec);

    /**
     * This overload of seekTo also takes two tolerance values, one before and one after the target
     * position.
     */
    void seekTo(double msec, double tolerance_before, double tolerance_after);

    int getCurrentVideoStreamIndex();

    int getCurrentAudioStreamIndex();

    void selectTrack(int streamIdx);

    void deselectTrack(int streamIdx);

    void selectAudioTrack(int streamIdx);

    void selectVideoTrack(int streamIdx);

    // get track (buffer) informations
    ArrayList<TrackInfo> getTrackInfo();

    void selectSubtitleTrack(
            int streamIdx, boolean embedded);

    void setNetworkBufferTime(double netBufferTime);

    double getNetworkBufferTime();

    String getFileHash();

    void setNetworkCacheSize(int bytes);

    //////////////////////////////////////////////////////////////////////
    // Control & Setting APIs
    //////////////////////////////////////////////////////////////////////

    void setDisplay(SurfaceHolder sh);

    void setSurface(Surface surface);

    void setUserAgent(String userAgent);

    /**
     * Of the four declared exceptions, only IOException is checked; IllegalArgumentException,
     * SecurityException and IllegalStateException are runtime exceptions that callers need not
     * catch.
     */
    void setDataSource(String path)
            throws IllegalArgumentException, SecurityException, IllegalStateException, IOException;

    void start();

    void stop();

    void pause();

    void release();

    void reset();

    double getDuration();

    double getCurrentPosition();

    void setAudioDelayTime(double sec);

    double getAudioDelayTime();

    void setAudioBoost(double gain);

    double getAudioBoost();

    // Set Decoding Option
    void setHardwareVideoDecodingEnabled(boolean enable);

    boolean isHardwareVideoDecodingEnabled();

    boolean isHardwareVideoDecodingAvailable();

    // Set Media Controller
    void startScrubbing();

    void scrubToTime(double msec);

    void stopScrubbing();

    boolean isScrubbing();

    void setPlaybackRate(double rate);

    double getPlaybackRate();

    boolean isPlaying();

    //////////////////////////////////////////////////////////////////////
    // Get Data & Status APIs
    //////////////////////////////////////////////////////////////////////

    int getFrameWidth();

    int getFrameHeight();

    double getPlayTime();

    double getRealPlayTime();

    int getSelectedVideoStreamIndex();

    int getSelectedAudioStreamIndex();

    double getVolume();

    void setVolume(double vol);

    Bitmap getSnapshot();

    String getLyrics();

    int getVideoWidth();

    int getVideoHeight();

    /**
     * Both bookmark methods fix the concrete ArrayList type, so implementations cannot use another
     * List type here.
     */
    ArrayList<Bookmark> getB2BServiceBookmarks();

    void putB2BServiceBookmarks(ArrayList<Bookmark> bookmarks);

    //////////////////////////////////////////////////////////////////////
    // Event Listeners
    //////////////////////////////////////////////////////////////////////
    void setOnPreparedListener(OnPreparedListener l);

    void setOnCompletionListener(OnCompletionListener l);

    void setOnErrorListener(OnErrorListener l);

    void setOnInfoListener(OnInfoListener l);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);

    void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener l);

    void setOnVideoDecoderChangedListener(OnVideoDecoderChangedListener l);

    void setOnAudioStreamChangedListener(OnAudioStreamChangedListener l);

    void setOnVideoStreamChangedListener(OnVideoStreamChangedListener l);

    void setOnFontCacheUpdateListener(OnFontCacheUpdateListener l);

    //////////////////////////////////////////////////////////////////////
    // Other APIs
    //////////////////////////////////////////////////////////////////////
    String getLastError();

    boolean getHardwareCodecEnabled(String mime);

    void setHardwareCodecEnabled(String mime, boolean enabled);

    /**
     * This returns the general List type, unlike getTrackInfo and the bookmark getter, which fix
     * ArrayList.
     */
    List<Subtitle> getSubtitles();

    void addSubtitle(Subtitle subtitle);

    void removeSubtitle(Subtitle subtitle);

    Subtitle getEmbeddedSubtitle();

    void setFullyStyledAss(boolean fullyStyledAss);

    boolean isFullyStyledAss();

    Bitmap getAttachedPicture();

    boolean isSPDIFOutput();

    void setSPDIFOutput(boolean enabled);

    /**
     * The int result can be compared with the MEDIA_TYPE constants declared above, which are
     * implicitly public static final.
     */
    int getMediaType();

    int getTrackCount();

    void setEnabledEmbeddedSubtitleFonts(boolean enabled);

    String getDecoderName();

    void setStreamVolume(double vol);

    /**
     * The map has String keys and untyped Object values, so callers must cast each value they
     * read.
     */
    HashMap<String, Object> getB2BServiceSettings();

    // public for pause / resume
    void onResume();

    void onPause();

    void setSurfaceChanged(Surface surface, int width, int height);

    void surfaceCreated(SurfaceHolder holder);

    void surfaceDestroyed(SurfaceHolder holder);

}
