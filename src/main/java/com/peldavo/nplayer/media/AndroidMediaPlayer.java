/*
 * Wraps the platform android.media.MediaPlayer behind the IMediaPlayer interface, adding a
 * "section" mode that plays only a time range cut from the data-source path, plus a list of
 * external Subtitle objects whose tracks are listed after the platform's video and audio tracks.
 * setDataSource parses the section, the prepared callback clamps it and seeks to its start, and
 * start() runs a 100 ms timer that pauses, rewinds and reports completion at the section end.
 * Positions and durations seen by callers are relative to the section start while section mode is
 * on. Surface state comes in through SurfaceHolder callbacks, so the display is attached only once
 * a surface exists.
 */
package com.peldavo.nplayer.media;

import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.peldavo.nplayer.net.HttpServer;
import com.peldavo.nplayer.utils.NLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many interface methods are fixed stubs returning constants, null or empty collections; the
 * working members are the seeking, section timing, track listing and selection, listener wrapping
 * and surface handling.
 */
class AndroidMediaPlayer implements IMediaPlayer, SurfaceHolder.Callback {
    public final String TAG = AndroidMediaPlayer.class.getName();


    /**
     * Set to null by release(); most methods dereference it without a check, so the object cannot
     * be used for playback after release.
     */
    private android.media.MediaPlayer mMediaPlayer;
    /**
     * Order matters: selectTrack, deselectTrack and getTrackInfo all number subtitle tracks by
     * walking this list in insertion order.
     */
    private ArrayList<Subtitle> mSubtitleList;
    private boolean mIsFullyStyledAss;

    /**
     * Section bounds are absolute platform positions in milliseconds; mSectionEndPos is -1 when no
     * section has been set or after stop().
     */
    private boolean mIsSectionPlayMode = false;
    private int mSectionStartPos = 0;
    private int mSectionEndPos = -1;
    /**
     * Created on the constructing thread, so timer checks and rate-change notices are posted back
     * to that thread's looper.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer;
    /**
     * Tracked here rather than read from the platform so the section timer can skip its check
     * cheaply; start() clears it and pause, stop and release set it.
     */
    private boolean mIsPause = true;
    private OnCompletionListener mOnCompletionListener;
    private OnInfoListener mOnInfoListener;
    private OnSubtitleTrackSelectedListener mOnSubtitleTrackSelectedListener;
    /**
     * Set only by the platform prepared callback and cleared by setDataSource and stop; getters
     * return -1 or false while it is false.
     */
    private boolean mIsPrepared = false;
    private boolean mIsSufaceCreated = false;
    private SurfaceHolder mSurfaceHolder;
    private boolean mIsScrubbing = false;
    private double mPlaybackRate = 1.0;

    /**
     * In section mode msec is relative to the section start and is capped at the section end; with
     * a section of 10000 to 20000, seekTo(15000) gives 25000, which is past 20000, so it seeks to
     * 20000.
     */
    @Override
    public void seekTo(double msec) {
        if (this.mIsSectionPlayMode) {

            if (this.mSectionStartPos + msec > mSectionEndPos) {
                mMediaPlayer.seekTo(mSectionEndPos);
            } else
                mMediaPlayer.seekTo((int) (this.mSectionStartPos + msec));
        } else {
            mMediaPlayer.seekTo((int) msec);
        }
    }

    /**
     * Same section mapping as seekTo(double), but asks the platform to land on the nearest sync
     * frame.
     */
    @Override
    public void seekTo(double msec, double param1, double param2) {
        if (this.mIsSectionPlayMode) {

            if (this.mSectionStartPos + msec > mSectionEndPos)
                mMediaPlayer.seekTo(mSectionEndPos, android.media.MediaPlayer.SEEK_CLOSEST_SYNC);
            else
                mMediaPlayer.seekTo((int) (this.mSectionStartPos + msec), android.media.MediaPlayer.SEEK_CLOSEST_SYNC);
        } else {
            mMediaPlayer.seekTo((int) msec, android.media.MediaPlayer.SEEK_CLOSEST_SYNC);
        }
    }

