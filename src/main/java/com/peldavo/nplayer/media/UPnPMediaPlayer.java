/*
 * Drives a remote UPnP renderer through the IMediaPlayer interface instead of decoding locally. A
 * UPnPControlPoint is created in loadMedia, which first exports every subtitle track as an SRT
 * file into the HTTP server's document root and then gives the renderer a proxy URL for the media
 * plus a URL for the selected SRT. The first load does not happen in prepare: prepare only asks
 * listeners to fetch subtitles, and update calls loadMedia when the "onSubtitleDownloadComplete"
 * notification arrives. Renderer callbacks for duration, transport state and status become
 * prepared, info, completion and error events. Changing the subtitle selection after preparation
 * saves the position, tears down the control point and reloads; the first nonzero duration of the
 * reload then seeks back.
 */
package com.peldavo.nplayer.media;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.peldavo.nplayer.net.HttpServer;
import com.peldavo.nplayer.net.IDevice;
import com.peldavo.nplayer.net.UPnPControlPoint;
import com.peldavo.nplayer.net.UPnPDevice;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so that NotificationCenter can deliver the subtitle download notification to
 * update.
 */
public class UPnPMediaPlayer implements IMediaPlayer, Observer {
    public final String TAG = "UPnPMediaPlayer";

    private MediaPlayer mMediaPlayer;
    private HttpServer.UPnPProxyUrl mProxyUrl;
    private UPnPDevice mUPnPDevice;
    private UPnPControlPoint mUPnPControlPoint;

    public static final Integer PLAY = 0;
    public static final Integer PAUSE = 1;

    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnPreparedListener mOnPreparedListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnVideoDecoderChangedListener mOnVideoDecoderChangedListener;
    private OnSubtitleTrackSelectedListener mOnSubtitleTrackSelectedListener;

