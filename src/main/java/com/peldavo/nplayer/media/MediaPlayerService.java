/*
 * Plays one media item at a time for a bound UI and for system media controls; subclasses complete
 * it by supplying the session activity intent. A request such as setMediaPlayerPlayList or
 * playNextFile first runs _onPrepareListener, which updates cached fields, session metadata and a
 * preparing notification, and which can refuse the item. play() then releases the old player,
 * builds a new one, attaches subtitles and the surface, and calls prepareAsync. Player callbacks
 * come back through onPrepared, onInfo and the completion handler, which move the shared open and
 * play state, the locks, the notification timer and the repeat logic. onCreate must run before any
 * item plays.
 */
package com.peldavo.nplayer.media;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.peldavo.nplayer.core.R;
import com.peldavo.nplayer.data.DataManager;
import com.peldavo.nplayer.media.widget.IMediaController;
import com.peldavo.nplayer.media.widget.VideoViewV2;
import com.peldavo.nplayer.utils.NLog;
import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.PendingIntentUtils;
import com.peldavo.nplayer.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract because getPlayerPendingIntent has no body here; both the session activity and the
 * notification content intent come from it. Each control interface method forwards to mMediaPlayer
 * and returns a fixed fallback while no player exists. That is the normal state between
 * stopPlayback and the next play().
 */