    AndroidMediaPlayer() {
        init();
    }

    //
    // Private Methods
    //
    private void init() {
        NLog.i(TAG, "init");

        this.mSurfaceHolder = null;

        mMediaPlayer = new android.media.MediaPlayer();
        mSubtitleList = new ArrayList<Subtitle>();
    }

    /**
     * Replaces any running timer, then every 100 ms posts a check to mHandler so the platform
     * player is touched on the handler's thread rather than the timer thread.
     */
    private void startSectionTimer() {
        NLog.i(TAG, "startSectionTimer");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsPause)
                            return;
                        // Reaching the section end pauses, reports paused, rewinds to the section
                        // start and then fires completion, so a listener that restarts playback
                        // begins from the section start.
                        if (mMediaPlayer.getCurrentPosition() >= mSectionEndPos) {
                            mMediaPlayer.pause();

                            if (mOnInfoListener != null)
                                mOnInfoListener.onInfo(AndroidMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED, 0);

                            mMediaPlayer.seekTo(mSectionStartPos);
                            if (mOnCompletionListener != null) {
                                mOnCompletionListener.onCompletion(AndroidMediaPlayer.this);
                            }

                        }
                    }
                });
            }
        }, 0, 100L);
    }

    /**
     * Safe to call when no timer is running; release() and stop() rely on that.
     */
    private void stopSectionTimer() {
        NLog.i(TAG, "stopSectionTimer");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Maps an ordinal within one track type to the platform's global track index; with platform
     * tracks [video, audio, audio], type audio and streamId 1 selects index 2. An out-of-range
     * streamId selects nothing.
     */
    private void selectPlatformTrack(int trackType, int streamId) {
        android.media.MediaPlayer.TrackInfo[] mediaTrackInfoArray = mMediaPlayer.getTrackInfo();
        int typeTrackIndex = 0;
        for (int i = 0; i < mediaTrackInfoArray.length; i++) {
            if (mediaTrackInfoArray[i].getTrackType() == trackType) {
                if (typeTrackIndex == streamId) {
                    mMediaPlayer.selectTrack(i);
                    return;
                }
                typeTrackIndex++;
            }
        }
    }

    //
    // Public Methods
    //
    public void addSubtitle(Subtitle subtitle) {
        // The first subtitle added gets its track 0 selected; later ones keep whatever selection
        // they already have.
        if (getSubtitles().size() == 0) {
            subtitle.selectTrack(0);
        }
        mSubtitleList.add(subtitle);
    }

    /**
     * index runs across all subtitles' tracks in list order; with subtitles of 2 and 3 tracks,
     * index 3 falls in the second at offset 2, so its track 1 is deselected. An index past the
     * total does nothing.
     */
    public void deselectTrack(int index) {
        int offset = 0;
        for (Subtitle subtitle : mSubtitleList) {
            if (index < offset + subtitle.getTrackCount()) {
                subtitle.deselectTrack(index - offset);
                return;
            }
            offset += subtitle.getTrackCount();
        }
    }

    public Bitmap getAttachedPicture() {
        return null;
    }

    public double getAudioBoost() {
        return 1.0;
    }

    public double getAudioDelayTime() {
        return 0;
    }

    public ArrayList<Bookmark> getB2BServiceBookmarks() {
        return new ArrayList<Bookmark>();
    }

    public HashMap<String, Object> getB2BServiceSettings() {
        return new HashMap<String, Object>();
    }

    public int getCurrentAudioStreamIndex() {
        return 0;
    }

    /**
     * In section mode the result is relative to the section start, matching what seekTo expects.
     */
    public double getCurrentPosition() {
        if (!mIsPrepared)
            return -1;

        if (mIsSectionPlayMode) {
            return mMediaPlayer.getCurrentPosition() - mSectionStartPos;
        } else {
            return mMediaPlayer.getCurrentPosition();
        }
    }

    public int getCurrentVideoStreamIndex() {
        return 0;
    }

    public String getDecoderName() {
        return Build.MODEL;
    }

    /**
     * Section mode reports the section length; the end has already been clamped to the media
     * duration in the prepared callback.
     */
    public double getDuration() {
        if (!mIsPrepared)
            return -1;

        if (mIsSectionPlayMode)
            return mSectionEndPos - mSectionStartPos;
        else
            return mMediaPlayer.getDuration();
    }

    public Subtitle getEmbeddedSubtitle() {
        return null;
    }

    public String getFileHash() {return null;}

    public int getFrameHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    public int getFrameWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    public boolean getHardwareCodecEnabled(String codec) {
        return false;
    }

    public String getLastError() {
        return "";
    }

    public String getLyrics() {
        return null;
    }

    // Returns 1 if a video track exists, 2 for audio only, otherwise 0
    public int getMediaType() {
        if (mMediaPlayer == null)
            return 0;

        int result = 0;
        // Track info is read only once prepared with a positive duration; a video track returns 1
        // immediately, otherwise any audio track leaves 2.
        if (mIsPrepared && mMediaPlayer.getDuration() > 0) {
            // A RuntimeException from the platform is logged and the value found so far is
            // returned.
            try {
                android.media.MediaPlayer.TrackInfo[] trackInfos = mMediaPlayer.getTrackInfo();
                if (trackInfos == null) {
                    return 0;
                }

                // Devices whose model name starts with this prefix always report 0.
                if (Build.MODEL.startsWith("SHV-E210")) {
                    return 0;
                }

                for (android.media.MediaPlayer.TrackInfo trackInfo : trackInfos) {
                    if (trackInfo.getTrackType() ==
                            android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        result = 2;
                        continue;
                    } else if (trackInfo.getTrackType() ==
                            android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                        return 1;
                    } else {
                        trackInfo.getTrackType();
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public double getNetworkBufferTime() {
        return 0;
    }

    public double getPlayTime() {
        return 0;
    }

    public double getPlaybackRate() {
        return mPlaybackRate;
    }

    public double getRealPlayTime() {
        return 0;
    }

    public int getSelectedAudioStreamIndex() {
        return -1;
    }

    public int getSelectedVideoStreamIndex() {
        return -1;
    }

    public Bitmap getSnapshot() {
        return null;
    }

    /**
     * The returned wrapper shares mSubtitleList, so adding through it changes this player's list.
     */
    public List<Subtitle> getSubtitles() {
        return Collections.synchronizedList(mSubtitleList);
    }

    /**
     * Counts platform tracks only; external subtitle tracks are not included.
     */
    public int getTrackCount() {
        if (mMediaPlayer.getTrackInfo() != null)
            return mMediaPlayer.getTrackInfo().length;
        else
            return 0;
    }

    /**
     * Builds entries in a fixed order: platform video (type 1) and audio (type 2) tracks in
     * platform order, then every external subtitle track (type 3). Platform tracks are skipped
     * when the player is null or has no positive duration, but subtitles are still listed.
     */
    public ArrayList<TrackInfo> getTrackInfo() {
        ArrayList<TrackInfo> trackInfos = new ArrayList<TrackInfo>();
        if (mMediaPlayer != null && mMediaPlayer.getDuration() > 0) {
            android.media.MediaPlayer.TrackInfo[] mediaTrackInfoArray = mMediaPlayer.getTrackInfo();
            if (mediaTrackInfoArray != null) {
                for (int i = 0, size = mediaTrackInfoArray.length; i < size; i++) {
                    android.media.MediaPlayer.TrackInfo trackInfo = mediaTrackInfoArray[i];
                    if (trackInfo.getTrackType() == android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                        MediaFormat mediaFormat = trackInfo.getFormat();
                        String trackName = "";
                        HashMap<String, String> properties = new HashMap<String, String>();
                        // Without a MediaFormat the name is cut from the track's toString text
                        // between "mime=" and the next comma; for text "x mime=video/avc, y" the
                        // name becomes "avc". If either marker is missing the name stays empty.
                        if (mediaFormat == null) {
                            String infoString = trackInfo.toString();

                            final String key = "mime=";
                            int index = infoString.indexOf(key);
                            if (index != -1) {
                                String mimeType = infoString.substring(index + key.length());
                                index = mimeType.indexOf(",");
                                if (index != -1) {
                                    trackName = mimeType.substring(0, index).replace("video/", "");
                                }
                            }
                        } else {
                            if (mediaFormat.getString(MediaFormat.KEY_MIME) != null)
                                trackName = mediaFormat.getString(MediaFormat.KEY_MIME).replace("video/", "");
                        }
                        String trackLang = trackInfo.getLanguage();

                        // The selected flag compares the platform index i with the platform's
                        // selected track of that type.
                        trackInfos.add(new TrackInfo(1,
                                properties,
                                trackName, 0,
                                trackLang,
                                i == mMediaPlayer.getSelectedTrack(android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO)));
                        continue;
                    } else if (trackInfo.getTrackType() == android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        MediaFormat mediaFormat = trackInfo.getFormat();
                        String trackName = "";
                        HashMap<String, String> properties = new HashMap<String, String>();
                        if (mediaFormat == null) {
                            String infoString = trackInfo.toString();


                            final String key = "mime=";
                            int index = infoString.indexOf(key);
                            if (index != -1) {
                                String mimeType = infoString.substring(index + key.length());
                                index = mimeType.indexOf(",");
                                if (index != -1) {
                                    trackName = mimeType.substring(0, index).replace("audio/", "");
                                }
                            }
                        } else {
                            if (mediaFormat.getString(MediaFormat.KEY_MIME) !=  null)
                                trackName = mediaFormat.getString(MediaFormat.KEY_MIME).replace("audio/", "");
                        }
                        String trackLang = trackInfo.getLanguage();

                        trackInfos.add(new TrackInfo(2,
                                properties,
                                trackName, 0,
                                trackLang,
                                i == mMediaPlayer.getSelectedTrack(android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)));
                        continue;
                    }
                }
            }
        }

        // Each subtitle track is a JSON string; one missing name, language, dataType or enabled is
        // logged and left out of the list.
        for (Subtitle subtitle : mSubtitleList) {
            for (int trackNum=0; trackNum < subtitle.getTrackCount(); trackNum++) {
                String track = subtitle.getTrack(trackNum);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(track);
                    String name = jsonObject.getString("name");
                    String lang = jsonObject.getString("language");
                    String type = jsonObject.getString("dataType");
                    boolean selected = jsonObject.getBoolean("enabled");
                    Map<String, String> properties = new HashMap<String, String>();
                    properties.put("dataType", type);
                    trackInfos.add(new TrackInfo(3,
                            properties, name, 0, lang, selected));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return trackInfos;
    }

    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    public double getVolume() {
        return 1.0;
    }

    public boolean isFullyStyledAss() {
        return mIsFullyStyledAss;
    }

    public boolean isHardwareVideoDecodingAvailable() {
        return false;
    }

    public boolean isHardwareVideoDecodingEnabled() {
        return false;
    }

    public boolean isLooping() {
        return mMediaPlayer.isLooping();
    }

    public boolean isPlaying() {
        if (!mIsPrepared) {
            return false;
        }
        return mMediaPlayer.isPlaying();
    }

    public boolean isSPDIFOutput() {
        return false;
    }

    public boolean isScrubbing() {
        return mIsScrubbing;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * The section timer is stopped on pause and restarted by start(), so no end check runs while
     * paused.
     */
    public void pause() {
        mMediaPlayer.pause();
        mIsPause = true;
        if (mIsSectionPlayMode) {
            stopSectionTimer();
        }
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED, 0);
        }
    }

    /**
     * The opening notice is sent after the blocking prepare returns.
     */
    public void prepare() throws IllegalStateException, IOException {
        mMediaPlayer.prepare();

        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING, 0);
        }
    }

    /**
     * The opening notice is sent right after the asynchronous prepare is requested; the opened
     * notice comes later from the prepared callback.
     */
    public void prepareAsync() {
        mMediaPlayer.prepareAsync();

        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING, 0);
        }
    }

    public void putB2BServiceBookmarks(ArrayList<Bookmark> bookmarks) {

    }

    /**
     * Sets the pause flag and stops the timer before the platform player is freed, so no posted
     * check keeps running its timer; each subtitle is released too.
     */
    public void release() {
        mIsPause = true;
        stopSectionTimer();
        for (Subtitle subtitle : mSubtitleList) {
            subtitle.release();
        }
        mMediaPlayer.release();
        mMediaPlayer =  null;
    }

    public void removeSubtitle(Subtitle subtitle) {
        mSubtitleList.remove(subtitle);
    }

    public void reset() {
        mMediaPlayer.reset();
    }

    public void scrubToTime(double time) {
        seekTo(time);
    }


    /**
     * streamId counts audio entries in getTrackInfo order, which matches platform order for audio,
     * so the same ordinal is passed on to selectPlatformTrack. An out-of-range streamId does
     * nothing.
     */
    public void selectAudioTrack(int streamId) {
        ArrayList<TrackInfo> trackInfos = getTrackInfo();
        if (trackInfos == null)
            return;

        int i = 0;
        int audioTrackIndex = 0;
        for (TrackInfo trackInfo : trackInfos) {
            if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                if (audioTrackIndex == streamId) {
                    selectPlatformTrack(android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, audioTrackIndex);
                    return;
                } else {
                    audioTrackIndex++;
                }
            }
            i++;
        }
    }

    /**
     * trackIndex counts type-3 entries; these are listed in mSubtitleList order, so the same
     * ordinal works as the global subtitle index for selectTrack and deselectTrack.
     */
    public void selectSubtitleTrack(int trackIndex, boolean select) {
        ArrayList<TrackInfo> trackInfos = getTrackInfo();
        if (trackInfos == null)
            return;

        int i = 0;
        int subtitleTrackIndex = 0;
        for (TrackInfo trackInfo : trackInfos) {
            if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                if (subtitleTrackIndex == trackIndex) {
                    if (select)
                        selectTrack(subtitleTrackIndex);
                    else
                        deselectTrack(subtitleTrackIndex);

                    if (mOnSubtitleTrackSelectedListener != null) {
                        // The listener is told the track index with false as the second argument
                        // whether the track was selected or deselected.
                        mOnSubtitleTrackSelectedListener.onSubtitleTrackSelected(trackIndex, false);
                    }

                    return;
                } else {
                    subtitleTrackIndex++;
                }
            }
            i++;
        }
    }

    /**
     * Uses the same running offset over mSubtitleList as deselectTrack; an index past all subtitle
     * tracks does nothing.
     */
    public void selectTrack(int index) {
        int offset = 0;
        for (Subtitle subtitle : mSubtitleList) {
            if (index < offset + subtitle.getTrackCount()) {
                subtitle.selectTrack(index - offset);
                return;
            }
            offset += subtitle.getTrackCount();
        }
    }

    public void selectVideoTrack(int streamId) {
        ArrayList<TrackInfo> trackInfos = getTrackInfo();
        if (trackInfos == null)
            return;

        int i = 0;
        int videoTrackIndex = 0;
        for (TrackInfo trackInfo : trackInfos) {
            if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                if (videoTrackIndex == streamId) {
                    selectPlatformTrack(android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, videoTrackIndex);
                    return;
                } else {
                    videoTrackIndex++;
                }
            }
            i++;
        }
    }

    public void setAudioBoost(double num) {

    }

    public void setAudioDelayTime(double time) {

    }

    /**
     * Clears the prepared flag so getters return -1 or false until the new source is prepared.
     */
    public void setDataSource(String path) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        mIsPrepared = false;

        if (path.indexOf("file://") == 0) {
            path = path.replace("file://", "");
        }

        // A "#t=start,end" suffix (in seconds) selects a section of the media
        int clipPos = path.lastIndexOf("#t=");
        if (clipPos != -1) {
            // Values are whole seconds converted to milliseconds: "#t=10,20" gives 10000 and
            // 20000. A non-numeric value throws NumberFormatException; a suffix without exactly
            // two parts leaves section mode as it was, but the suffix is still cut from the path.
            String clipManifest = path.substring(clipPos + 3);

            String[] clipManifestArray = clipManifest.split(",");
            if (clipManifestArray.length == 2) {
                mSectionStartPos = Integer.valueOf(clipManifestArray[0]).intValue() * 1000;
                mSectionEndPos = Integer.valueOf(clipManifestArray[1]).intValue() * 1000;

                mIsSectionPlayMode = true;
            }

            path = path.substring(0, clipPos);
        } else {
            mIsSectionPlayMode = false;
        }

        try {
            if (path.startsWith("/") && path.indexOf("_NDRM_KEY_") != -1 && path.indexOf("_NDRM_UKEY_") != -1)
                mMediaPlayer.setDataSource(path);
            else
                mMediaPlayer.setDataSource(path);
        } catch (IOException e) {
            // If the platform rejects the path with IOException, it is retried through the local
            // HttpServer proxy URL for the same path.
            String proxyUrl = HttpServer.sharedServer().getProxyUrl(path);
            mMediaPlayer.setDataSource(proxyUrl);
        }
    }

    /**
     * Moves this player's surface callback from the old holder to the new one; the display is
     * attached now only if a surface already exists, otherwise surfaceCreated attaches it.
     */
    public void setDisplay(SurfaceHolder surfaceHolder) {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(this);
        }

        if (surfaceHolder != null) {
            surfaceHolder.addCallback(this);
            NLog.i(TAG, "setDisplay " + surfaceHolder.isCreating());
        }
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mSurfaceHolder = surfaceHolder;
        if (mIsSufaceCreated) {
            mMediaPlayer.setDisplay(surfaceHolder);
        }
    }

    public void setEnabledEmbeddedSubtitleFonts(boolean enabled) {
    }

    public void setFullyStyledAss(boolean fullyStyledAss) {
        mIsFullyStyledAss = fullyStyledAss;
    }

    public void setHardwareCodecEnabled(String codec, boolean enabled) {
    }

    public void setHardwareVideoDecodingEnabled(boolean hardwareVideoDecodingEnabled) {
    }

    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    public void setNetworkBufferTime(double streamTime) {
    }

    public void setNetworkCacheSize(int cacheSize) {
    }

    public void setOnAudioStreamChangedListener(OnAudioStreamChangedListener listener) {
    }

    public void setOnCompletionListener(final OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
        // The platform completion first reports paused to the info listener, then forwards
        // completion to the stored listener.
        mMediaPlayer.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mediaPlayer) {
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(AndroidMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED, 0);
                }
                mOnCompletionListener.onCompletion(AndroidMediaPlayer.this);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener onErrorListener) {
        mMediaPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mediaPlayer, int what, int extra) {
                return onErrorListener.onError(AndroidMediaPlayer.this, what, extra, null);
            }
        });
    }

    public void setOnFontCacheUpdateListener(OnFontCacheUpdateListener listener) {
    }

    /**
     * Both stored in mOnInfoListener for this class's own notices and wrapped for platform info
     * events, which are logged before being forwarded.
     */
    public void setOnInfoListener(final OnInfoListener onInfoListener) {
        mOnInfoListener = onInfoListener;
        mMediaPlayer.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mediaPlayer, int what, int extra) {
                NLog.i(TAG, String.format("onInfo : %d %d", what, extra));

                return onInfoListener.onInfo(AndroidMediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnPreparedListener(final OnPreparedListener onPreparedListener) {
        mMediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(android.media.MediaPlayer mediaPlayer) {
                // In section mode an end beyond the media is clamped to the duration (end 20000
                // with duration 15000 becomes 15000), then playback is moved to the section start
                // before listeners hear opened and prepared.
                mIsPrepared = true;
                if (mIsSectionPlayMode) {
                    if (mSectionEndPos > mMediaPlayer.getDuration()) {
                        mSectionEndPos = mMediaPlayer.getDuration();
                    }
                    mMediaPlayer.seekTo(mSectionStartPos);
                }

                if (mOnInfoListener != null)
                    mOnInfoListener.onInfo(AndroidMediaPlayer.this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED, 0);
                onPreparedListener.onPrepared(AndroidMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener listener) {
        mOnSubtitleTrackSelectedListener = listener;
    }

    @Override
    public void setOnVideoDecoderChangedListener(OnVideoDecoderChangedListener listener) {
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener onVideoSizeChangedListener) {
        mMediaPlayer.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(android.media.MediaPlayer mediaPlayer, int width, int height) {
                onVideoSizeChangedListener.onVideoSizeChanged(AndroidMediaPlayer.this, width, height);
            }
        });
    }

    public void setOnVideoStreamChangedListener(OnVideoStreamChangedListener listener) {
    }

    /**
     * The rate is always stored for getPlaybackRate but applied to the platform only once
     * prepared.
     */
    public void setPlaybackRate(double playbackRate) {
        mPlaybackRate = playbackRate;
        if (mIsPrepared) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed((float) playbackRate));
            } else {
                // Setting the speed resumes playback, so pause again to stay paused
                mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed((float) playbackRate));
                mMediaPlayer.pause();
            }
            // Posted rather than called directly, so the rate-update notice arrives after this
            // method returns.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnInfoListener != null)
                        mOnInfoListener.onInfo(AndroidMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYBACK_RATE_UPDATE, 0);
                }
            });
        }
    }

    public void setSPDIFOutput(boolean spdifOutput) {
    }

    public void setStreamVolume(double streamVolume) {
    }

    public void setSurface(Surface surface) {
        mMediaPlayer.setSurface(surface);
    }

    public void setSurfaceChanged(Surface surface, int width, int height) {
        NLog.i(TAG, "setSurfaceChanged : " + width + " " + height);
    }

    public void setUserAgent(String userAgent) {
    }

    public void setVolume(double volume) {
    }

    /**
     * The timer is started only after the platform start, and the pause flag cleared afterwards;
     * the timer's first check is posted to the handler, so it runs after this method returns when
     * both are on the same thread.
     */
    public void start() {
        mMediaPlayer.start();
        if (mIsSectionPlayMode) {
            startSectionTimer();
        }
        mIsPause = false;
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING, 0);
        }
    }

    public void startScrubbing() {
    }

    /**
     * Detaches the surface callback, stops the timer and leaves section mode; the stopped and
     * closed notices and the platform stop happen only if the source was prepared.
     */
    public void stop() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(this);
        }
        mIsPause = true;
        if (mIsSectionPlayMode) {
            stopSectionTimer();
        }
        mIsSectionPlayMode = false;
        if (mIsPrepared) {
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED, 0);
                mOnInfoListener.onInfo(this, MediaPlayer.MEDIA_INFO_OPENSTATE_CLOSED, 0);
            }
            mMediaPlayer.stop();
        }
        mIsPrepared = false;
        // Marks that no section is set, matching the initial state.
        mSectionEndPos = -1;

        // Resets every listener to null, so a caller must register listeners again before the next
        // playback.
        setOnCompletionListener(null);
        setOnErrorListener(null);
        setOnInfoListener(null);
        setOnPreparedListener(null);
        setOnVideoDecoderChangedListener(null);
        setOnVideoSizeChangedListener(null);
    }

    public void stopScrubbing() {
    }

    /**
     * Reattaches the display to the holder on every change; the null check keeps this callback
     * harmless after release().
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        NLog.i(TAG, "surfaceChanged");
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    /**
     * Records that a surface exists so a later setDisplay attaches the holder at once.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        NLog.i(TAG, "surfaceCreated");
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
        mIsSufaceCreated = true;
    }

    /**
     * Detaches the platform display before the surface goes away and clears the flag so setDisplay
     * waits for a new surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        mIsSufaceCreated = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }

        NLog.i(TAG, "surfaceDestroyed");
    }
}