    /**
     * Translates control point callbacks into this player's listener events, using the flags below
     * to tell a first open apart from a subtitle reload.
     */
    private UPnPControlPoint.OnUPnPControlPointListener mOnUPnPControlPointListener = new UPnPControlPoint.OnUPnPControlPointListener() {
        @Override
        public void onCurrentTrackDurationChanged(UPnPControlPoint controlPoint, double duration) {
            Log.i(TAG, "onCurrentTrackDurationChanged : " + duration);
            // A zero duration is ignored, so only the first nonzero report counts as the media
            // being opened.
            if(duration == 0)
                return;
            // The flag makes the open or prepared event fire once per load; the reload paths clear
            // it so the new control point can fire again.
            if(!mIsFristDurationChanged) {
                mIsFristDurationChanged = true;

                if (mOnInfoListener != null)
                    mOnInfoListener.onInfo(UPnPMediaPlayer.this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED, 0);

                // mChangeTrack separates a first open, which reports prepared, from a reload,
                // which must not report prepared a second time.
                if(!mChangeTrack) {
                    if (mOnPreparedListener != null)
                        mOnPreparedListener.onPrepared(UPnPMediaPlayer.this);

                    mIsPrepared = true;
                }
                else {
                    // reloaded after a subtitle change: resume where playback was
                    mChangeTrack = false;
                    // mPrevPosition was read from getCurrentTime, which is in the control point's
                    // own unit, so it is passed back unscaled, unlike seekTo, which divides
                    // milliseconds by 1000.
                    controlPoint.seek(mPrevPosition);
                }
            }
        }

        @Override
        public void onEndOfMedia(UPnPControlPoint controlPoint) {
            Log.i(TAG, "onEndOfMedia");
            if(mOnCompletionListener != null)
                mOnCompletionListener.onCompletion(UPnPMediaPlayer.this);
        }

        @Override
        public void onTransportStateChanged(UPnPControlPoint controlPoint, int nTransportState) {
            // The state is stored before the mChangeTrack check, so isPlaying follows the renderer
            // even while a reload hides the events.
            mState = nTransportState;
            Log.i(TAG, "onTransportStateChanged " + nTransportState);

            // While a reload is in progress, its stop and restart are not reported, so listeners
            // do not see the track change as a user stop.
            if(mOnInfoListener != null && ! mChangeTrack) {
                if (nTransportState == UPnPControlPoint.State.UPNP_TRANSPORT_STATE_PLAYING) {
                    mPlayCount = 0;
                    mOnInfoListener.onInfo(UPnPMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING, 0);
                }
                else if (nTransportState == UPnPControlPoint.State.UPNP_TRANSPORT_STATE_PAUSED_PLAYBACK) {
                    mOnInfoListener.onInfo(UPnPMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED, 0);
                }
                else if (nTransportState == UPnPControlPoint.State.UPNP_TRANSPORT_STATE_STOPPED) {
                    Log.i(TAG, "UPNP_TRANSPORT_STATE_STOPPED");
                    // A stop reported before the first prepared event is not forwarded.
                    if(mIsPrepared)
                        mOnInfoListener.onInfo(UPnPMediaPlayer.this, MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED, 0);
                }
            }
        }

        @Override
        public void onTransportStatusChanged(UPnPControlPoint controlPoint, int nTransportStatus) {
            // Of the status values, only an error status reaches a listener: onError with zero
            // codes and an empty message. The other values are only logged.
            mStatus = nTransportStatus;

            if (nTransportStatus == UPnPControlPoint.Status.UPNP_TRANSPORT_STATUS_UNKNOWN)
                Log.i(TAG, "onTransportStatusChanged UPNP_TRANSPORT_STATUS_UNKNOWN");
            else if(nTransportStatus == UPnPControlPoint.Status.UPNP_TRANSPORT_STATUS_OK)
                Log.i(TAG, "onTransportStatusChanged UPNP_TRANSPORT_STATUS_OK");
            else if(nTransportStatus == UPnPControlPoint.Status.UPNP_TRANSPORT_STATUS_ERROR_OCCURRED) {
                Log.i(TAG, "onTransportStatusChanged UPNP_TRANSPORT_STATUS_ERROR_OCCURRED");
                if(mOnErrorListener != null)
                    mOnErrorListener.onError(UPnPMediaPlayer.this, 0, 0, "");

            } else if(nTransportStatus == UPnPControlPoint.Status.UPNP_TRANSPORT_STATUS_VENDER)
                Log.i(TAG, "onTransportStatusChanged UPNP_TRANSPORT_STATUS_VENDER");
        }
    };
    /**
     * Scrubbing only records the target time; stopScrubbing issues one seek at the end.
     */
    private boolean mIsScrubbing = false;
    private boolean mIsLooping = false;
    private String mUrl = null;
    /**
     * Last transport status and state pushed by the renderer callbacks.
     */
    private int mStatus = UPnPControlPoint.Status.UPNP_TRANSPORT_STATUS_UNKNOWN;
    private int mState = UPnPControlPoint.State.UPNP_TRANSPORT_STATE_UNKNOWN;
    private Handler mHandler = new Handler();

    /**
     * Built by loadMedia from the subtitle tracks that exported successfully; getTrackCount reads
     * this list.
     */
    private ArrayList<TrackInfo> mTrackInfoList = new ArrayList<>();
    /**
     * Index of the selected track counted across all subtitles in list order; -1 means none is
     * selected.
     */
    private int mSelectTrack = -1;
    /**
     * True from the moment a reload starts until the reloaded media reports its first nonzero
     * duration.
     */
    private boolean mChangeTrack = false;
    /**
     * Playback position saved before a reload, in the control point's time unit.
     */
    private double mPrevPosition;
    /**
     * Latest scrubbing target in milliseconds, as passed to seekTo.
     */
    private double mLastScrubbingTime;
    /**
     * Set once the first load reports a nonzero duration; the deselect reload and the subtitle
     * selection reload require it.
     */
    private boolean mIsPrepared = false;
    private boolean mIsFristDurationChanged = false;
    private boolean mIsTryPause = false;
    private int mPauseCount = 0;
    private boolean mIsTryPlay = false;
    private int mPlayCount = 0;

    private Queue<Integer> mEventQueue = new LinkedList<Integer>();

    /**
     * Subtitles in the order they were added; global track indices run through their tracks in
     * this order.
     */
    private ArrayList<Subtitle> mSubtitleList;
    private boolean mIsFullyStyledAss = false;
    private String mUPnPSubtitlePath;

    /**
     * The device is cast to UPnPDevice, so any other IDevice type throws ClassCastException. The
     * observer registered here is removed again in release.
     */
    public UPnPMediaPlayer(IDevice device, MediaPlayer mediaPlayer) {
        this.mUPnPDevice = (UPnPDevice) device;
        this.mMediaPlayer = mediaPlayer;
        mSubtitleList = new ArrayList<>();
        NotificationCenter.defaultCenter().addObserver("onSubtitleDownloadComplete", this);
    }