public abstract class MediaPlayerService extends MediaBrowserServiceCompat implements IMediaController.MediaPlayerControl,
        IMediaController.ABRepeatControl,
        IMediaController.HardwareDecoderControl{

    /**
     * Full class name, used both as the log tag and as the tag of the MediaSessionCompat created
     * in makeMediaSession.
     */
    public static final String TAG = MediaPlayerService.class.getName();

    /**
     * Short action names that carry no package prefix, unlike the ACTION_REMOTE_* values below.
     */
    public static final String ACTION_FAST_FORWARD = "action_fast_foward";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_REWIND = "action_rewind";
    public static final String ACTION_STOP = "action_stop";

    /**
     * The same id names the channel created in createNotificationChannel and the channel of every
     * builder from makeDefaultNotificationBuilder, so the two must stay equal for those
     * notifications to post on Android 8 and later.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "PlaynPlay Channel";
    public static final String NOTIFICATION_CHANNEL_NAME = "PlaynPlay Channel Name";
    public static final String NOTIFICATION_GROUP_ID = "PlaynPlay Group Id";
    //---------------- notification-------------------------------------
    public static final int NOTIFICATION_ID = 107;

    //noti event intent
    public static final int INTENT_STATE_CLOSE = 1;

    /**
     * Prefixes the value with this class's package name. For example, ACTION_REMOTE_PLAY becomes
     * "com.peldavo.nplayer.media.remote.Play".
     */
    public static String buildPkgString(String value) {
        return MediaPlayerService.class.getPackage().getName() + "." + value;
    }

    /**
     * The trailing dot lets each constant below append its suffix with no separator.
     * EXTRA_SEARCH_BUNDLE shares the prefix although it names an extra key rather than an action.
     */
    public static final String ACTION_REMOTE_GENERIC = buildPkgString("remote.");

    public static final String ACTION_REMOTE_BACKWARD = ACTION_REMOTE_GENERIC + "Backward";
    public static final String ACTION_REMOTE_PLAY = ACTION_REMOTE_GENERIC + "Play";
    public static final String ACTION_REMOTE_PLAYPAUSE = ACTION_REMOTE_GENERIC + "PlayPause";
    public static final String ACTION_REMOTE_PAUSE = ACTION_REMOTE_GENERIC + "Pause";
    public static final String ACTION_REMOTE_STOP = ACTION_REMOTE_GENERIC + "Stop";
    public static final String ACTION_REMOTE_FORWARD = ACTION_REMOTE_GENERIC + "Forward";
    public static final String ACTION_REMOTE_LAST_PLAYLIST = ACTION_REMOTE_GENERIC + "LastPlaylist";
    public static final String ACTION_REMOTE_LAST_VIDEO_PLAYLIST = ACTION_REMOTE_GENERIC + "LastVideoPlaylist";
    public static final String ACTION_REMOTE_SWITCH_VIDEO = ACTION_REMOTE_GENERIC + "SwitchToVideo";
    public static final String ACTION_PLAY_FROM_SEARCH = ACTION_REMOTE_GENERIC + "play_from_search";
    public static final String EXTRA_SEARCH_BUNDLE = ACTION_REMOTE_GENERIC + "extra_search_bundle";

    /**
     * Pauses on focus loss and resumes on regain. Two separate flags record whether playback was
     * running when a transient or a permanent loss arrived. While isRelease is true every callback
     * returns before doing anything, so lastKnownAudioFocusState is not updated either.
     */
    private class OnAudioFocusChangeListenerV2 implements AudioManager.OnAudioFocusChangeListener {
        public boolean isRelease = false;
        private boolean wasPlayingWhenTransientLoss = false;
        private boolean wasPlayingWhenLoss = false;
        // last focus change received
        public int lastKnownAudioFocusState = AudioManager.AUDIOFOCUS_NONE;

        @Override
        public void onAudioFocusChange(int focusChange) {

            NLog.i(TAG, "onAudioFocusChange :  " + focusChange + " " + isRelease);

            if (isRelease) {
                return;
            }

            switch (focusChange) {
                // Ducking is only logged; playback keeps running at its current volume.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    NLog.e(TAG, "onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    break;
                // The playing state is captured before pausing so that AUDIOFOCUS_GAIN can tell
                // this pause from one the user made. Without a player nothing is recorded.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    NLog.e(TAG, "onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    if (mMediaPlayer != null) {
                        wasPlayingWhenTransientLoss = isPlaying();
                        if (isPlaying()) {
                            pause();
                        }
                    }
                    break;
                // On devices that Util reports as TV type, focus is also given up through
                // changeAudioFocus(false). That clears mHasAudioFocus, so the next onPrepared
                // requests focus again. isPlaying() is null-safe, so this branch runs without a
                // player too.
                case AudioManager.AUDIOFOCUS_LOSS:
                    NLog.e(TAG, "onAudioFocusChange AUDIOFOCUS_LOSS " + focusChange);
                    if (Util.is_gtv_device_type_tv(MediaPlayerService.this))
                        changeAudioFocus(false);
                    wasPlayingWhenLoss = isPlaying();
                    if (wasPlayingWhenLoss) {
                        pause();
                    }
                    break;
                // Each flag resumes playback once and is then cleared, so a later gain does not
                // restart playback the user stopped in the meantime. If both flags were set,
                // start() is called twice.
                case AudioManager.AUDIOFOCUS_GAIN:
                    NLog.i(TAG, "onAudioFocusChange AUDIOFOCUS_GAIN");

                    if (wasPlayingWhenTransientLoss) {
                        start();
                        wasPlayingWhenTransientLoss = false;
                    }

                    if (wasPlayingWhenLoss) {
                        start();
                        wasPlayingWhenLoss = false;
                    }
                    break;
            }
            // Stored for every value, including values the switch ignores.
            lastKnownAudioFocusState = focusChange;
        }
    }

    /**
     * Cached by _onPrepareListener so that a view attached later through setVideoView can get the
     * title and the local-play flag without the item.
     */
    private String mVideoPath;
    private String mFileName;
    private String mSubtitleCharset;
    private int	mFileType;

    /**
     * Null while no UI is attached. setVideoView sets and clears it, and every use in this class
     * checks it first.
     */
    private VideoViewV2 mVideoView;
    /**
     * Replaced for each item: play() creates it through initMediaPlayer, and stopPlayback releases
     * it and sets it to null. That is why most methods below check it before use.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * True only between a granted request and an abandon in changeAudioFocus.
     * releaseAudioFocusForMyApp abandons focus without resetting this flag.
     */
    private boolean mHasAudioFocus = false;
    /**
     * One listener instance serves the whole service, so abandonAudioFocus is given the same
     * object that requestAudioFocus registered.
     */
    private final OnAudioFocusChangeListenerV2 mAudioFocusListener = new OnAudioFocusChangeListenerV2();

    // Notificaiton 사용
    private NotificationManager mNotificationManager = null;

    // 현재 선택되어 있는 미디어
    private MediaPlayerItem mCurrentMediaPlayerItem;
    /**
     * Null until setMediaPlayerPlayList runs, and null again after close(). play() and the
     * navigation methods do nothing without it.
     */
    private MediaPlayerPlayList mMediaPlayerPlayList;

    /**
     * Set through setBuffering, both by the buffering info events and by beginPreview and
     * endPreview; stopPlayback clears it.
     */
    private boolean mIsBuffering = false;
    /**
     * False while setMediaPlayerPlayList is starting an item and after playMediaPlayerPlayList.
     * True when a list was set without playing.
     */
    private boolean mIsReady = false;
    /**
     * Read by initMediaPlayer each time a player is built, so a change made through setDecoderType
     * takes effect with the next item. close() resets it to 1.
     */
    private int mDecoderType = 1;
    /**
     * Set when the decoder type changes while a player exists, and cleared by the next onPrepared.
     */
    private boolean mIsTryDecoderChange = false;
    private boolean mIsSeekable = true;
    /**
     * Kept across players: stopPlayback copies the old player's looping flag here before release,
     * and initMediaPlayer applies it to the new player.
     */
    private boolean mIsLooping = false;

    /**
     * Optional outside listeners filled by the setters near the end of the class; any of them may
     * be null. For prepared and completion events the service calls them after the view. For info
     * events it calls them before updating its own state.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnTimedTextListener mOnTimedTextListener;

    /**
     * Last play state reported through onInfo. stopPlayback sets it back to stopped without
     * waiting for the player.
     */
    private int mPlaybackState = MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED;
    /**
     * Last open state reported through onInfo, reset to closed by stopPlayback. toggle,
     * setVideoView, onPause, onResume, playPrevFile and startTimer ask the player for its own open
     * state instead of reading this field.
     */
    private int mOpenState = MediaPlayer.MEDIA_INFO_OPENSTATE_CLOSED;


    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();


    /**
     * Created in onCreate without being held. They are acquired when onInfo sees the playing state
     * and released on paused or stopped. releaseLock in onDestroy releases them and sets them to
     * null.
     */
    private PowerManager.WakeLock mWakeLock;
    private WifiManager.WifiLock mWifiLock;

    /**
     * Builder for the posted notification. _onPrepareListener replaces it for each item, and the
     * refresh runnable reuses it on every tick. onInfo flips its ongoing flag with the play state.
     */
    private NotificationCompat.Builder mCurrentMediaNotificationBuilder;

    /**
     * Created once in makeMediaSession from onCreate. It is activated on the opened state,
     * deactivated on stopped, and released in onDestroy.
     */
    private MediaSessionCompat 		mMediaSessionCompat;

    //---------------- receiver ------------------------------------------------
    private ButtonBroadcastReceiver mButtonBroadcastReceiver;
    /**
     * Broadcast with action "notification" and state 1, wrapped in mClosePendingIntent. The
     * notification uses that pending intent as its delete and cancel intent, and
     * ButtonBroadcastReceiver turns it into close().
     */
    private Intent mCloseIntent ;
    private PendingIntent mClosePendingIntent;


    /**
     * Non-null only while the periodic refresh started by startTimer runs; stopTimer cancels it
     * and sets it to null.
     */
    private Timer mTimer = null;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs it. The runnable
     * therefore runs there rather than on the Timer's background thread.
     */
    private Handler mTimerHandler = new Handler();
    /**
     * Refreshes the notification text on every tick, and while the item is opened also copies
     * position and duration into the current item. With duration 200000 and position 65000, the
     * text shows both values passed through Util.timeToString. With duration 0, or once position
     * reaches duration, it shows the dashes placeholder.
     */
    private Runnable mTimerRunnable = new Runnable() {

        @Override
        public void run() {
            if (mMediaPlayer != null) {
                double duration = mMediaPlayer.getDuration();
                // open state: ready
                if (getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {

                    double position = mMediaPlayer.getCurrentPosition();
                    if (mCurrentMediaPlayerItem != null) {
                        mCurrentMediaPlayerItem.setPosition(position);
                        mCurrentMediaPlayerItem.setDuration(duration);
                    }
                }


                double position = mMediaPlayer.getCurrentPosition();
                NotificationCompat.Builder builder = mCurrentMediaNotificationBuilder;
                if (duration <= 0 || duration - position <= 0) {
                    builder.setContentText("--:-- / --:--");
                } else {
                    builder.setContentText(String.format("%s / %s", Util.timeToString(position), Util.timeToString(duration)));
                }

                // The third argument makes the bar indeterminate, so 100 and 50 are not shown as a
                // fraction.
                builder.setProgress(100, 50, true);
                // Posting under the same NOTIFICATION_ID replaces the existing notification on
                // each tick instead of adding new ones.
                mNotificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        }
    };

    /**
     * Internal gate run before each item that the play methods start. It asks the outside
     * mOnPrepareListener and treats a missing listener as approval. Whatever the answer, it then
     * updates the view, the cached fields, the session metadata and the posted notification.
     * Callers play the item only on true.
     */
    private OnPrepareListener _onPrepareListener = new OnPrepareListener() {
        @Override
        public boolean onPrepare(MediaPlayerItem playerItem) {

            String videoPath = playerItem.getUrl();

            boolean result = mOnPrepareListener != null ? mOnPrepareListener.onPrepare(playerItem) : true;

            if (mVideoView != null) {
                mVideoView.onPrepare(playerItem);
                mVideoView.setIsLocalPlay(videoPath.startsWith("file://"));
            }

            mVideoPath = videoPath;
            mFileType = playerItem.getFileType();
            mFileName = playerItem.getFileName();

            // Metadata is set first with no icon. The builder that follows then sets the file name
            // as the title and the preparing string as the text explicitly.
            setMediaSessionMetadata(null, mFileName);
            mCurrentMediaNotificationBuilder = getMediaNotificationBuilder(mFileName, getString(R.string.preparing));
            mNotificationManager.notify(NOTIFICATION_ID, mCurrentMediaNotificationBuilder.build());
            return result;
        }
    };

    private OnPrepareListener mOnPrepareListener;
    private OnCloseListener mOnCloseListener;

    private OnPlaybackRateChangedListener mOnPlaybackRateChangedListener;

    public MediaPlayerPlayList getMediaPlayerPlayList() {
        return mMediaPlayerPlayList;
    }

    public void setMediaListRepeat(boolean isRepeat) {
        if (mMediaPlayerPlayList != null)
            mMediaPlayerPlayList.setMediaListRepeat(isRepeat);
    }

    /**
     * The playlist receives its current item along with the new shuffle flag.
     */
    public void setShuffle(boolean shuffle) {
        if (mMediaPlayerPlayList != null) {
            mMediaPlayerPlayList.setShuffle(shuffle, mMediaPlayerPlayList.getCurrentItem());
        }
    }

    public int getPlaybackState() {
        return mPlaybackState;
    }

    /**
     * Registered in onCreate for action "notification". A missing state extra reads as -1 and is
     * ignored; only INTENT_STATE_CLOSE closes the service.
     */
    public class ButtonBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            int state = intent.getIntExtra("state", -1);
            NLog.i(TAG, "onReceive : " + state);
            switch (state) {
                case INTENT_STATE_CLOSE:
                    close();
                    break;
            }
        }
    }

    /**
     * Builds on makeDefaultNotificationBuilder and overrides its title, text and icons. The large
     * icon is decoded from resources on each call, and setVibrate(null) sets no vibration pattern.
     */
    private NotificationCompat.Builder getMediaNotificationBuilder(String mediaTitle, String mediaArtist) {
        NotificationCompat.Builder builder = makeDefaultNotificationBuilder(mMediaSessionCompat);

        builder.setContentTitle(mediaTitle)
                .setContentText(mediaArtist)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.musicplay_normal))
                .setVibrate(null)
                .setSmallIcon(R.drawable.ic_noti);
        return builder;
    }


    /**
     * Acquiring always starts from scratch. A held focus is abandoned first, so the inner check is
     * always true when reached, and a fresh AUDIOFOCUS_GAIN request for STREAM_MUSIC follows.
     * bgm_state is written true only on a granted request and false whenever focus is abandoned. A
     * denied request leaves mHasAudioFocus false but does not stop onPrepared from starting
     * playback.
     */
    private void changeAudioFocus(boolean acquire) {

        NLog.i(TAG, "changeAudioFocus = " + acquire);
        final AudioManager audioMan = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioMan == null) {
            return;
        }

        if (acquire) {
            // abandon the current focus candidate:
            if (mHasAudioFocus) {
                audioMan.abandonAudioFocus(mAudioFocusListener);
                audioMan.setParameters("bgm_state=false;");
                mHasAudioFocus = false;
            }

            // Request new audio focus as the user starts using the player.
            if (!mHasAudioFocus) {
                final int status = audioMan.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);

                if (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    audioMan.setParameters("bgm_state=true;");
                    mHasAudioFocus = true;
                }
            }
        } else {
            if (mHasAudioFocus) {
                audioMan.abandonAudioFocus(mAudioFocusListener);
                audioMan.setParameters("bgm_state=false;");
                mHasAudioFocus = false;
            }
        }
    }

    /**
     * Abandons focus and writes bgm_state=false unconditionally, without checking or resetting
     * mHasAudioFocus; onDestroy calls it.
     */
    public void releaseAudioFocusForMyApp() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audio.abandonAudioFocus(mAudioFocusListener);
        audio.setParameters("bgm_state=false;");
    }

    /**
     * Creates both locks without acquiring them; onInfo acquires them on the playing state. The
     * partial wake lock keeps the CPU running with the screen off. The high-performance Wi-Fi lock
     * keeps the radio active for streaming.
     */
    private void createLock() {
        // Create the Wifi lock (this does not acquire the lock, this just
        // creates it)
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock =
                powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "playnplay:playerServiceWakeLock2");
        mWifiLock =
                ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(
                        WifiManager.WIFI_MODE_FULL_HIGH_PERF, "playnplay:playerServiceWifiLock2");
    }


    /**
     * Each lock is released only if held and then set to null, so later onInfo calls skip both
     * through their null checks.
     */
    private void releaseLock() {

        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
        mWakeLock = null;

        if (mWifiLock != null && mWifiLock.isHeld())
            mWifiLock.release();
        mWifiLock = null;
    }

    /**
     * onBind returns this binder for every intent. A client in the same process casts it and calls
     * getService to reach the public methods.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            // Return this instance of LocalService so clients can call public methods
            return MediaPlayerService.this;
        }
    }


    /**
     * Builds a player for mDecoderType and configures it from DataManager settings and mIsLooping
     * before play() gives it a data source. Each callback forwards to a protected method of the
     * service, so a subclass can change the handling without touching this wiring.
     */
    private MediaPlayer initMediaPlayer() {
        MediaPlayer mediaPlayer = createMediaPlayer(mDecoderType);

        mediaPlayer.onPause();
        mIsSeekable = true;

        if (mSubtitleCharset != null) {
            mediaPlayer.setTimedTextCharset(mSubtitleCharset);
        }

        // Both subtitle settings are read from DataManager for each new player, so a change
        // applies from the next item on.
        mediaPlayer.setExternalSubtitleEnabled(DataManager.getInstance(this).isExternalSubtitle());
        mediaPlayer.setEnabledEmbeddedSubtitleFonts(DataManager.getInstance(this).isBuiltinSubtitle());
        mediaPlayer.setLooping(mIsLooping);
        if (mSubtitleCharset != null) {
            mediaPlayer.setTimedTextCharset(mSubtitleCharset);
        }

        // Announces the end through NotificationCenter, the view and the outside listener. It then
        // chooses between closing, repeating the same item and advancing.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                NLog.i(TAG, "onCompletion");
                NotificationCenter.defaultCenter().postNotification("onCompletion", null);

                if (mVideoView != null)
                    mVideoView.onCompletion(mp);


                if (mOnCompletionListener != null)
                    mOnCompletionListener.onCompletion(mp);

                // without repeat, the last item closes the service
                if (getMediaPlayerPlayList().getRepeatMode() != MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE &&
                        getMediaPlayerPlayList().getRepeatMode() != MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL &&
                        getMediaPlayerPlayList().getCurrentItem() == getMediaPlayerPlayList().getLastItem())
                    close();

                // When the block above ran close(), mMediaPlayerPlayList is null and this branch
                // does nothing. A looping player restarts by itself, so list handling is skipped.
                // Otherwise NONE plays the next item only if hasNext(), and ONE seeks to 0 and
                // starts again. ALL calls playNextFile without the hasNext() check, leaving what
                // follows the last item to the playlist's next().
                if (!mp.isLooping()) {
                    if (mMediaPlayerPlayList != null) {

                        MediaPlayerPlayList.REPEAT_MODE repeatMode = mMediaPlayerPlayList.getRepeatMode();
                        if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_NONE) {
                            if (mMediaPlayerPlayList.hasNext())
                                playNextFile();
                        } else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ONE) {
                            seekTo(0.);
                            start();
                        } else if (repeatMode == MediaPlayerPlayList.REPEAT_MODE.REPEAT_MODE_ALL) {
                            playNextFile();
                        }
                    }
                } else {
                    NLog.i(TAG, "onCompletion looping " + mp.isLooping());
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra, String message) {
                return MediaPlayerService.this.onError(mediaPlayer, what, extra, message);
            }
        });
        // Returns false no matter what onInfo did.
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                MediaPlayerService.this.onInfo(mediaPlayer, what, extra);
                return false;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                MediaPlayerService.this.onPrepared(mediaPlayer);
            }
        });
        mediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
            @Override
            public void onTimedText(MediaPlayer mediaPlayer, String text) {
                MediaPlayerService.this.onTimedText(mediaPlayer, text);
            }
        });
        mediaPlayer.setOnTimedBitmapListener(new MediaPlayer.OnTimedBitmapListener() {
            @Override
            public void onTimedBitmap(MediaPlayer mediaPlayer, Bitmap bitmap) {
                MediaPlayerService.this.onTimedBitmap(mediaPlayer, bitmap);
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                MediaPlayerService.this.onVideoSizeChanged(mediaPlayer, width, height);
            }
        });
        mediaPlayer.setOnSubtitleDownloadListener(new MediaPlayer.OnSubtitleDownloadListener() {
            @Override
            public void onSubtitleDownloadComplete() {
                MediaPlayerService.this.onSubtitleDownloadComplete();
            }
        });
        mediaPlayer.setOnVideoDecoderChangedListener(new MediaPlayer.OnVideoDecoderChangedListener()
        {
            @Override
            public void onVideoDecoderChanged(MediaPlayer mediaPlayer, boolean hw)
            {
                MediaPlayerService.this.onVideoDecoderChanged(mediaPlayer, hw);
            }
        });
        mediaPlayer.setOnAudioStreamChangedListener(new MediaPlayer.OnAudioStreamChangedListener()
        {
            @Override
            public void onAudioStreamChanged(MediaPlayer mediaPlayer, int index)
            {
                 MediaPlayerService.this.onAudioStreamChanged(mediaPlayer, index);
            }
        });
        mediaPlayer.setOnVideoStreamChangedListener(new MediaPlayer.OnVideoStreamChangedListener()
        {
            @Override
            public void onVideoStreamChanged(MediaPlayer mediaPlayer, int index)
            {
                MediaPlayerService.this.onVideoStreamChanged(mediaPlayer, index);
            }
        });
        // Track selection events are accepted and ignored.
        mediaPlayer.setOnSubtitleTrackSelectedListener(new MediaPlayer.OnSubtitleTrackSelectedListener()
        {
            @Override
            public void onTrackSelected(MediaPlayer mediaPlayer, int trackIndex, boolean enabled)
            {
            }
        });

        return mediaPlayer;
    }

    /**
     * The completion listener is removed first, so an item that failed does not run the repeat or
     * next-item logic. For decoder types 2 and 3 the error is consumed by returning true, and only
     * the requested type changes to 1; the new type takes effect when the next player is built.
     * Other errors go to the outside listener, or return false when there is none.
     */
    protected boolean onError(MediaPlayer mediaPlayer, int what, int extra, String message) {

        mediaPlayer.setOnCompletionListener(null);
        // on a failing decoder of type 2 or 3, fall back to decoder type 1
        if (mediaPlayer.getDecoderType() == 2 || mediaPlayer.getDecoderType() == 3) {
            setDecoderType(1);
            return true;
        } else {

            if (mOnErrorListener != null)
                return mOnErrorListener.onError(mediaPlayer, what, extra, message);
        }
        return false;
    }

    /**
     * Tracks open and play state from player events and from synthetic events sent by setBuffering
     * and stopPlayback. The outside listener sees the event before the state changes. The view
     * sees it afterwards, so its calls to getPlaybackState or getOpenState already return the new
     * value.
     */
    protected void onInfo(MediaPlayer mediaPlayer, int what, int extra) {

        if (mOnInfoListener != null)
            mOnInfoListener.onInfo(mediaPlayer, what, extra);

        switch (what) {
            // open states
            case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENING:
            case MediaPlayer.MEDIA_INFO_OPENSTATE_CLOSED:
                mOpenState = what;
                break;
            case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZING:
                mOpenState = what;
                break;
            // The session is activated when media opens, and deactivated on the stopped state
            // below.
            case MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED:
                mMediaSessionCompat.setActive(true);
                mOpenState = what;
                break;
            case MediaPlayer.MEDIA_INFO_OPENSTATE_AUTHORIZED:
                mOpenState = what;
                break;
            // buffering start / end
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // forceNotify is false here because setBuffering with true calls back into onInfo,
                // which would repeat this case without end.
                setBuffering(true, false);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                setBuffering(false, false);
                break;
            // play states
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING:
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_PAUSED:
            case MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED:

                // The playing state acquires both locks and starts the 500 ms notification timer.
                // Every other play state releases the locks and stops the timer, and STOPPED
                // also deactivates the media session.
                if (what == MediaPlayer.MEDIA_INFO_PLAYSTATE_PLAYING) {
                    NLog.i(TAG, "MEDIA_INFO_PLAYSTATE_PLAYING");

                    // The held checks keep repeated playing events from stacking acquisitions,
                    // since wake and Wi-Fi locks are reference counted by default.
                    if (mWifiLock != null && !mWifiLock.isHeld()) {
                        mWifiLock.acquire();
                        NLog.i(TAG, "mWifiLock.acquire");
                    }
                    if (mWakeLock != null && !mWakeLock.isHeld()) {
                        mWakeLock.acquire();
                        NLog.i(TAG, "mWakeLock.acquire");
                    }

                    // Only the builder changes here. The posted notification picks up the flag
                    // when it is next rebuilt, which the timer started below does on every tick
                    // while playing.
                    mCurrentMediaNotificationBuilder.setOngoing(true);
                    startTimer();
                } else {
                    // Only the stopped state deactivates the session; paused keeps it active.
                    if (what == MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED)
                        mMediaSessionCompat.setActive(false);
                    mCurrentMediaNotificationBuilder.setOngoing(false);
                    if (mWakeLock != null && mWakeLock.isHeld())
                        mWakeLock.release();
                    if (mWifiLock != null && mWifiLock.isHeld())
                        mWifiLock.release();
                    // Stopping the timer also ends the text refresh, so a paused item keeps
                    // showing the last time written.
                    stopTimer();
                }

                mPlaybackState = what;
                break;
        }

        if (mVideoView != null)
            mVideoView.onInfo(mediaPlayer, what, extra);
    }


    /**
     * Runs when prepareAsync finishes. Focus is requested before start(), so playback begins
     * holding focus whenever the request is granted. NotificationCenter, the view and the outside
     * listener are then told in that order, and the decoder-change flag is cleared.
     */
    protected void onPrepared(MediaPlayer mediaPlayer) {

        if (mediaPlayer.getDecoderType() == 1) {
            AudioManager am;
            am = (AudioManager) getSystemService(AUDIO_SERVICE);
            try {
                boolean b = am.isVolumeFixed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        changeAudioFocus(true);
        mediaPlayer.start();
        NotificationCenter.defaultCenter().postNotification("onPrepared", null);
        if (mVideoView != null)
            mVideoView.onPrepared(mediaPlayer);

        if (mOnPreparedListener != null)
            mOnPreparedListener.onPrepared(mediaPlayer);

        if (mIsTryDecoderChange == true) {
            mIsTryDecoderChange = false;
        }
    }

    protected void onTimedText(MediaPlayer mediaPlayer, String text) {

        if (mVideoView != null)
            mVideoView.onTimedText(mediaPlayer, text);
    }

    protected void onTimedBitmap(MediaPlayer mediaPlayer, Bitmap bitmap) {

        if (mVideoView != null)
            mVideoView.onTimedBitmap(mediaPlayer, bitmap);
    }

    protected void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        if (mVideoView != null)
            mVideoView.onVideoSizeChanged(mediaPlayer, width, height);


        if (mOnVideoSizeChangedListener != null)
            mOnVideoSizeChangedListener.onVideoSizeChanged(mediaPlayer, width, height);
    }

    protected void onSubtitleDownloadComplete() {
        if (mVideoView != null)
            mVideoView.onSubtitleDownloadComplete(mMediaPlayer);
    }

    protected void onVideoDecoderChanged(MediaPlayer mp, boolean hw)
    {
    }


    /**
     * Posts the new index, then warns when the selected audio track cannot be played. For a
     * selected track named "dts" that is disabled while SPDIF output is off, the toast shows the
     * not_support_code string followed by " (DTS)". A null codec name suppresses the toast.
     */
    protected void onAudioStreamChanged(MediaPlayer mp, int index)
    {
        NotificationCenter.defaultCenter().postNotification("onAudioStreamChanged", Integer.valueOf(index));
        String codec = getCurrentAudioCodec(mp);
        if (!isSupportAudioCodec(mp) && codec != null){
            Toast.makeText(this, String.format("%s (%s)", getString(R.string.not_support_code), codec.toUpperCase()),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the new video stream index through NotificationCenter.
     */
    protected void onVideoStreamChanged(MediaPlayer mp, int index)
    {
        NotificationCenter.defaultCenter().postNotification("onVideoStreamChanged", Integer.valueOf(index));
        TrackInfo trackInfo = getCurrentVideoTrackInfo(mp, index);
        if(trackInfo != null && trackInfo.get("isDivxPacked"))
        {
            String country = Util.convertTimeZoneToCountry(TimeZone.getDefault().getID());
            if(!country.equalsIgnoreCase("US") && !country.startsWith("US/"))
            {
            }
        }
    }


    /**
     * Uses the selected audio index directly as a position in the track list. An index of -1, an
     * index past the end, or a null entry all give null.
     */
    private String getCurrentAudioCodec(MediaPlayer mp) {
        ArrayList<TrackInfo> trackInfoArrayList = mp.getTrackInfo();
        int audioStreamIndex = mp.getSelectedAudioStreamIndex();

        NLog.i(TAG, "getCurrentAudioCodec : " + audioStreamIndex );

        if (audioStreamIndex != -1 && audioStreamIndex < trackInfoArrayList.size()) {
            TrackInfo trackInfo = trackInfoArrayList.get(audioStreamIndex);
            if (trackInfo != null) {
                return trackInfo.getName();
            }
        }
        return null;
    }

    /**
     * Same bounds rule as getCurrentAudioCodec, but the index comes from the caller and the whole
     * TrackInfo is returned.
     */
    private TrackInfo getCurrentVideoTrackInfo(MediaPlayer mp, int index){
        ArrayList<TrackInfo> trackInfoArrayList = mp.getTrackInfo();

        NLog.i(TAG, "getCurrentVideoCodec : " +  index );

        if (index != -1 && index < trackInfoArrayList.size()) {
            TrackInfo trackInfo = trackInfoArrayList.get(index);
            if (trackInfo != null) {
                return trackInfo;
            }
        }
        return null;
    }

    /**
     * Reports unsupported only when a selected track exists, is not enabled, and SPDIF output is
     * off. No selection (a negative index) counts as supported. So does an index past the list
     * end, which is caught as IndexOutOfBoundsException.
     */
    private boolean isSupportAudioCodec(MediaPlayer mp) {
        int audioIndex = mp.getSelectedAudioStreamIndex();
        if (audioIndex < 0)
            return true;

        ArrayList<TrackInfo> trackInfos = mp.getTrackInfo();
        TrackInfo trackInfo;
        try {
            trackInfo = trackInfos.get(audioIndex);
            NLog.i(TAG, "isSupportAudioCodec : " + trackInfo.getName() + " " + trackInfo.isEnabled());

            if(!trackInfo.isEnabled() && !mp.isSPDIFOutput()) {
                return false;
            }

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * Builds the session that system controls talk to and stores it in mMediaSessionCompat. Its
     * callback routes commands to the player, and its token is published to the browser service.
     * An initial paused state at position 0 and speed 0 advertises play, pause, toggle, stop, next
     * and previous.
     */
    private MediaSessionCompat makeMediaSession() {

        final Intent mediaButtonIntent = new Intent(
                Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setClass(getApplicationContext(),
                RemoteControlClientReceiver.class);

        final PendingIntent broadcast = PendingIntentUtils.getBroadcast(getApplicationContext(), 0,
                mediaButtonIntent);

        final ComponentName myEventReceiver = new ComponentName(
                getApplicationContext(), RemoteControlClientReceiver.class);


        // Create and register the remote control client
        mMediaSessionCompat = new MediaSessionCompat(getApplicationContext(), TAG);
        // The subclass's intent opens the player UI from the session, and from the notification
        // through controller.getSessionActivity.
        mMediaSessionCompat.setSessionActivity(getPlayerPendingIntent());

        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);


        mMediaSessionCompat.setCallback(new PlayerMediaSessionCallback());
        // If activation throws NullPointerException, the session is activated again with only the
        // transport-controls flag.
        try {
            mMediaSessionCompat.setActive(true);
        } catch (NullPointerException e) {
            mMediaSessionCompat.setActive(false);
            mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mMediaSessionCompat.setActive(true);
        }

        // MediaBrowserServiceCompat accepts a session token only once, so this method has to run
        // once per service instance, as it does from onCreate.
        setSessionToken(mMediaSessionCompat.getSessionToken());

        PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_PAUSED, 0, 0)
                .setActions(PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE |
                        PlaybackStateCompat.ACTION_STOP)
                .build();

        mMediaSessionCompat.setPlaybackState(playbackStateCompat);

        return mMediaSessionCompat;
    }


    /**
     * Each NotificationCompat builder in this class starts here. It produces a high-priority,
     * ongoing, public group summary on the service's channel, whose content intent is the session
     * activity and whose delete and cancel intents fire the close broadcast. MediaStyle ties the
     * notification to the session token. When the session has metadata, its title, subtitle,
     * description and icon fill the text fields; otherwise they stay empty until the caller sets
     * them.
     */
    public NotificationCompat.Builder makeDefaultNotificationBuilder(MediaSessionCompat mediaSessionCompat) {

        NotificationCompat.Builder mediaBuilder = null;
        mediaBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        mediaBuilder.setGroupSummary(true);
        mediaBuilder.setGroup(NOTIFICATION_GROUP_ID);
        mediaBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

        MediaControllerCompat controller = mediaSessionCompat.getController();
        mediaBuilder.setSmallIcon(R.drawable.ic_noti)
                .setContentIntent(controller.getSessionActivity())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDeleteIntent(mClosePendingIntent);


        androidx.media.app.NotificationCompat.MediaStyle mediaNotificationStyle = new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(new int[]{0, 1, 2, 3})
                .setMediaSession(mediaSessionCompat.getSessionToken())
                .setCancelButtonIntent(mClosePendingIntent)
                .setShowCancelButton(false);


        mediaBuilder.setStyle(mediaNotificationStyle);

        MediaMetadataCompat metadata = mediaSessionCompat.getController().getMetadata();
        if (metadata == null) {
            NLog.i(TAG, "from mediaMetadata is null");
        } else {
            final MediaDescriptionCompat description = metadata.getDescription();

            mediaBuilder.setContentTitle(description.getTitle())
                    .setContentText(description.getSubtitle())
                    .setSubText(description.getDescription())
                    .setLargeIcon(description.getIconBitmap());
        }
        return mediaBuilder;
    }


    /**
     * Turns session commands into player calls. onPlay and onPause both call toggle, so the action
     * taken depends on the player's isPlaying() rather than on which command arrived. Seek and
     * stop are only logged.
     */
    private final class PlayerMediaSessionCallback extends MediaSessionCompat.Callback {


        /**
         * Does nothing unless the player reports opened, so commands that arrive during opening or
         * between items are dropped.
         */
        private void toggle() {
            if (mMediaPlayer != null && mMediaPlayer.getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {
                if (!mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                } else {
                    mMediaPlayer.pause();
                }
            }
        }

        @Override
        public void onPlay() {
            super.onPlay();
            NLog.i(TAG, "PlayerMediaSessionCallback onPlay");
            toggle();
        }


        @Override
        public void onPause() {
            super.onPause();

            NLog.i(TAG, "PlayerMediaSessionCallback onPause");
            toggle();
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            NLog.i(TAG, "PlayerMediaSessionCallback onSkipNext");
            playNextFile();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            NLog.i(TAG, "PlayerMediaSessionCallback onSkipToPrevious");
            playPrevFile();
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
            NLog.i(TAG, "PlayerMediaSessionCallback onSeekTo " + pos);
        }

        @Override
        public void onStop() {
            super.onStop();
            NLog.i(TAG, "PlayerMediaSessionCallback onStop");
        }

    }


    public boolean isReady(){ return mIsReady; }

    @Override
    public boolean isPlaying() {
        if (mMediaPlayer != null)
            return mMediaPlayer.isPlaying();
        return false;
    }

    /**
     * Pausing is reported as possible only while the player is playing.
     */
    @Override
    public boolean canPause() {
        if (mMediaPlayer != null)
            return mMediaPlayer.isPlaying();
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * These forwarders become no-ops between items, because stopPlayback sets mMediaPlayer to null
     * before play() builds the next player.
     */
    @Override
    public void start() {
        if (mMediaPlayer != null)
            mMediaPlayer.start();
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null)
            mMediaPlayer.pause();
    }

    @Override
    public double getDuration() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getDuration();
        return 0;
    }

    @Override
    public double getCurrentPosition() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getCurrentPosition();
        return 0;
    }

    @Override
    public void seekTo(double pos) {
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(pos);
    }

    @Override
    public void seekTo(double tempMinPos, double tempMaxPos, double pos)
    {
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(tempMinPos, tempMaxPos, pos);
    }

    @Override
    public boolean isSPDIFOutput()
    {
        if (mMediaPlayer != null)
            return mMediaPlayer.isSPDIFOutput();
        return false;
    }

    @Override
    public void setSPDIFOutput(boolean use)
    {
        if (mMediaPlayer != null)
            mMediaPlayer.setSPDIFOutput(use);
    }

    /**
     * The step setting is in seconds and is converted to milliseconds. With a 10 s step at
     * position 4000, the target is -6000, which is clamped to 0. The cast to int drops any
     * fraction before seekTo.
     */
    @Override
    public void doBackward() {
        double fastBackFoward = (double) DataManager.getInstance(this).getFastBackFoward() * 1000;
        double localPosition = getCurrentPosition();
        localPosition -= fastBackFoward;
        if (localPosition < 0)
            localPosition = 0;

        seekTo((int) localPosition);
    }

    /**
     * Only overshooting the end is corrected, by moving the target to 5 s before the end. With
     * duration 60000, position 55000 and a 10 s step, 65000 becomes 55000.
     */
    @Override
    public void doForward() {
        double fastFoward = (double) DataManager.getInstance(this).getFastFoward() * 1000;
        double localPosition = getCurrentPosition();
        localPosition += fastFoward;
        if (localPosition > getDuration())
            localPosition = getDuration() - 5 * 1000;

        seekTo((int) localPosition);
    }

    /**
     * Without a view, the stream volume is stepped here. The current level becomes a 0..1 ratio,
     * one tenth is taken off, and the result is clamped and scaled back. With maximum 15 and level
     * 9, the ratio is about 0.6 and the target about 0.5; 0.5 * 15 = 7.5 truncates to 7, so one
     * press lowers the level by two. Flag 0 shows no system volume UI.
     */
    @Override
    public void doVolumeDown() {
        if (mVideoView != null) {
            mVideoView.doVolumeDown();
        } else {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // current volume as a 0..1 ratio, lowered by one 10% step
            double volume = (double) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (maxVolume / 100.0f) / 100.0 - 0.1f;
            if (volume < 0)
                volume = 0;
            if (volume > 1)
                volume = 1;
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (volume * maxVolume), 0);
        }
    }

    /**
     * Mirror of doVolumeDown. With maximum 15 and level 9, the target ratio is about 0.7, and 10.5
     * truncates to 10, so this press raises the level by one. At the top the ratio is clamped to
     * 1.
     */
    @Override
    public void doVolumeUp() {
        if (mVideoView != null) {
            mVideoView.doVolumeUp();
        } else {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // current volume as a 0..1 ratio, raised by one 10% step
            double volume = (double) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (maxVolume / 100.0f) / 100.0 + 0.1f;
            if (volume < 0)
                volume = 0;
            if (volume > 1)
                volume = 1;
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (volume * maxVolume), 0);
        }
    }

    @Override
    public void showSubtitle(boolean bshow) {
        mMediaPlayer.showSubtitle(bshow);
    }

    @Override
    public boolean isBuffering() {
        return mIsBuffering;
    }

    /**
     * With forceNotify, the change is also sent through onInfo as a buffering start or end event,
     * reaching the outside listener and the view. onInfo then calls back here with forceNotify
     * false, which ends the round trip.
     */
    @Override
    public void setBuffering(boolean buffering, boolean forceNotify) {

        mIsBuffering = buffering;

        if (forceNotify) {
            if (buffering) {
                onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            } else {
                onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            }
        }
    }

    @Override
    public boolean getHardwareCodecEnabled(String codec)
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.getHardwareCodecEnabled(codec);
        return false;
    }

    @Override
    public void setHardwareCodecEnabled(String codec, boolean enabled)
    {
        if(mMediaPlayer != null)
            mMediaPlayer.setHardwareCodecEnabled(codec, enabled);
    }

    @Override
    public void setHardwareVideoDecodingEnabled(boolean enabled)
    {
        if(mMediaPlayer != null)
            mMediaPlayer.setHardwareVideoDecodingEnabled(enabled);
    }

    @Override
    public boolean isHardwareVideoDecodingEnabled()
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.isHardwareVideoDecodingEnabled();
        return false;
    }

    @Override
    public boolean isHardwareVideoDecodingAvailable()
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.isHardwareVideoDecodingAvailable();
        return false;
    }

    @Override
    public boolean isScrubbing()
    {
        return mMediaPlayer.isScrubbing();
    }

    @Override
    public void startScrubbing(boolean isRewind)
    {
        if(mMediaPlayer != null)
            mMediaPlayer.startScrubbing(isRewind);
    }

    @Override
    public void scrubToTime(double msec)
    {
        if(mMediaPlayer != null)
            mMediaPlayer.scrubToTime(msec);
    }

    @Override
    public void stopScrubbing()
    {
        if(mMediaPlayer != null)
            mMediaPlayer.stopScrubbing();
    }

    @Override
    public void suspendPause()
    {
    }

    @Override
    public void suspendResume()
    {
    }

    @Override
    public void deselectTrack(int trackNumber)
    {
        if(mMediaPlayer != null)
            mMediaPlayer.deselectTrack(trackNumber);
    }

    @Override
    public void selectTrack(int trackNumber)
    {
        if(mMediaPlayer != null)
            mMediaPlayer.selectTrack(trackNumber);
    }

    @Override
    public ArrayList<TrackInfo> getTrackInfos()
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.getTrackInfo();
        return null;
    }

    /**
     * Reports seekable when no player exists.
     */
    @Override
    public boolean isCurrentMediaSeekable()
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.isCurrentMediaSeekable();
        return true;
    }

    @Override
    public boolean isShowLyrics()
    {
        return false;
    }

    @Override
    public void setShowLyrics(boolean isShow)
    {

    }

    @Override
    public String getLyrics()
    {
        if (mMediaPlayer != null)
            return mMediaPlayer.getLyrics();
        return null;
    }

    /**
     * Lyrics count as available only when the string is non-null and non-empty.
     */
    @Override
    public boolean isAvaiableLyrics()
    {
        if (mMediaPlayer != null && mMediaPlayer.getLyrics() != null)
            return mMediaPlayer.getLyrics().length() > 0;
        return false;
    }

    @Override
    public int getMediaType()
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.getMediaType();
        return 0;
    }

    /**
     * Returns the requested type. It can differ from the type the current player was built with
     * until the next item builds a new player.
     */
    @Override
    public int getDecoderType()
    {
        return mDecoderType;
    }

    @Override
    public String getDecoderName()
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.getDecoderName();
        return "";
    }

    @Override
    public void setSubtitleDelay(double delay)
    {
        if(mMediaPlayer != null)
            mMediaPlayer.setSubtitleDelay(delay);
    }

    @Override
    public double getSubtitleDelay()
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.getSubtitleDelay();
        return 0.0f;
    }

    @Override
    public void setAudioBoost(double boost)
    {
        if(mMediaPlayer != null)
            mMediaPlayer.setAudioBoost(boost);
    }

    @Override
    public double getAudioBoost()
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.getAudioBoost();
        return 100.0f;
    }

    @Override
    public void setDrillMode(boolean enabled)
    {
        mMediaPlayer.setDrillMode(enabled);
    }

    @Override
    public boolean isDrillMode()
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.isDrillMode();
        return false;
    }

    @Override
    public int getMaxDrillCount()
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.getMaxDrillCount();
        return 0;
    }

    @Override
    public void setMaxDrillCount(int count)
    {
        if(mMediaPlayer != null)
            mMediaPlayer.setMaxDrillCount(count);
    }

    @Override
    public boolean isShowDrillModeSubtitle()
    {
        return false;
    }

    @Override
    public void setShowDrillModeSubtitle(boolean isShow)
    {

    }

    @Override
    public void setEnabledEmbeddedSubtitleFonts(boolean enabled)
    {
        if(mMediaPlayer != null)
            mMediaPlayer.setEnabledEmbeddedSubtitleFonts(enabled);
    }

    @Override
    public Bitmap getAttachedPicture()
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.getAttachedPicture();
        return null;
    }

    @Override
    public double getAudioDelayTime()
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.getAudioDelayTime();
        return 0.0f;
    }

    @Override
    public void setAudioDelayTime(double delay)
    {
        if(mMediaPlayer != null)
            mMediaPlayer.setAudioDelayTime(delay);
    }

    @Override
    public MediaPlayer.ABRepeatInfo getCurABRepeatInfo()
    {
        if(mMediaPlayer != null)
            return mMediaPlayer.getCurABRepeatInfo();
        return null;
    }

    @Override
    public double getABRepeatStartPosition()
    {
        if (mMediaPlayer != null)
            return mMediaPlayer.getABRepeatStartPosition();
        // Returns -1.0 without a player, as getABRepeatEndPosition does.
        return -1.0;
    }

    @Override
    public double getABRepeatEndPosition()
    {
        if (mMediaPlayer != null)
            return mMediaPlayer.getABRepeatEndPosition();
        return -1.0;
    }

    @Override
    public boolean isABRepeatMode()
    {
        if (mMediaPlayer != null)
            return mMediaPlayer.isABRepeatMode();
        return false;
    }

    @Override
    public void setABRepeatMode(int MODE)
    {
        if(mMediaPlayer != null)
            mMediaPlayer.setABRepeatMode(MODE);
    }

    @Override
    public void setABRepeatStartPosition(double position){

        if(mMediaPlayer != null)
            mMediaPlayer.setABRepeatStartPosition(position);
    }

    @Override
    public void setABRepeatEndPostion(double position){

        if(mMediaPlayer != null)
            mMediaPlayer.setABRepeatEndPosition(position);
    }

    @Override
    public void addTimedTextSource(String path, String charSet, String mimeType) {
        if (mMediaPlayer != null)
            mMediaPlayer.addTimedTextSource(path, charSet, mimeType);
    }

    @Override
    public ArrayList<TrackInfo> getSubtitleTrackInfos() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getSubtitleTrackInfos();
        return null;
    }

    @Override
    public double seekToNextSubtitlePos() {
        if (mMediaPlayer != null)
            return mMediaPlayer.seekToNextSubtitlePos();
        return 0.0f;
    }

    @Override
    public double seekToPreviousSubtitlePos() {
        if (mMediaPlayer != null)
            return mMediaPlayer.seekToPreviousSubtitlePos();
        return 0.0f;
    }

    @Override
    public void selectSubtitleTrack(int trackNumber, boolean enabled) {
        if (mMediaPlayer != null)
            mMediaPlayer.selectSubtitleTrack(trackNumber, enabled);
    }

    @Override
    public void setPlaybackRate(double rate){
        if (mMediaPlayer != null)
            mMediaPlayer.setPlaybackRate(rate);
    }

    @Override
    public double getPlaybackRate(){
        if (mMediaPlayer != null)
            return mMediaPlayer.getPlaybackRate();
        return 0.0f;
    }

    @Override
    public void removeTimedTextSource(String path){
        if (mMediaPlayer != null)
            mMediaPlayer.removeTimedTextSource(path);
    }

    @Override
    public List<Subtitle> getSubtitleList() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getSubtitleList();
        return null;
    }

    @Override
    public void setTTSEnabled(boolean enabled) {
        if (mMediaPlayer != null)
            mMediaPlayer.setTTSEnabled(enabled);
    }

    @Override
    public boolean getTTSEnabled() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getTTSEnabled();
        return false;
    }

    @Override
    public void selectVideoTrack(int trackNumber) {
        if (mMediaPlayer != null)
            mMediaPlayer.selectVideoTrack(trackNumber);
    }

    @Override
    public void selectAudioTrack(int trackNumber){
        if (mMediaPlayer != null)
            mMediaPlayer.selectAudioTrack(trackNumber);
    }

    @Override
    public boolean isLooping(){

        if (mMediaPlayer != null)
            return mMediaPlayer.isLooping();
        return false;
    }

    /**
     * Stored as well as applied, so the next player built by initMediaPlayer starts with the same
     * setting.
     */
    @Override
    public void setLooping(boolean looping) {

        mIsLooping = looping;

        if (mMediaPlayer != null)
            mMediaPlayer.setLooping(looping);
    }

    @Override
    public void setStreamVolume(double volume) {

        if (mMediaPlayer != null)
            mMediaPlayer.setStreamVolume(volume);
    }

    @Override
    public void setVolume(double volume) {

        if (mMediaPlayer != null)
            mMediaPlayer.setVolume(volume);
    }

    @Override
    public double getVolume(){

        if (mMediaPlayer != null)
            return mMediaPlayer.getVolume();
        return 1.0f;
    }

    @Override
    public int getOpenState() {
        return mOpenState;
    }

    @Override
    public double getRealPlayTime() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getRealPlayTime();
        return -1;
    }

    @Override
    public double getPlayTime() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getPlayTime();
        return -1;
    }

    /**
     * Without a player the size falls back to 1280 by 720.
     */
    @Override
    public double getVideoWidth() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getVideoWidth();
        return 1280;
    }

    @Override
    public double getVideoHeight() {
        if (mMediaPlayer != null)
            return mMediaPlayer.getVideoHeight();
        return 720;
    }

    @Override
    public void toggleScreen() {
        if (mVideoView != null)
            mVideoView.toggleScreen();
    }

    /**
     * Builds a player when none exists so the charset can be applied at once, and stores the
     * charset so initMediaPlayer applies it to later players. A null charset is stored but not
     * sent to the player.
     */
    public void setSubtitleCharset(String charset) {
        if (mMediaPlayer == null)
            mMediaPlayer = initMediaPlayer();

        mSubtitleCharset = charset;

        if (charset != null) {
            if (mMediaPlayer != null)
                mMediaPlayer.setTimedTextCharset(charset);
        }
    }

    /**
     * Attaching restores the cached title and local flag, points the player's display at the
     * view's surface when needed, and registers the service as the view's three controls.
     * Detaching with null first clears the player's display, then unregisters the controls and
     * drops the view.
     */
    public void setVideoView(VideoViewV2 videoView){
        if (videoView != null) {
            mVideoView = videoView;
            if (mFileName != null)
                mVideoView.setTitle(mFileName);

            if (mVideoPath != null) {
                mVideoView.setIsLocalPlay(mVideoPath.startsWith("file://"));
            }

            boolean needsCreateSurfaceView = true;
            // an opened media of type 2 keeps its current display
            if (mMediaPlayer != null && mMediaPlayer.getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {
                // An opened audio item keeps running without a surface. Any other opened item, or
                // a player that has not opened yet, gets a new surface view and display.
                if (mMediaPlayer.getMediaType() != MediaPlayer.MEDIA_TYPE_AUDIO) {
                    needsCreateSurfaceView = true;
                } else {
                    needsCreateSurfaceView = false;
                }
            }

            if (mMediaPlayer != null && needsCreateSurfaceView == true) {
                mVideoView.createSurfaceView();
                mMediaPlayer.setDisplay(mVideoView.getHolder());
            }

            // The view calls back into the service through these three controls.
            mVideoView.setMediaPlayerControl(this);
            mVideoView.setHardwareDecoderControl(this);
            mVideoView.setAbRepeatControl(this);
        }
        else {

            // The display is cleared before the view is dropped, so the player stops rendering to
            // a surface the view owns.
            if(mMediaPlayer != null)
                mMediaPlayer.setDisplay(null);

            if (mVideoView != null) {
                mVideoView.setMediaPlayerControl(null);
                mVideoView.setHardwareDecoderControl(null);
                mVideoView.setAbRepeatControl(null);
            }

            mVideoView = null;

        }
    }

    /**
     * Order matters here: makeDefaultNotificationBuilder reads both the close pending intent and
     * the session. Both must therefore exist before onStartCommand or any play method builds a
     * notification.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mButtonBroadcastReceiver = new ButtonBroadcastReceiver();
        // intent filter 이름으로 액션을 등록
        IntentFilter intentFilter = new IntentFilter();
        // A plain action string that mCloseIntent below also carries; the receiver sees only
        // broadcasts with this action.
        intentFilter.addAction("notification");
        // 브로드캐스트리시버 등록
        registerReceiver(mButtonBroadcastReceiver, intentFilter);

        mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mCloseIntent = new Intent("notification") ;
        mCloseIntent.putExtra("state", INTENT_STATE_CLOSE);
        // INTENT_STATE_CLOSE also serves as the request code.
        mClosePendingIntent = PendingIntentUtils.getBroadcast(this, INTENT_STATE_CLOSE, mCloseIntent);

        createLock();
        // Create the remote control client and register with the media session
        makeMediaSession();
        createNotificationChannel();
    }

    /**
     * Lifecycle calls reach the player only while it reports opened; onResume follows the same
     * rule.
     */
    public void onPause(){
        if (mMediaPlayer != null) {
            if (mMediaPlayer.getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED)
                mMediaPlayer.onPause();
        }
    }

    public void onResume(){
        if (mMediaPlayer != null) {
            if (mMediaPlayer.getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED)
                mMediaPlayer.onResume();
        }
    }

	public void beginPreview() {

        boolean isScrubbing = true;
        boolean isLocal = false;

        String packageName = getPackageName();

        if (mCurrentMediaPlayerItem != null) {
            String url = mCurrentMediaPlayerItem.getUrl();
            isLocal = url.startsWith("file://") || url.startsWith("/");
        }

        if (isLocal) {
            isScrubbing = true;
        } else if (packageName.equalsIgnoreCase("com.peldavo.nplayer.pro") && !Util.isCellular(this)) {
            isScrubbing = true;
        } else {
            isScrubbing = false;
        }

        startScrubbing(isScrubbing);
        setBuffering(false, true);
	}

	/**
	 * Sends a buffering-end event only if buffering is still set, so a preview that has already
	 * ended buffering posts nothing more.
	 */
	public void endPreview() {
        stopScrubbing();
        if(isBuffering()) {
            setBuffering(false, true);
        }
	}

    /**
     * Removing the app's task from recents stops the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }

    /**
     * Releases the locks, audio focus, session and close receiver that onCreate set up.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        releaseLock();
        releaseAudioFocusForMyApp();
        mMediaSessionCompat.release();

        unregisterReceiver(mButtonBroadcastReceiver);
    }


    /**
     * Passing true also removes the notification posted under NOTIFICATION_ID.
     */
    public void stopForegroundService(boolean isRemoveNotification) {
        stopForeground(isRemoveNotification);
        NLog.e(TAG, "K.S.C stopForegroundService : " + isRemoveNotification);
    }

    public void startForegroundService(Notification notification) {
        startForeground(NOTIFICATION_ID, notification);
        NLog.e(TAG, "K.S.C startForegroundService");
    }

    /**
     * Promotes the service to foreground on each start. When playing, or when idle with a target
     * SDK of P or later, the notification comes from makeDefaultNotificationBuilder. When idle
     * with a target of O up to before P, a bare Notification is used; below O the idle service is
     * not promoted. START_NOT_STICKY tells the system not to restart the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if(!isPlaying()) {
            if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.P) {
                startForegroundService(makeDefaultNotificationBuilder(mMediaSessionCompat).build());
            } else if(getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O){
                startForegroundService(new Notification());
            }
        } else {
            startForegroundService(makeDefaultNotificationBuilder(mMediaSessionCompat).build());
        }

        return START_NOT_STICKY;
    }

    /**
     * Called from the close broadcast and when the last item completes without repeat. Besides
     * stopping playback, it removes the notification, forgets the playlist, resets the decoder to
     * 1 and tells mOnCloseListener.
     */
    public void close() {
        stopPlayback();
        stopForegroundService(true);
        // With the list gone, play and the navigation methods do nothing until a new list is set.
        mMediaPlayerPlayList = null;
        mDecoderType = 1;

        if (mOnCloseListener != null)
            mOnCloseListener.onClose();
    }


    /** 새로운 미디어를 플레이 하게 설정 media 정보와 미디어를 플레이 할것인가? */
    public void setMediaPlayerPlayList(MediaPlayerPlayList list, MediaPlayerItem inicialItem, boolean playItem) {

        // Stops whatever is playing and installs the list. With playItem true and no initial item,
        // the list's next() supplies one, which becomes the current item even when null. The item
        // then plays only if _onPrepareListener approves; otherwise playback stays stopped. With
        // playItem false nothing plays and mIsReady becomes true.
        stopPlayback();
        mVideoPath = null;
        mMediaPlayerPlayList = list;

        // 아직 prepare 안됨
        mIsReady = false;

        if (playItem) {
        	if(inicialItem == null)
            inicialItem = list.next();
            mMediaPlayerPlayList.setCurrentItem(inicialItem);

			if (inicialItem != null) {
                if (_onPrepareListener != null) {
                    if (_onPrepareListener.onPrepare(inicialItem) == true) {
                        play(inicialItem);
                    } else {
                        if (mMediaPlayer != null)
                            stopPlayback();
                    }
                } else {
                    play(inicialItem);
                }
            }
        } else {
            // 이러면 준비 됨
            mIsReady = true;
        }
    }

    /**
     * Marks the item as the list's current item before the gate, then plays it on approval or
     * stops on refusal. The list must already be set, since this branch uses it without a null
     * check.
     */
    public void playMediaPlayItem(MediaPlayerItem item) {
        if (_onPrepareListener != null) {
            mMediaPlayerPlayList.setCurrentItem(item);
            if (_onPrepareListener.onPrepare(item) == true) {
                play(item);
            } else {
                if (mMediaPlayer != null)
                    stopPlayback();
            }
        } else {
            play(item);
        }
    }

    /**
     * Replays the list's current item through the same gate, and sets mIsReady false whether or
     * not anything played.
     */
    public void playMediaPlayerPlayList() {
        if (mMediaPlayerPlayList != null) {
            MediaPlayerItem playItem =  mMediaPlayerPlayList.getCurrentItem();
            if (playItem != null) {

                if (_onPrepareListener != null) {
                    if (_onPrepareListener.onPrepare(playItem) == true) {
                        play(playItem);
                    } else {
                        if (mMediaPlayer != null)
                            stopPlayback();
                    }
                } else {
                    play(playItem);
                }
            }
            mIsReady = false;
        }
    }

    /**
     * Playback stops before the gate runs, so a refused next item leaves nothing playing. Without
     * a list or a next item nothing changes.
     */
    @Override
    public void playNextFile() {

        MediaPlayerItem playItem = null;

        if (mMediaPlayerPlayList != null) {

            playItem = mMediaPlayerPlayList.next();
            if (playItem != null) {
                stopPlayback();

                if (_onPrepareListener != null) {
                    String packageName = getPackageName();
                    if (_onPrepareListener.onPrepare(playItem) == true) {
                        play(playItem);
                    }

                } else {
                    play(playItem);
                }
            }
        }
    }

    @Override
    public void playPrevFile() {

        MediaPlayerItem playItem = null;

        // Past 5 s of an opened item, previous restarts that item. At 12000 ms it seeks to 0,
        // while at 3000 ms it moves to the previous item, which goes through the same gate as
        // playNextFile.
        if (mMediaPlayerPlayList != null) {
            // past 5 seconds, restart the current item instead
            if (mMediaPlayer != null && mMediaPlayer.getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED && mMediaPlayer.getCurrentPosition() >= 5 * 1000) {
                mMediaPlayer.seekTo(0);
            } else {
                playItem = mMediaPlayerPlayList.previous();
                if (playItem != null) {
                    stopPlayback();

                    if (_onPrepareListener != null) {
                        if (_onPrepareListener.onPrepare(playItem) == true) {
                            play(playItem);
                        }
                    } else {
                        play(playItem);
                    }
                }
            }
        }
    }

    /**
     * Plays item when the list contains it; otherwise the list's next() item plays instead. The
     * new player gets the item's subtitles, a surface for video-like file types when a view
     * exists, and the URL, then prepareAsync is called; onPrepared starts playback later. Failures
     * in these steps are printed and not reported to callers.
     */
    public void play(MediaPlayerItem item) {
        if (mMediaPlayerPlayList != null) {
            MediaPlayerItem playItem;
            if (mMediaPlayerPlayList.indexOfItem(item) != -1) {
                mMediaPlayerPlayList.setCurrentItem(item);
                playItem = item;
            } else {
                playItem = mMediaPlayerPlayList.next();
            }

            if (playItem != null) {
                stopPlayback();

                mCurrentMediaPlayerItem = playItem;
                mMediaPlayer = initMediaPlayer();

                List<?> subtitles = playItem.getSubtitles();
                if (subtitles != null) {
                    int size = subtitles.size();
                    for (int i = 0; i < size; i++)
                    {
                        // Elements of this untyped list are cast to SubtitleInfo, so any other
                        // element type throws ClassCastException.
                        SubtitleInfo subtitleInfo = (SubtitleInfo) subtitles.get(i);
                        mMediaPlayer.addTimedTextSource(subtitleInfo.getName(), subtitleInfo.getUrl(), subtitleInfo.getMimeType());
                    }
                }

                List<SubtitleInfo> extSubtitles = playItem.getExtSubtitles();
                if (extSubtitles != null) {
                    int size = extSubtitles.size();
                    for (int i = 0; i < size; i++)
                    {
                        SubtitleInfo subtitleInfo = extSubtitles.get(i);
                        mMediaPlayer.addTimedTextSource(subtitleInfo.getName(), subtitleInfo.getUrl(), subtitleInfo.getMimeType());
                    }
                }


                try {
                    // file types that are shown on the surface
                    if (mVideoView != null && (item.getFileType() == MediaPlayerItem.FILE_TYPE_VIDEO || item.getFileType() == MediaPlayerItem.FILE_TYPE_GENERIC_FILE || item.getFileType() == MediaPlayerItem.FILE_TYPE_DIRECT_URL || item.getFileType() == MediaPlayerItem.FILE_TYPE_PLAYLIST)) {
                        // The display is set before the data source is given to the player.
                        mVideoView.createSurfaceView();
                        mMediaPlayer.setDisplay(mVideoView.getHolder());
                    }

                    mMediaPlayer.setDataSource(playItem.getUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    mMediaPlayer.prepareAsync();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                NLog.i(TAG, "setVideoPath(mIsTryDecoderChange=" + mIsTryDecoderChange + ") : ");
            }
        }
    }

    /**
     * Records the type for the next player only. Type 1 is stored as 0 when
     * nPlayerSDK.isOnlyEmbeddedPlayerSupported() returns true. The early return compares before
     * that mapping, so with 0 stored, a request for 1 passes it and stores 0 again.
     */
    public void setDecoderType(int decoderType) {

        if(mDecoderType == decoderType)
            return;

        if (decoderType == 2 || decoderType == 3)
            NLog.i(TAG, "setDecodeType : DecoderType.UPNP");
        else if (decoderType == 1)
        {
            NLog.i(TAG, "setDecodeType : DecoderType.NPLAYER");
            if(nPlayerSDK.isOnlyEmbeddedPlayerSupported())
                decoderType = 0;
        }

        // Marks that the current player runs with a different type; onPrepared clears the mark.
        if (mMediaPlayer != null)
            mIsTryDecoderChange = true;


        mDecoderType = decoderType;
    }

    /**
     * Each setter fills one slot and replaces any earlier listener; null clears the slot.
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
    }

    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
        mOnVideoSizeChangedListener = onVideoSizeChangedListener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener onInfoListener) {
        mOnInfoListener = onInfoListener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener){
        mOnErrorListener = onErrorListener;
    }

    public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener onTimedTextListener) {
        mOnTimedTextListener = onTimedTextListener;
    }

    public void setOnPlaybackRateChangedListener(OnPlaybackRateChangedListener onPlaybackRateChangedListener){
        mOnPlaybackRateChangedListener = onPlaybackRateChangedListener;
    }

    public void setOnPrepareListener(OnPrepareListener listener) {
        mOnPrepareListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }


    /**
     * Installed on the current player only. A player built later by play() does not receive it, so
     * it must be set again for each new item.
     */
    @Override
    public void setOnABRepeatListener(MediaPlayer.OnABRepeatListener listener) {
        if(mMediaPlayer != null)
            mMediaPlayer.setOnABRepeatListener(listener);
    }

	@Override
	public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
	}

	@Override
	public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result, Bundle options) {
		super.onLoadChildren(parentId, result, options);
	}

	/**
	 * Returning null from onGetRoot refuses connections from browser clients.
	 */
	@Override
	public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
		return null;
	}


	/**
	 * Supplied by the subclass and used as the session activity.
	 */
	public abstract PendingIntent getPlayerPendingIntent();


	/**
	 * Returning false stops the service from playing the offered item.
	 */
	public static interface OnPrepareListener {
		boolean onPrepare(MediaPlayerItem item);
	}

    public static interface OnCloseListener {
        void onClose();
    }

    public static interface OnPlaybackRateChangedListener {
        void onPlaybackRateChanged(double rate);
    }

    /**
     * Publishes a single-track description of the file: the title is the file name, subtitle and
     * description are empty, and the track is 1 of 1. The art key is written even when icon is
     * null, while display icon and album art are written only for a non-null icon.
     */
    private void setMediaSessionMetadata(Bitmap icon, String fileName) {

        MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder();

        if (icon != null) {
            metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, icon);

            metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, icon);
        }

        metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, icon);
        metaData.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, fileName);
        metaData.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "");
        metaData.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, "");
        metaData.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1);
        metaData.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);

        mMediaSessionCompat.setMetadata(metaData.build());
    }

    /**
     * Restarts the refresh, stopping any running timer first so only one exists. For an opened
     * player, a Timer ticks at once and then every 500 ms on its own thread. Each tick drops
     * pending runnables and posts mTimerRunnable to the handler, so slow ticks do not pile up.
     * Otherwise a single notification with the dashes placeholder is posted.
     */
    protected void startTimer() {
        stopTimer();
        if (mMediaPlayer != null) {

            if(mMediaPlayer.getOpenState() == MediaPlayer.MEDIA_INFO_OPENSTATE_OPENED) {
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mTimerHandler != null) {
                            mTimerHandler.removeCallbacksAndMessages(null);
                            mTimerHandler.post(mTimerRunnable);
                        }
                    }
                }, 0, 500);
            } else {
                NotificationCompat.Builder builder = makeDefaultNotificationBuilder(mMediaSessionCompat);
                builder.setContentText("--:-- / --:--");
                mNotificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        }
    }

    /**
     * Pending handler callbacks are removed along with the timer, so no refresh runs after a stop.
     * Nothing happens when no timer exists.
     */
    protected void stopTimer() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
            if (mTimerHandler != null)
                mTimerHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Resets the state fields first, then tears the player down, stops the view and forgets the
     * current item. With no player, only the fields, the view and the item are reset.
     */
    public void stopPlayback() {
        mIsBuffering = false;
        mPlaybackState = MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED;
        mOpenState = MediaPlayer.MEDIA_INFO_OPENSTATE_CLOSED;

        if (mMediaPlayer != null) {

            // A synthetic info with the same value stored above is routed through onInfo. That
            // releases the wake and Wi-Fi locks, stops the notification timer, deactivates the
            // session and informs listeners and the view. It is only sent when the player reports
            // a positive duration or is playing.
            if (mMediaPlayer.getDuration() > 0 || mMediaPlayer.isPlaying()) {
                onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_PLAYSTATE_STOPPED, 0);
            }

            // Looping is copied back so the next player keeps it. The prepared, completion and
            // error listeners are removed before stop and release, so the player being torn down
            // cannot start the repeat logic or the decoder fallback.
            mIsLooping = mMediaPlayer.isLooping();
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        // Clearing the item stops the refresh runnable from writing positions into it.
        mCurrentMediaPlayerItem = null;
    }



    //notification channel 생성해서 notification 에 걸어야 함.
    private void createNotificationChannel() {

        // Runs on each onCreate. Creating a channel whose id already exists leaves that channel in
        // place, apart from name updates.
        CharSequence name = NOTIFICATION_CHANNEL_NAME ;
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
        NotificationManager notificationManager =
                getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Returns the local binder for every intent, including intents that a media browser would
     * send.
     */
    @Override
    public IBinder onBind(Intent intent){
        return mBinder;
    }


    /**
     * Type 1 is turned into 0 when nPlayerSDK.isOnlyEmbeddedPlayerSupported() returns true. Only
     * types 0 and 1 build a player; any other type, or an exception during construction, gives
     * null. Subclasses can override this to build players for other types.
     */
    protected MediaPlayer createMediaPlayer(int decoderType)
    {
        MediaPlayer mediaPlayer = null;
        try {
            if (decoderType == 1 && nPlayerSDK.isOnlyEmbeddedPlayerSupported())
                decoderType = 0;

            if (decoderType == 0 || decoderType == 1)
                mediaPlayer = new MediaPlayer(this, decoderType);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }

        return mediaPlayer;
    }
}