    /**
     * Finds the subtitle that owns a global index by summing track counts. For example, with
     * subtitles of 2 and 3 tracks, index 3 fails the first check (3 < 2) and then passes 3 < 2 +
     * 3, so local track 1 of the second subtitle is deselected. A negative index skips the search.
     */
    private void _deselectTrack(int index, boolean reload) {
        if (index >= 0) {
            int baseTrackIndex = 0;
            for (Subtitle subtitle : mSubtitleList) {
                int traclCount = subtitle.getTrackCount();
                if (index < baseTrackIndex + traclCount) {
                    subtitle.deselectTrack(index - baseTrackIndex);
                    if (mSelectTrack == index)
                        mSelectTrack = -1;
                    break;
                }
                baseTrackIndex += traclCount;
            }
        }

        // This reload depends only on preparation, not on whether the selection changed, so a
        // deselect always restarts the renderer once the media is prepared.
        if (reload) {
            if(mIsPrepared) {
                if (mUPnPControlPoint != null) {
                    // The position is read before stop and release, because loadMedia runs only
                    // once the field is null and the old control point is gone after this.
                    mPrevPosition = mUPnPControlPoint.getCurrentTime();
                    mUPnPControlPoint.stop();
                    mUPnPControlPoint.release();
                    mUPnPControlPoint = null;

                    mChangeTrack = true;
                    mIsFristDurationChanged = false;
                    loadMedia();
                }
            }
        }
    }

    /**
     * Clears every track of every subtitle first, then selects the owner of the global index with
     * the same summing search as _deselectTrack. The previous index is kept so the reload step can
     * tell whether the selection moved.
     */
    private void _selectTrack(int index, boolean reload) {
        int prevSelectTrack = mSelectTrack;
        if (index >= 0) {
            for (Subtitle subtitle : mSubtitleList) {
                int totalCount = subtitle.getTrackCount();
                for (int i = 0; i < totalCount; i++) {
                    subtitle.deselectTrack(i);
                }
            }
            int baseTrackIndex = 0;
            for (Subtitle subtitle : mSubtitleList) {
                int traclCount = subtitle.getTrackCount();
                if (index < baseTrackIndex + traclCount) {
                    subtitle.selectTrack(index - baseTrackIndex);
                    mSelectTrack = index;
                    break;
                }
                baseTrackIndex += traclCount;
            }
        }

        if (reload) {
            // The renderer is reloaded only when mSelectTrack actually changed; selecting the
            // current track again costs nothing.
            if(prevSelectTrack != mSelectTrack) {
                if (mUPnPControlPoint != null) {
                    mPrevPosition = mUPnPControlPoint.getCurrentTime();
                    mUPnPControlPoint.stop();
                    mUPnPControlPoint.release();
                    mUPnPControlPoint = null;

                    // Setting mChangeTrack makes the listener seek back to mPrevPosition and hide
                    // transport events. Clearing the duration flag lets the new control point's
                    // first duration trigger that seek.
                    mChangeTrack = true;
                    mIsFristDurationChanged = false;
                    Log.i(TAG, "PrevPostion : " + mPrevPosition);
                    loadMedia();
                }
            }
        }
    }

    /**
     * Runs only while no control point exists, so every caller that reloads must release and clear
     * it first. Calls made while a control point is alive, such as a late notification, do
     * nothing.
     */
    private void loadMedia() {
        if(mUPnPControlPoint == null) {
            // The list is rebuilt on each load, so tracks added or removed since the last load are
            // picked up here.
            mTrackInfoList.clear();
            List<Subtitle> subtitleList = getSubtitles();
            if (subtitleList != null) {
                int subtitleListCount = subtitleList.size();
                int trackIndex = 0;
                for (int i = 0; i < subtitleListCount; i++) {
                    Subtitle subtitle = subtitleList.get(i);
                    String subTitlePath = HttpServer.sharedServer().getDocuemtnRoot();
                    int subtitleTrackCount = subtitle.getTrackCount();
                    for (int j = 0; j < subtitleTrackCount; j++) {
                        // each track is exported as <trackIndex>.SRT into the HTTP server's document root
                        if (subtitle.exportSRT(j, subTitlePath + "/" + String.format("%d.SRT", trackIndex))) {
                            String track = subtitle.getTrack(j);
                            try {
                                // Each track is a JSON string that needs name, language, dataType
                                // and enabled. A missing key is logged and leaves that track out
                                // of mTrackInfoList, but its exported file still takes a number,
                                // because trackIndex is increased outside the try.
                                JSONObject jsonObject = new JSONObject(track);

                                String name = jsonObject.getString("name");
                                String lang = jsonObject.getString("language");
                                String dataType = jsonObject.getString("dataType");
                                boolean enable = jsonObject.getBoolean("enabled");

                                Map<String, String> metaData = new HashMap<String, String>();
                                metaData.put("dataType", dataType);

                                TrackInfo trackInfo = new TrackInfo(3, metaData,
                                        name, 0, lang, enable);

                                mTrackInfoList.add(trackInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            trackIndex++;
                        }
                    }
                }
            }

            // The new control point reports back through mOnUPnPControlPointListener, so the flags
            // set by a reload decide how its events are handled.
            mUPnPControlPoint = new UPnPControlPoint(mUPnPDevice, mOnUPnPControlPointListener);

            String srtUrl = "";

            // The SRT URL names the file by mSelectTrack. For example, a selected track 2 gives a
            // path of "/2.SRT" on the server's local address and port. With no tracks or no
            // selection, an empty string goes to both the proxy and the renderer.
            if (mTrackInfoList.size() > 0 && mSelectTrack >= 0) {
                srtUrl = String.format("http://%s:%d/%d.SRT",
                        HttpServer.sharedServer().getLocalAddress(),
                        HttpServer.sharedServer().getPort(), mSelectTrack);
            }

            // Without a data source, the control point is created but nothing is loaded, so no
            // duration callback and no prepared event follow.
            if (mUrl != null) {
                mProxyUrl = HttpServer.sharedServer().getUPnPProxyUrl(mUrl, srtUrl);
                String proxyUrl = mProxyUrl.getUrl();

                // The title shown on the renderer is the file name from the UTF-8 decoded URL,
                // while the media itself is fetched through the local proxy.
                mUPnPControlPoint.load(Util.getFileName(Util.urlDecoding(mUrl, "UTF-8")), proxyUrl, srtUrl);
            }
        }
    }

    /**
     * The first subtitle added gets its track 0 selected as global index 0. Later subtitles are
     * appended unselected, and nothing is reloaded here.
     */
    @Override
    public void addSubtitle(Subtitle subtitle) {
        if (getSubtitles().size() == 0) {
            subtitle.selectTrack(0);
            mSelectTrack = 0;
        }
        mSubtitleList.add(subtitle);
    }

    @Override
    public void deselectTrack(int index) {
        _deselectTrack(index, true);
    }

    @Override
    public Bitmap getAttachedPicture() {
        return null;
    }

    @Override
    public double getAudioBoost() {
        return 1;
    }

    @Override
    public double getAudioDelayTime() {
        return 0;
    }

    @Override
    public ArrayList<Bookmark> getB2BServiceBookmarks() {
        return new ArrayList<>();
    }

    @Override
    public HashMap<String, Object> getB2BServiceSettings() {
        return new HashMap<>();
    }

    @Override
    public int getCurrentAudioStreamIndex() {
        return 0;
    }

    /**
     * The control point works in seconds and this interface in milliseconds. For example, 12.5
     * becomes 12500. The result is 0 when nothing is loaded.
     */
    @Override
    public double getCurrentPosition() {
        if(mUPnPControlPoint != null)
            return mUPnPControlPoint.getCurrentTime() * 1000;
        return 0;
    }

    @Override
    public int getCurrentVideoStreamIndex() {
        return 0;
    }

    @Override
    public String getDecoderName() {
        // The decoder reported is the renderer device's friendly name.
        return mUPnPDevice.getFriendlyName();
    }

    /**
     * Scaled from seconds to milliseconds like getCurrentPosition; 0 without a control point.
     */
    @Override
    public double getDuration() {
        if(mUPnPControlPoint != null)
            return mUPnPControlPoint.getDuration() * 1000;
        return 0;
    }

    @Override
    public Subtitle getEmbeddedSubtitle() {
        return null;
    }

    @Override
    public String getFileHash() {
        return null;
    }

    @Override
    public int getFrameHeight() {
        return 0;
    }

    @Override
    public int getFrameWidth() {
        return 0;
    }

    @Override
    public boolean getHardwareCodecEnabled(String codecName) {
        return false;
    }

    @Override
    public String getLastError() {
        return "";
    }

    @Override
    public String getLyrics() {
        return null;
    }

    @Override
    public int getMediaType() {
        return 0;
    }

    @Override
    public double getNetworkBufferTime() {
        return 0;
    }

    @Override
    public double getPlayTime() {
        return 0;
    }

    @Override
    public double getPlaybackRate() {
        return 1;
    }

    @Override
    public double getRealPlayTime() {
        return 0;
    }

    @Override
    public int getSelectedAudioStreamIndex() {
        return -1;
    }

    @Override
    public int getSelectedVideoStreamIndex() {
        return -1;
    }

    @Override
    public Bitmap getSnapshot() {
        return null;
    }

    /**
     * Each call wraps the same backing list, so changes made through the returned view change this
     * player's subtitles.
     */
    @Override
    public List<Subtitle> getSubtitles() {
        return Collections.synchronizedList(mSubtitleList);
    }

    /**
     * Counts the list built by the last loadMedia, so it is 0 before the first load even if
     * subtitles have been added.
     */
    @Override
    public int getTrackCount() {
        return mTrackInfoList.size();
    }

    /**
     * Parses the live subtitle tracks on every call, unlike getTrackCount. Tracks whose JSON is
     * missing a key are left out, so positions in the result count parsed tracks only.
     */
    @Override
    public ArrayList<TrackInfo> getTrackInfo() {
        ArrayList<TrackInfo> trackInfo = new ArrayList<TrackInfo>();
        for (Subtitle subtitle : mSubtitleList) {
            int totalCount = subtitle.getTrackCount();

            for (int i = 0; i < totalCount; i++) {
                String track = subtitle.getTrack(i);
                try {
                    JSONObject jsonObject = new JSONObject(track);

                    String name = jsonObject.getString("name");
                    String lang = jsonObject.getString("language");
                    String dataType = jsonObject.getString("dataType");
                    boolean enable = jsonObject.getBoolean("enabled");

                    Map<String, String> metaData = new HashMap<String, String>();
                    metaData.put("dataType", dataType);

                    TrackInfo trackInfoItem = new TrackInfo(3, metaData,
                            name, 0, lang, enable);

                    trackInfo.add(trackInfoItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return trackInfo;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public double getVolume() {
        return 1;
    }

    @Override
    public boolean isFullyStyledAss() {
        return mIsFullyStyledAss;
    }

    @Override
    public boolean isHardwareVideoDecodingAvailable() {
        return false;
    }

    @Override
    public boolean isHardwareVideoDecodingEnabled() {
        return false;
    }

    @Override
    public boolean isLooping() {
        return mIsLooping;
    }

    @Override
    public boolean isPlaying() {
        // Reflects the last transport state reported by the renderer, not the last command sent to
        // it.
        return mState == UPnPControlPoint.State.UPNP_TRANSPORT_STATE_PLAYING;
    }

    @Override
    public boolean isSPDIFOutput() {
        return false;
    }

    @Override
    public boolean isScrubbing() {
        return mIsScrubbing;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Does nothing before a control point exists or after stop has released it.
     */
    @Override
    public void pause() {
        if(mUPnPControlPoint != null) {
            Log.i(TAG, "pause");
            mUPnPControlPoint.pause();
        }
    }

    /**
     * Loads nothing itself. It drops any old control point and, outside a reload, announces
     * opening and requests the subtitle download. The load starts when update receives the
     * download-complete notification.
     */
    @Override
    public void prepare() throws IllegalStateException, IOException {
        if(mUPnPControlPoint != null) {
            mUPnPControlPoint.release();
            mUPnPControlPoint = null;
        }

        if(mOnInfoListener != null && !mChangeTrack) {
            mOnInfoListener.onInfo(UPnPMediaPlayer.this, MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING, 0);
            mOnInfoListener.onInfo(UPnPMediaPlayer.this, MediaPlayer.MEDIA_INFO_SUBTITLE_REQUEST_DOWNLOAD, 0);
        }
    }

    /**
     * Runs prepare on the calling thread; its exceptions are only printed.
     */
    @Override
    public void prepareAsync() {
        try {
            prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void putB2BServiceBookmarks(ArrayList<Bookmark> bookmarks) {
    }

    /**
     * The observer is removed first, so a download notification arriving during teardown cannot
     * start a new load.
     */
    @Override
    public void release() {
        NotificationCenter.defaultCenter().removeObserver("onSubtitleDownloadComplete", this);

        for(Subtitle subtitle : mSubtitleList) {
            subtitle.release();
        }
        if(mUPnPControlPoint != null) {
            mUPnPControlPoint.release();
            mUPnPControlPoint = null;
        }
    }

    @Override
    public void removeSubtitle(Subtitle subtitle) {
        mSubtitleList.remove(subtitle);
    }

    /**
     * Releases the subtitles but leaves them in the list and leaves any control point in place.
     */
    @Override
    public void reset() {
        if(mSubtitleList != null) {
            for(Subtitle subtitle : mSubtitleList) {
                subtitle.release();
            }
        }
    }

    /**
     * Calls made outside a startScrubbing and stopScrubbing pair are ignored.
     */
    @Override
    public void scrubToTime(double time) {
        if (mIsScrubbing) {
            mLastScrubbingTime = time;
        }
    }

    /**
     * Maps the n-th audio entry of getTrackInfo to its position in the whole list and selects that
     * position. For example, with entries [subtitle, audio, audio], index 1 selects position 2.
     */
    @Override
    public void selectAudioTrack(int index) {
        ArrayList<TrackInfo> trackInfoList = getTrackInfo();

        if(trackInfoList != null) {
            int i = 0;
            int curSelectIndex = 0;
            for(TrackInfo trackInfo : trackInfoList) {
                if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    if(curSelectIndex == index) {
                        selectTrack(i);
                        break;
                    }
                    curSelectIndex++;
                }
                i++;
            }
        }
    }

    /**
     * index counts subtitle entries only, while i is the position in the whole track list. On
     * select, _selectTrack uses index to set the Subtitle objects, then mSelectTrack is
     * overwritten with i. On deselect, i is passed. The listener receives the subtitle-relative
     * index.
     */
    @Override
    public void selectSubtitleTrack(int index, boolean select) {
        int prevSelectTrack = mSelectTrack;
        ArrayList<TrackInfo> trackInfoList = getTrackInfo();

        if(trackInfoList != null) {
            int i = 0;
            int curSelectIndex = 0;
            for(TrackInfo trackInfo : trackInfoList) {
                if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE) {
                    if(curSelectIndex == index) {
                        if (select) {
                            _selectTrack(index, false);
                            mSelectTrack = i;
                        } else
                            _deselectTrack(i, false);

                        if (mOnSubtitleTrackSelectedListener != null)
                            mOnSubtitleTrackSelectedListener.onSubtitleTrackSelected(index, select);

                        break;
                    }
                    curSelectIndex++;
                }
                i++;
            }
        }

        // Reloads only after preparation and only if mSelectTrack moved. A deselect of a track
        // other than the current one leaves mSelectTrack unchanged and therefore causes no reload.
        if(mIsPrepared) {
            if (prevSelectTrack != mSelectTrack) {
                // the renderer has to reload the media to pick up the new subtitle URL
                if (mUPnPControlPoint != null) {
                    mPrevPosition = mUPnPControlPoint.getCurrentTime();
                    mUPnPControlPoint.stop();
                    mUPnPControlPoint.release();
                    mUPnPControlPoint = null;

                    mChangeTrack = true;
                    mIsFristDurationChanged = false;
                    Log.i(TAG, "PrevPostion : " + mPrevPosition);
                    loadMedia();
                }
            }
        }
    }

    /**
     * Unlike selectSubtitleTrack, this takes a global index and reloads without checking
     * mIsPrepared.
     */
    @Override
    public void selectTrack(int index) {
        _selectTrack(index, true);
    }

    @Override
    public void selectVideoTrack(int index) {
        // Same mapping as selectAudioTrack, counting video entries instead.
        ArrayList<TrackInfo> trackInfoList = getTrackInfo();

        if(trackInfoList != null) {
            int i = 0;
            int curSelectIndex = 0;
            for(TrackInfo trackInfo : trackInfoList) {
                if (trackInfo.getTrackType() == TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    if(curSelectIndex == index) {
                        selectTrack(i);
                        break;
                    }
                    curSelectIndex++;
                }
                i++;
            }
        }
    }

    @Override
    public void setAudioBoost(double boost) {
    }

    @Override
    public void setAudioDelayTime(double delay) {
    }

    /**
     * Only stores the path; it is used by the next loadMedia.
     */
    @Override
    public void setDataSource(String path) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        this.mUrl = path;
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void setEnabledEmbeddedSubtitleFonts(boolean enabled) {
    }

    @Override
    public void setFullyStyledAss(boolean enabled) {
        mIsFullyStyledAss = enabled;
    }

    @Override
    public void setHardwareCodecEnabled(String codecName, boolean enabled) {
    }

    @Override
    public void setHardwareVideoDecodingEnabled(boolean enabled) {
    }

    @Override
    public void setLooping(boolean looping) {
        mIsLooping = looping;
    }

    @Override
    public void setNetworkBufferTime(double bufferTime) {
    }

    @Override
    public void setNetworkCacheSize(int cacheSize) {
    }

    @Override
    public void setOnAudioStreamChangedListener(OnAudioStreamChangedListener audioStreamChangedListener) {
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    @Override
    public void setOnFontCacheUpdateListener(OnFontCacheUpdateListener fontCacheUpdateListener) {
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    @Override
    public void setOnSubtitleTrackSelectedListener(OnSubtitleTrackSelectedListener subtitleTrackSelectedListener) {
        mOnSubtitleTrackSelectedListener = subtitleTrackSelectedListener;
    }

    @Override
    public void setOnVideoDecoderChangedListener(OnVideoDecoderChangedListener videoDecoderChangedListener) {
        mOnVideoDecoderChangedListener = videoDecoderChangedListener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener videoSizeChangedListener) {
        mOnVideoSizeChangedListener = videoSizeChangedListener;
    }

    @Override
    public void setOnVideoStreamChangedListener(OnVideoStreamChangedListener videoStreamChangedListener) {
    }

    @Override
    public void setPlaybackRate(double rate) {
    }

    @Override
    public void setSPDIFOutput(boolean enabled) {
    }

    @Override
    public void setStreamVolume(double streamVolume) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setSurfaceChanged(Surface surface, int width, int height) {
    }

    @Override
    public void setUserAgent(String userAgent) {
    }

    @Override
    public void setVolume(double volume) {
    }

    /**
     * Milliseconds are converted to the control point's seconds. For example, 90000 becomes 90.0.
     */
    @Override
    public void seekTo(double msec) {
        Log.i(TAG, "seekTo : " + msec);
        if(mUPnPControlPoint != null)
            mUPnPControlPoint.seek(msec / 1000);
    }

    /**
     * The from and to positions are ignored; only the target is sent.
     */
    @Override
    public void seekTo(double msec, double fromPos, double toPos) {
        if(mUPnPControlPoint != null)
            mUPnPControlPoint.seek(msec / 1000);
    }

    /**
     * Plays only after loadMedia has created a control point.
     */
    @Override
    public void start() {
        if(mUPnPControlPoint != null) {
            Log.i(TAG, "start");
            mUPnPControlPoint.play();
        }
    }

    @Override
    public void startScrubbing() {
        mIsScrubbing = true;
    }

    /**
     * Releases the control point, so start and seek do nothing until a new load creates one. The
     * track reload paths cannot create one either, because they require an existing control point.
     */
    @Override
    public void stop() {
        Log.i(TAG, "stop");
        if(mUPnPControlPoint != null) {
            mUPnPControlPoint.stop();
            mUPnPControlPoint.release();
            mUPnPControlPoint = null;
        }
    }

    /**
     * Sends the last recorded target as a single seek, then leaves scrubbing mode.
     */
    @Override
    public void stopScrubbing() {
        if (mIsScrubbing) {
            seekTo(mLastScrubbingTime);
            mIsScrubbing = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * data must be a HashMap holding a non-null "notificationName" string, or the cast or the
     * comparison throws. Only the subtitle download notification triggers loadMedia, which does
     * nothing if a control point already exists.
     */
    @Override
    public void update(Observable observable, Object data) {
        HashMap<String, Object> hashMapData = (HashMap<String, Object>)data;
        String notificationName = (String)hashMapData.get("notificationName");
        if(notificationName.equalsIgnoreCase("onSubtitleDownloadComplete")) {
            loadMedia();
        }
    }
}
