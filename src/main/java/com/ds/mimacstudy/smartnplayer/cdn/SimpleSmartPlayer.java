/*
 * Runs a full-screen lecture player on top of the CDNPlay base class. It reads the launch intent
 * into a ContentInfo, decrypts the parameters of streaming content, downloads an SMI subtitle for
 * streams and hands the play URL to the base class. Touch gestures arrive through the
 * GestureCallback methods and become seeks and changes to brightness, volume or zoom. Each change
 * is shown as a small overlay that uiHandler removes after a delay. For popup mode, position and
 * subtitle state are saved to player settings and PopupVideoWindow is started; that state is read
 * back when PlayerEventBus signals the popup closed. Answers to ZoneDialog arrive in onDialog and
 * decide whether to replay, open settings or finish with a result bundle.
 */
package com.ds.mimacstudy.smartnplayer.cdn;

import static logging.Logger.d;
import static logging.Logger.e;
import static logging.Logger.i;
import static logging.Logger.v;

import android.app.ActivityManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.media.widget.AquaNMediaController;
import com.ixlefen.media.widget.AquaNVideoExtView;
import com.ixlefen.media.widget.AquaNVideoView;
import com.ixlefen.movieplayer.CDNPlay;
import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.MediaButtonReceiver;
import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.cdn.manager.CDNSystemManager;
import com.ds.mimacstudy.smartnplayer.cdn.popup.PlayerEventBus;
import com.ds.mimacstudy.smartnplayer.cdn.popup.PopupVideoWindow;
import com.ds.mimacstudy.smartnplayer.zone.AppUtils;
import com.ds.mimacstudy.smartnplayer.zone.OrientationHelper;
import com.ds.mimacstudy.smartnplayer.zone.OwnerHandler;
import com.ds.mimacstudy.smartnplayer.zone.PlayListListener;
import com.ds.mimacstudy.smartnplayer.zone.ZoneDialog;
import com.peldavo.nplayer.media.MediaPlayerItem;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.TrackInfo;
import com.peldavo.nplayer.media.nPlayerSDK;

import common.AppConfig;
import common.FileUtils;
import content.ContentInfo;
import db.ContentDb;
import gesture.GestureCallback;
import player.PlayData;
import settings.NativeSettings;
import player.PlayerUtils;
import settings.SeekSettings;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the gesture, event-bus and playlist callbacks. The many casts to
 * PlayerMediaController below hold as long as the video view's controller is the one built in
 * getCustomerMediaController.
 */
public class SimpleSmartPlayer extends CDNPlay implements GestureCallback,
        PlayerEventBus.PlayerEventListener,
        PlayListListener {
    /**
     * Request code for the overlay-permission settings screen that onDialog opens for type 42;
     * onActivityResult matches on it.
     */
    public static final int REQUEST_CODE_OVERLAY = 3333;
    Intent launchIntent = null;
    boolean loadPending = false;
    boolean contentStarted = false;
    private MiMacStudyApp app;
    private String runningPackage;
    private AudioManager audioManager;
    /**
     * Set to true only by StartPopupVideo and cleared on every way back from the popup. onResume
     * uses it either to tell other listeners the activity is back or to restart playback when the
     * popup service has disappeared.
     */
    private boolean popupPlayMode = false;
    private boolean startPending;
    private boolean destroyed = false;
    /**
     * Guards dialogEndReached so the end-of-play dialog is added only once; onDialog clears it
     * when a type 3 answer arrives.
     */
    private boolean dialogShown;
    private int screenWidth;
    private int screenHeight;
    /**
     * Current playback rate, updated through setCurrentPlayRate. It is reapplied in onPrepared,
     * shown in the rate dialog, scales the timer's rateTime and is saved as "Speed" for the popup.
     */
    private double playRate = 1.0f;
    private DisplayMetrics displayMetrics;
    private Timer progressTimer;
    private PlayData playerData;
    /**
     * Last pinch scale. Any value other than 1.0 makes showUI bring the zoom badge back, and
     * resetZoomScale returns it to 1.0.
     */
    private float zoomScale = 1.0f;
    private ContentDb stateStore;
    /**
     * Registered in onResume and unregistered in onPause. The two calls must stay paired, because
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private HeadsetReceiver headsetReceiver = new HeadsetReceiver();
    /**
     * Legacy media-button registration, used only on the path without MediaSessionCompat; onResume
     * and onPause pick the path with the same SDK check.
     */
    private ComponentName mediaButtonComponent;
    private MediaSessionCompat mediaSession;
    private View brightnessView;
    private View volumeView;
    private View seekView;
    private View zoomView;
    private View rateView;
    protected TextView brightnessText;
    protected TextView volumeText;
    protected TextView seekDeltaText;
    protected TextView currentTimeText;
    protected ImageView seekImage;
    protected ImageView brightnessImage;
    protected ImageView volumeImage;
    protected ProgressBar brightnessProgress;
    protected ProgressBar volumeProgress;
    private TextView zoomText;
    private TextView rateText;
    // Message 4 removes the gesture overlays.
    private final Handler uiHandler = new PlayerHandler(this);
    /**
     * Brightness (0-255) read at the start of a left-side vertical swipe. Later callbacks of the
     * same swipe add to this baseline, not to the value the swipe has already set.
     */
    private int startBrightness = 128;
    /**
     * start_y of the previous brightness callback. A different start_y marks a new swipe, and the
     * baseline is then read again.
     */
    private float lastBrightnessY = -1;
    private String url;
    private int resumePosition = 0;

    /**
     * Music-stream volume step at the start of a right-side swipe, kept as a float so the share
     * computed in onRightUpDownAction is not integer division.
     */
    private float startVolume = 0;
    /**
     * start_y of the previous volume callback; it plays the same role as lastBrightnessY does for
     * brightness.
     */
    private float lastVolumeY = -1;
    /**
     * Maximum music-stream step, filled in by initAudio during onCreate; -1 until then.
     */
    private int maxVolume = -1;
    /**
     * Extras returned by every finish path that sets RESULT_OK; putReturnUrl adds "return_url" to
     * it.
     */
    private Bundle resultBundle;
    private ContentInfo content;
    /**
     * Shared by both media-button paths: the MediaSessionCompat callback and MediaButtonReceiver
     * both forward their intent here.
     */
    private MediaButtonReceiver.MediaButtonListener mediaButtonListener = new MediaButtonReceiver.MediaButtonListener() {

        @Override
        public void onMediaButtonTabbed(Intent intent) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                // Only key-down events are handled, so one press triggers one action and not a
                // second one on release.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {

                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:

                            headSetPlayClick();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            // The seek step is the fast-forward setting in seconds times 1000.
                            // With a setting of 10, position 60000 ms becomes 70000 ms.
                            getVideoView().seekTo(getVideoView().getCurrentPosition() + (SeekSettings.getFastFoward(MiMacStudyApp.context) * 1000.0f));
                            showUI();
                            break;

                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            getVideoView().seekTo(getVideoView().getCurrentPosition() - (SeekSettings.getFastBackFoward(MiMacStudyApp.context) * 1000.0f));
                            showUI();
                            break;
                    }
                }

            }
        }
    };
    private int subtitleCount = 0;
    private double audioDelay = 0.0;
    private double audioBoost = 0.0;
    private double subtitleDelay = 0.0;
    private int decoderType = 0;
    /**
     * Comma-separated track indices to select once subtitles finish downloading, read from
     * "select_track_infos"; for example "2,3" selects tracks 2 and 3.
     */
    private String subtitleSelection;
    /**
     * Subtitle URLs rebuilt by resumeFromPopup and added as subtitle sources by playVideo.
     */
    private ArrayList subtitleUrls = new ArrayList();
    boolean videoPathSet = false;
    private ZoneDialog zoneDialog;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     * onCompletionHandler uses it to stop and finish on that thread.
     */
    private Handler mainHandler = new Handler();
    private CDNSystemManager systemManager;

    static {
        // Runs once when the class is loaded, before any player instance is created.
        setLicense("YOUR_NPLAYER_LICENSE_KEY", "nPlayerSDK.lic", "license_mimacstudy_android.ini");
    }

    /**
     * Common exit for the popup-related bus messages. It leaves popup mode, attaches the return
     * URL and closes with RESULT_OK; resultBundle is never null here because onCreate and
     * onNewIntent both create it.
     */
    private void finishWithResult() {
        popupPlayMode = false;
        StopPopupService();
        this.putReturnUrl();
        Intent intent = new Intent();
        intent.putExtras(resultBundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reads back the state saved for the popup and either resumes playback here or finishes.
     * StartPopupVideo writes "url", "position", "subtitleURL_count" and "subtitleURL_0"; any other
     * key falls back to the default given in its call.
     */
    private void resumeFromPopup() {
        popupPlayMode = false;
        StopPopupService();

        url = PlayerUtils.getStringForKey(this, "url", null);
        resumePosition = PlayerUtils.getIntegerForKey(this, "position", 0);
        int duration = PlayerUtils.getIntegerForKey(this, "duration", 0);
        subtitleCount = PlayerUtils.getIntegerForKey(this, "subtitleURL_count", 0);
        subtitleSelection = PlayerUtils.getStringForKey(this, "select_track_infos", "");
        audioDelay = PlayerUtils.getDoubleForKey(this, "audiodelay", 0);
        audioBoost = PlayerUtils.getDoubleForKey(this, "audioboost", 0);
        decoderType = PlayerUtils.getIntegerForKey(this, "decoderType", 0);
        subtitleDelay = PlayerUtils.getDoubleForKey(this, "subtitledelay", 0);

        i("closePopupPlayer=" + resumePosition + "  duration=" + duration);
        // A position equal to the stored duration means playback ended in the popup, so the result
        // is returned instead of replaying. When neither key was stored, both read 0 and the
        // activity finishes.
        if (resumePosition != duration) {
            subtitleUrls = new ArrayList();
            // Rebuilds the subtitle list from subtitleURL_0 up to subtitleURL_(count-1), skipping
            // empty entries; a count of 0 leaves the list empty.
            for (int i = 0; i < subtitleCount; i++) {
                String subtitleUrl = PlayerUtils.getStringForKey(this, String.format("subtitleURL_%d", i), "");
                if (subtitleUrl != null && subtitleUrl.length() > 0) {
                    subtitleUrls.add(subtitleUrl);
                }
            }
            i("closePopupPlayer play Video");
            // The position is set before playVideo so that playback starts where the popup
            // stopped.
            setPosition(resumePosition);
            playVideo();
        } else {
            this.putReturnUrl();

            Intent intent = new Intent();
            intent.putExtras(resultBundle);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    public void StopPopupService() {
    }

    /**
     * Clears every gesture overlay at once. This is what message 4 triggers, so the timeout of any
     * one overlay also removes the others. The rate dialog is not part of it.
     */
    private void removeAllOverlays() {
        removeBrightnessView();
        removeVolumeView();
        removeSeekView();

        dismissZoomDialog();
    }

    private void removeBrightnessView() {
        if (brightnessView != null) {
            getVideoView().removeView(brightnessView);
            brightnessView = null;
        }
    }

    /**
     * A failing removeView is ignored, but the field is still cleared so the next showSeekOverlay
     * inflates a fresh view.
     */
    private void removeSeekView() {
        if (seekView != null) {
            try {
                getVideoView().removeView(seekView);
            } catch (Exception e) {
            }
            seekView = null;
        }
    }

    private void removeVolumeView() {
        if (volumeView != null) {
            try {
                getVideoView().removeView(volumeView);
            } catch (Exception e) {
            }
            volumeView = null;
        }
    }

    /**
     * Shows dialog type 3 when playback ends. commitAllowingStateLoss lets the dialog be added
     * even after the activity has saved its state, where commit would throw IllegalStateException.
     * The isFinishing check skips the dialog while the activity is closing.
     */
    private void dialogEndReached() {
        if (this.isFinishing()) {
            return;
        }

        if (!dialogShown) {
            zoneDialog = ZoneDialog.getInstance(3, this);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(zoneDialog, "ZONEPLAYER_DIALOG");
            transaction.commitAllowingStateLoss();
            dialogShown = true;
        }
    }

    /**
     * Ends the session after a dialog answer. It records LMS data, releases the player and reports
     * code 2 to onCompletionHandler, which deletes the downloaded subtitle file of streaming
     * content, and then finishes.
     */
    private void forceFinish() {
        d("FINISH FORCECLOSE");
        setLMSData();
        Release();
        onCompletionHandler(2, getLMSData());
        finish();
    }

    /**
     * Adds "return_url" only when both the bundle and a return URL exist; otherwise the result
     * carries no URL.
     */
    private void putReturnUrl() {
        if (resultBundle != null) {
            if (content != null && content.hasReturnUrl()) {
                String returnUrl = content.getReturnUrl();
                resultBundle.putString("return_url", returnUrl);
            }
        }
    }

    /**
     * The ContentInfo, the start position, the system manager and the base-class flags all come
     * from the intent ahead of super.onCreate(). initAudio runs right after it, so maxVolume is
     * set before the volume gesture can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        app = (MiMacStudyApp) getApplication();
        playerData = null;
        zoomScale = 1.0f;

        stateStore = ContentDb.getInstance(getApplicationContext());

        i("onCreate-Stop Popup call");
        StopPopupService();
        // A fresh bundle for each launch, so extras from an earlier result are not returned again.
        resultBundle = new Bundle();

        if (NativeCheck()) {
            NativeSettings.setUseNative(this, true);
        }

        launchIntent = getIntent();
        // These extras are added before the intent is handed to ContentInfo, so it receives the
        // intent with them.
        launchIntent.putExtra("Native", NativeSettings.isUseNative(this));
        launchIntent.putExtra("mCorePort", 0);

        content = new ContentInfo(launchIntent);
        // A position carried in the intent becomes the start position; without one, setPosition is
        // not called here.
        if (content.hasPos()) {
            int pos = content.getPos();
            d("PLAY POSITION HAS POS : [" + pos + "]");
            setPosition(pos);
        }

        initSystemManager();

        setLogs(0);
        setFinishAble(false);
        // Local files skip URL encoding later in playVideo.
        skipUrlEncoding = content.isFile();
        isNative = content.isNative();
        setPlayList(content.isPlayList());

        // Streaming content carries an encrypted parameter string. It is decrypted with
        // CDNPlay.decryptUrl and loaded into the ContentInfo before the base class is created.
        if(isStreamingContent()) {
            String encParam = content.getParams();
            String param = CDNPlay.decryptUrl(encParam);
            d("PARAM : [" + param + "]");
            content.playerInfoSet(param);
        }


        super.onCreate(savedInstanceState);

        initAudio();

        // Subscribes to PlayerEventBus messages, which arrive in onNotify; onDestroy removes the
        // listener again.
        PlayerEventBus.getInstance().addListener(this);
        popupPlayMode = false;
        StopPopupService();

        ActivityManager taskManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = taskManager.getRunningTasks(1);
        i("onCreate runningPackage " + tasks.get(0).baseActivity.getPackageName());
        runningPackage = tasks.get(0).baseActivity.getPackageName();
        setBackgroundPlay(false);

        // Below API 30 the legacy system-UI flags are used. Whenever the bars reappear (FULLSCREEN
        // flag cleared), navigation is hidden again in sticky immersive mode; from API 30 onResume
        // calls hideSystemUI instead.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                                v("ID-SYSTEM option:" + uiOption);
                                getWindow().getDecorView().setSystemUiVisibility(uiOption);
                            }
                        }
                    });
        }
    }

    /**
     * Stops playback, leaves the event bus and releases the nPlayer SDK after the base class has
     * run its own teardown.
     */
    @Override
    protected void onDestroy() {
        destroyed = false;
        super.onDestroy();

        i("onDestroy-Stop Popup call");
        Stop();
        StopPopupService();
        PlayerEventBus.getInstance().removeListener(this);

        nPlayerSDK.release();
    }

    @Override
    protected void onPause() {
        v("onPause getCurrentPosition:" + getVideoView().getCurrentPosition());

        // Mirrors onResume: the receiver and whichever media-button path was set up there are torn
        // down here under the same SDK check, and the session is released and cleared.
        this.unregisterReceiver(headsetReceiver);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
            mediaSession.setActive(false);
            mediaSession.setCallback(null);
            mediaSession.release();
            mediaSession = null;
        } else {
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
            MediaButtonReceiver.setHeadsetEventListener(null);
            mediaButtonComponent = null;
        }

        // Playback pauses whenever the activity leaves the foreground, including when
        // StartPopupVideo moves the task to the back.
        Pause();
        super.onPause();
        v("MEDIA_INFO_PLAYSTATE_PAUSED onPause call end");

        AquaNVideoExtView vv = getVideoView();
        if (vv != null) {
            if (playerData != null && playerData.normalTime != 0) {
                long total = (long) vv.getDuration();
                long current = (long) vv.getCurrentPosition();
                v("onPause getCurrentPosition duration:" + total + ", current:" + current);
            }
        }
        // The LMS timer stops while paused; onResume starts it again when playerData exists.
        stopProgressTimer();
    }

    @Override
    protected void onResume() {
        v("ID-LOG onResume");
        v("ID-POPUP onResume mIsPopupPlayMode:" + popupPlayMode);

        // Listens for headset plug changes and for audio becoming noisy; HeadsetReceiver turns the
        // second into a pause.
        IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        headsetFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        this.registerReceiver(headsetReceiver, headsetFilter);

        // Above API 30 a MediaSessionCompat receives media buttons and forwards them to
        // mediaButtonListener, then lets the default handling run too. On older versions
        // MediaButtonReceiver is registered with AudioManager and given the same listener.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
            mediaSession = new MediaSessionCompat(this, "SimpleSmartPlayer");
            mediaSession.setActive(true);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    mediaButtonListener.onMediaButtonTabbed(mediaButtonEvent);
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }
            });

        } else {
            mediaButtonComponent = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
            audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
            MediaButtonReceiver.setHeadsetEventListener(mediaButtonListener);
        }

        // Back in the foreground while in popup mode, message 2000 goes out to the other
        // listeners; onNotify ignores messages whose sender is this activity.
        if (popupPlayMode == true) {

            PlayerEventBus.getInstance().sendMessage(this, 2000, null);

        }

        // A popup service running while this activity is not in popup mode belongs to another task
        // and is stopped.
        if (popupPlayMode == false && isServiceRunning(PopupVideoWindow.class)) {
            i("AquaWebPlayer Other Task PopupRun");
            StopPopupService();

        }

        // In popup mode, but the popup service is no longer running: the popup went away without
        // the close message that leads to resumeFromPopup, so playback restarts here.
        if (isServiceRunning(PopupVideoWindow.class) == false && popupPlayMode == true) {
            i("AquaWebPlayer Popup Force Removed /go Play Activity");
            ReStart();
        }

        super.onResume();
        // The LMS timer runs only once playerData has been set.
        if (playerData != null) {
            startProgressTimer();
        }

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // The WindowInsetsController API exists from API 30, so hideSystemUI is called only there;
        // older versions just hide navigation with a flag.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            hideSystemUI();
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
    /**
     * Hides only the navigation bar. With BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, a swipe shows it
     * briefly and it hides again by itself.
     */
    private void hideSystemUI() {
        v("ID-0928 hideSystemUI");
        WindowInsetsController controller = getWindow().getInsetsController();
        controller.hide(WindowInsets.Type.navigationBars());
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs whether the overlay permission was granted. Nothing calls StartPopupVideo
        // again here, so the user has to press the popup button once more.
        if (requestCode == REQUEST_CODE_OVERLAY) {
            if (Settings.canDrawOverlays(this)) {
                i("오버레이 권한 확인 완료");
            } else {
                i("오버레이 권한이 없습니다.");
            }
        }
    }

    /**
     * Reuses the running activity for a new launch intent with the same steps as onCreate. The
     * start position is reset to 0 and, unlike in onCreate, no position is taken from the intent;
     * the system manager and audio setup from onCreate are kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        i("ID-POPUP onNewIntent call");
        StopPopupService();
        zoomScale = 1.0f;

        resultBundle = new Bundle();

        if (NativeCheck()) {
            NativeSettings.setUseNative(this, true);
        }

        // A null intent keeps the previous content, although resultBundle has already been
        // replaced above.
        if (intent == null) return;

        launchIntent = intent;
        launchIntent.putExtra("Native", NativeSettings.isUseNative(this));
        launchIntent.putExtra("mCorePort", 0);

        setPosition(0);

        content = new ContentInfo(launchIntent);
        setLogs(0);
        setFinishAble(false);
        skipUrlEncoding = content.isFile();
        isNative = content.isNative();
        setPlayList(content.isPlayList());

        if(isStreamingContent()) {
            String encParam = content.getParams();
            String param = CDNPlay.decryptUrl(encParam);
            d("PARAM : [" + param + "]");
            content.playerInfoSet(param);
        }


        super.onNewIntent(intent);


        PlayerEventBus.getInstance().addListener(this);
        popupPlayMode = false;
        StopPopupService();

        ActivityManager taskManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = taskManager.getRunningTasks(1);
        i("onCreate runningPackage " + tasks.get(0).baseActivity.getPackageName());
        runningPackage = tasks.get(0).baseActivity.getPackageName();
        setBackgroundPlay(false);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        if (hasFocus) {
            v("ID-SCREEN onWindowFocusChanged");
        }

    }

    /**
     * Routes gesture callbacks to this activity and caches the music stream's maximum step, which
     * the volume swipe divides by.
     */
    private void initAudio() {

        setGestureHandler(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Handles hardware keys on key-down only and then always passes the event to super, so the
     * base class still sees every key.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        v("ID-DEBUG dispatchKeyEvent:" + keyCode + ", action:" + action);

        if (getVideoView() != null && action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_SPACE) {
                headSetPlayClick();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left and right seek by the configured rewind and fast-forward seconds, converted
                // to milliseconds, then show the controller.
                getVideoView().seekTo(getVideoView().getCurrentPosition() - (SeekSettings.getFastBackFoward(MiMacStudyApp.context) * 1000.0f));
                showUI();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                getVideoView().seekTo(getVideoView().getCurrentPosition() + (SeekSettings.getFastFoward(MiMacStudyApp.context) * 1000.0f));
                showUI();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Volume moves one step within 0 to max, and a press beyond either end does
                // nothing. The overlay shows the step times 6.67: step 9 shows 60% and step 15
                // shows 100%, and showVolumeOverlay clamps higher values to 100.
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1;
                if (volume <= streamMaxVolume) {
                    showVolumeOverlay((int) (volume * 6.67f), 500);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
                if (volume >= 0) {
                    showVolumeOverlay((int) (volume * 6.67f), 500);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                }
            } else {
                // A, S and D lower, reset and raise the rate through the controller. Any
                // exception, such as a controller that is not a PlayerMediaController, means the
                // key is ignored.
                try {
                    if (keyCode == KeyEvent.KEYCODE_A) {
                        ((PlayerMediaController) getVideoView().getMediaController()).rateDown();
                    } else if (keyCode == KeyEvent.KEYCODE_S) {
                        ((PlayerMediaController) getVideoView().getMediaController()).rateInit();
                    } else if (keyCode == KeyEvent.KEYCODE_D) {
                        ((PlayerMediaController) getVideoView().getMediaController()).rateUp();
                    }
                } catch (Exception e) {
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Runs when the media is ready. It syncs the controller's rotation, lets the base class
     * prepare, then applies the decoder choice and the 5-second controller hide time, and
     * reapplies playRate so that a rate set earlier still takes effect.
     */
    @Override
    public void onPrepared(AquaNVideoView player) {

        v("ID-LOG onPrepared");

        int currentOrientation = OrientationHelper.getRotation(this.getApplicationContext());
        ((PlayerMediaController) getVideoView().getMediaController()).setRotation(currentOrientation);

        super.onPrepared(player);

        // Decoder type 0 selects hardware video decoding; any other value forces software
        // decoding.
        if (AppConfig.getInstance().getDecorderType() == 0) {
            getVideoView().setHardwareVideoDecodingEnabled(true);
        } else {
            getVideoView().setHardwareVideoDecodingEnabled(false);
        }

        ((PlayerMediaController) getVideoView().getMediaController()).stopLoadingAnimation();
        getVideoView().setControllerHideTime(5);
        showUI();

        getVideoView().setPlaybackRate(playRate);

    }

    /**
     * Starts playback from the fields that resumeFromPopup filled in. Returns true when a playlist
     * item or a URL was handed to the player, and false when there was nothing to play.
     */
    private boolean playVideo() {
        AquaNVideoExtView vv = getVideoView();
        i("playVideo : " + vv);
        // The rate saved as "Speed" by StartPopupVideo; it reads 0 when nothing was saved.
        double rate = PlayerUtils.getDoubleForKey(this, "Speed", 0);
        // Playlist content starts at the saved "playlist_pos" item, or at the list's default item
        // when that index holds none. It then loads the content for that position and restarts;
        // without a required position it returns false.
        if (isPlayList()) {
            if (content != null) {
                int playpos = PlayerUtils.getIntegerForKey(this, "playlist_pos", 0);
                i("playVideo  playpos: " + playpos);
                MediaPlayerItem sitem = getMediaPlayList().itemAtIndex(playpos);
                if(sitem!= null){
                    i("PlayList StartItem Title="+sitem.getTitle());
                    i("PlayList StartItem path="+sitem.getUrl());
                    vv.setMediaPlayerList(getMediaPlayList(),sitem);
                }else{
                    vv.setMediaPlayerList(getMediaPlayList());
                }

                content.setRequiredPos(playpos);
                if (content.hasRequiredPos()) {
                    content.loadRequiredContent();
                    loadContent();
                    ReStart();
                    return true;
                }


            }
            return false;
        }
        // With a saved selection, the listed tracks are selected again once the subtitle download
        // completes. Each comma-separated entry must parse as an integer, or Integer.valueOf
        // throws NumberFormatException inside the callback.
        if (subtitleSelection != null && subtitleSelection.length() > 0) {
            vv.setOnSubtitleDownloadListener(new AquaNVideoView.OnSubtitleDownloadListener() {
                @Override
                public void onSubtitleDownloadComplete(AquaNVideoView videoView) {
                    if (subtitleSelection != null && subtitleSelection.length() > 0) {
                        String[] selectTracArry = subtitleSelection.split(",");
                        for (String selectTrackIndex : selectTracArry) {
                            int intSelectTrackIndex = Integer.valueOf(selectTrackIndex);
                            vv.selectTrack(intSelectTrackIndex);
                            i("selectTrackIndex : " + intSelectTrackIndex);
                        }
                    }
                }
            });
        }

        // Each saved URL is added as a subtitle source with a MIME type that PlayerUtils derives
        // from the URL.
        int subtitleUrlCount = subtitleUrls.size();
        for (int i = 0; i < subtitleUrlCount; i++) {
            String subtitleUrl = (String) subtitleUrls.get(i);
            if (subtitleUrl != null && subtitleUrl.length() > 0) {
                String subtitleMimeType = PlayerUtils.getSubtitleMimeType(subtitleUrl);
                vv.addSubtitleSource(subtitleUrl, subtitleMimeType);
                i("add SubtitleUrl : " + subtitleUrl);

                // Without a saved selection, every subtitle track (type 3) that is enabled after
                // the download is deselected, so the added subtitles start hidden.
                if (subtitleSelection == null || subtitleSelection.length() == 0) {
                    vv.setOnSubtitleDownloadListener(new AquaNVideoView.OnSubtitleDownloadListener() {
                        @Override
                        public void onSubtitleDownloadComplete(AquaNVideoView videoView) {

                            ArrayList trackInfos = vv.getTrackInfos();
                            i("playVideo=selectTrackIndex : " + trackInfos.size());
                            for (int i = 0, ii = trackInfos.size(); i < ii; ++i) {
                                TrackInfo trackInfo = (TrackInfo) trackInfos.get(i);
                                boolean selected = trackInfo.isEnabled();
                                i("playVideo=selectTrackIndex : " + i + " enable: " + selected);

                                int trackType = trackInfo.getTrackType();
                                // Track type 3 is a subtitle track.
                                if (trackType == 3) {
                                    if (selected) {
                                        i("playVideo=selectTrackIndex : " + trackInfo.getName() + " " + i);
                                        vv.deselectTrack(i);
                                    }
                                }

                            }
                        }
                    });
                }
            }
        }

        i("closePopupPlayer play Video==" + this.url);

        // A null or empty url means there is nothing to play, and false is returned.
        if (url != null && url.length() > 0) {
            // Every "nplayer-" occurrence is removed. replaceAll treats the text as a regular
            // expression, but it contains no special characters.
            if (url.indexOf("nplayer-") != -1) {
                url = url.replaceAll("nplayer-", "");
            }
            try {
                videoPathSet = true;

                // Streamed URLs get their sub-path URL-encoded; local files, marked by
                // skipUrlEncoding, keep the path as it is.
                if (!skipUrlEncoding) {
                    String encodeUrl = CDNPlay.URLEncodeSubPath(url);
                    url = encodeUrl;
                }
                vv.setVideoPath(url, true);

                vv.setPlaybackRate(rate);
                HideForceController();

            } catch (IllegalArgumentException illegal) {
                illegal.printStackTrace();
            } catch (SecurityException security) {
                security.printStackTrace();
            } catch (IllegalStateException state) {
                state.printStackTrace();
            } catch (IOException io) {
                io.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Dispatches on the player's completion or error code; the log reads lineNumberKey[0] and [4],
     * so the array needs at least five entries. Codes 0 and 15 show the end dialog, 3005 shows a
     * toast about the device time, 2 and 3 delete the downloaded subtitle of streams, and any
     * other code shows the code in a toast and closes.
     */
    @Override
    public void onCompletionHandler(int code, int[] lineNumberKey) {
        i("ID-CONTINUE onCompletionHandler code:" + code + ", current:" + lineNumberKey[0] + ", duration:" + lineNumberKey[4]);
        v("ID-CONTINUE onCompletionHandler getVideoView().getCurrentPosition():" + getVideoView().getCurrentPosition());

        switch (code) {
            case 0:
            case 15:
                dialogEndReached();
                break;
            case 3005:
                Toast.makeText(MiMacStudyApp.context, "기기의 시간 설정을 확인해주세요.", Toast.LENGTH_LONG).show();
                break;
            case 2:
            case 3:
                if(isStreamingContent()){
                    systemManager.removeSubTitleFile(MiMacStudyApp.context, content.getSmiPath());
                }
                break;
            default:
                Toast.makeText(MiMacStudyApp.context, "[" + code + "]에러 발생", Toast.LENGTH_LONG).show();
                // Stop and finish are posted to mainHandler so they run on the main thread after
                // this callback has returned, whichever thread reported the code.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        i("[ handler Finish]");
                        Stop();
                        SimpleSmartPlayer.this.putReturnUrl();
                        Intent intent = new Intent();
                        intent.putExtras(resultBundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    public void onAdded(String fileName, Double time, boolean first, boolean manual) {

    }

    @Override
    public void onDeleted(Double time, boolean manual) {

    }

    @Override
    public void onChanged(Map<Double, com.ixlefen.media.widget.BookMark> bookMarkList, ArrayList<Double> items) {

    }

    /**
     * A back press asks for confirmation with dialog type 2; onDialog finishes only when the
     * answer is 1.
     */
    @Override
    public void onBackPressedHandler() {
        dialogFinishDialog();
    }

    public void dialogFinishDialog() {
        if (this.isFinishing()) {
            return;
        }

        // Dialog type 2 is shown with show(), which, unlike the commit in dialogEndReached, does
        // not allow state loss.
        zoneDialog = ZoneDialog.getInstance(2, this);
        zoneDialog.show(getFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    @Override
    public boolean gestureActionOverride() {
        v("ID-GESTURE TEST gestureActionOverride");
        return true;
    }

    @Override
    public boolean gestureDisabled() {
        v("ID-GESTURE TEST gestureDisabled");
        return false;
    }

    /**
     * Double tap toggles play and pause and shows the controller, unless the controller's UI is
     * locked. It returns true in every case.
     */
    @Override
    public boolean onDoubleTabAction() {
        i("#################onLongPressAction#################");

        if (getVideoView() == null) {
            return true;
        }

        try {
            if (!getVideoView().getMediaController().isLockUI()) {
                headSetPlayClick();
                showUI();
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean onLongPressAction() {
        i("#################onLongPressAction#################");
        return true;
    }

    /**
     * Turns a finished horizontal drag into a seek, with the full real screen width standing for
     * 90 seconds. On a 1920 px screen a 480 px drag moves 480 / (1920 / 90000) = 22500 ms. Drags
     * that start within 60 px of either edge are ignored.
     */
    @Override
    public boolean onLeftRightDragEndAction(double playerstartpos, float start_x, float move_x) {
        i("#################onLeftRightDragEndAction#################");

        i("#################playerstartpos=" + playerstartpos);
        int startX = (int) start_x;
        i("#################start_x=" + startX);
        i("#################move_x=" + (int) move_x);
        float distance = move_x - start_x;
        i("#################distance=" + (int) distance);

        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(new DisplayMetrics());

        Point realScreenSize = new Point();
        display.getRealSize(realScreenSize);
        int total_x = realScreenSize.x;

        if (startX >= 60 && startX <= total_x - 60) {
            // The full screen width corresponds to 90000 ms of seeking.
            double targetPosition = playerstartpos + (int) (distance / ((float) total_x / 90000.0));
            // Overshooting the end lands 5000 ms before it instead of at the very end; a target
            // before 0 is clamped to 0.
            if (targetPosition > getDuration()) {
                targetPosition = (int) (getDuration() - 5000.0f);
            } else if (targetPosition < 0) {
                targetPosition = 0;
            }

            if (getVideoView().getNavigationValue() == 0) {
                getVideoView().seekTo(targetPosition);
            } else {
                getVideoView().seekTo(targetPosition, 0.0, 0.0);
            }

            showUI();
        }

        return true;
    }

    /**
     * Live preview of the same drag. It computes the target with the same scale of 90 seconds per
     * screen width, clamps it to 0 through the duration, and shows the target time and the offset
     * in the seek overlay without seeking.
     */
    @Override
    public boolean onLeftRightDragging(double playerstartpos, float start_x, float move_x) {

        i("#################onLeftRightDragging#################");

        i("#################playerstartpos=" + playerstartpos);
        int startX = (int) start_x;
        i("#################start_x=" + startX);
        i("#################move_x=" + (int) move_x);
        float moveX = move_x - start_x;
        int distance = (int) moveX;
        i("#################distance=" + distance);

        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(new DisplayMetrics());

        Point realScreenSize = new Point();
        display.getRealSize(realScreenSize);
        int total_x = realScreenSize.x;
        i("ID-#################start_x=" + startX + ", widthPixels:" + total_x);

        if (startX >= 60 && startX <= total_x - 60) {
            double targetPosition = (int) (moveX / ((float) total_x / 90000.0)) + playerstartpos;
            if (targetPosition > getDuration()) {
                targetPosition = getDuration();
            } else if (targetPosition < 0) {
                targetPosition = 0;
            }
            // The offset shown is taken after clamping, so it can be smaller than the drag
            // implied; a drag past the end shows only the time that is left.
            double moveDisplay = targetPosition - playerstartpos;

            Log.i("AquaNVideoExtView", "SEEK Gesture wantDisplay=" + targetPosition + "    moveDisplay=" + moveDisplay);

            showSeekOverlay(distance, PlayerUtils.timeToString(targetPosition), PlayerUtils.timeToString(moveDisplay), 100);
        }
        return true;
    }

    /**
     * Stores the pinch scale, applies it to the view and shows the zoom badge for 5000 ms, sliding
     * it in if it has to be inflated.
     */
    @Override
    public boolean onZoomInOutAction(float scale) {
        i("#################onZoomInOutAction#################=" + scale);
        zoomScale = scale;
        getVideoView().setZoomAction(scale);
        showZoomOverlay(zoomScale, 5000, true);
        return true;
    }

    /**
     * A single tap toggles the controller: visible means hide, anything else means show.
     */
    @Override
    public boolean onSingleTabAction() {
        i("#################onSingleTabAction#################");
        if (getVideoView() != null && getVideoView().getMediaController() != null) {
            if (getVideoView().getMediaController().getVisibility() == View.VISIBLE) {
                hideUI();
            } else {
                showUI();
            }
        }
        return true;
    }

    /**
     * Shows the controller and, while zoomed and not locked, the zoom badge for 5000 ms.
     * Exceptions from the view are swallowed.
     */
    public void showUI() {
        try {
            getVideoView().showUI();
            if (zoomScale != 1.0f) {
                if (!getVideoView().getMediaController().isLockUI()) {
                    showZoomOverlay(zoomScale, 5000, false);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hiding the controller also removes the zoom badge.
     */
    private void hideUI() {
        try {
            getVideoView().hideUI();
            dismissZoomDialog();
        } catch (Exception e) {

        }
    }


    /**
     * A left-side vertical swipe sets the screen brightness by adding the swipe distance, as a
     * share of the real screen height, to the starting level. From 128 on a 2000 px screen,
     * swiping up 500 px gives 128/255 + 500/2000 ≈ 0.75, stored as brightness 191 and shown as
     * 75%.
     */
    @Override
    public boolean onLeftUpDownAction(float start_y, float end_y) {

        i("#################onLeftUpDownAction#################");
        int start_x = (int) start_y;
        i("#################start_y=" + start_x);
        i("#################end_y=" + (int) end_y);
        i("#################distance=" + (int) (end_y - start_y));

        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(new DisplayMetrics());

        Point realScreenSize = new Point();
        display.getRealSize(realScreenSize);
        int total_y = realScreenSize.y;

        i("#################showBrightnessDialog start_y:" + start_y + ",end_y:" + end_y);
        i("#################showBrightnessDialog mScreenHeight:" + screenHeight + ",heightPixels:" + total_y);
        i("ID-#################start_x=" + start_x + ", widthPixels:" + total_y);

        // Swipes whose start lies within 60 px of the top or bottom of the real screen are
        // ignored.
        if (start_x < 60) {
            return true;
        }
        if (start_x > total_y - 60) {
            return true;
        }

        // Only a new swipe (a different start_y) reads the current brightness again. Later
        // callbacks of the same swipe measure from the same baseline, so the change does not
        // compound.
        if (lastBrightnessY != start_y) {
            startBrightness = PlayerUtils.getScreenBrightness(this);
        }

        // Upward movement, with the end above the start, gives a positive diff and a brighter
        // screen.
        float diff = start_y - end_y;
        float dHeight = (float) total_y;

        float level = startBrightness / 255.0f + diff / dHeight;

        if (level > 1.0f) {
            level = 1.0f;
        } else if (level < 0) {
            level = 0;
        }

        int screenBrightnessValue = (int) (255.0f * level);
        PlayerUtils.setScreenBrightness(this, screenBrightnessValue);
        // Both the system brightness setting and the video view receive the new value.
        getVideoView().setScreenBrightnessValue(screenBrightnessValue);

        i("#################showBrightnessDialog move:" + screenBrightnessValue + ",total:" + level + ", startBrightness:" + startBrightness);

        lastBrightnessY = start_y;
        int percent = (int) (level * 100);
        showBrightnessOverlay(percent, 100);
        return true;
    }

    /**
     * Inflates the overlay into the video view on first use and reuses it after that. The views
     * are found with the activity's findViewById, which can find them only once addView has
     * attached them. The icon has six steps: 0, 1-20, 21-40, 41-60, 61-80 and above 80 percent.
     */
    private void showBrightnessOverlay(int percent, int timeoutSec) {

        if (brightnessView == null) {
            brightnessView = LayoutInflater.from(this).inflate(R.layout.dialog_brightness,
                    getVideoView(), false);
            getVideoView().addView(brightnessView);

            brightnessImage = (ImageView) findViewById(R.id.brightness_image_tip);
            brightnessText = (TextView) findViewById(R.id.tv_brightness);
            brightnessProgress = (ProgressBar) findViewById(R.id.brightness_progressbar);
        }
        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }

        if (percent <= 0) {
            brightnessImage.setBackgroundResource(R.drawable.ic_player_brightness0);
        } else if (percent >= 1 && percent <= 20) {
            brightnessImage.setBackgroundResource(R.drawable.ic_player_brightness1);
        } else if (percent >= 21 && percent <= 40) {
            brightnessImage.setBackgroundResource(R.drawable.ic_player_brightness2);
        } else if (percent >= 41 && percent <= 60) {
            brightnessImage.setBackgroundResource(R.drawable.ic_player_brightness3);
        } else if (percent >= 61 && percent <= 80) {
            brightnessImage.setBackgroundResource(R.drawable.ic_player_brightness4);
        } else {
            brightnessImage.setBackgroundResource(R.drawable.ic_player_brightness5);
        }

        brightnessText.setText(percent + "%");
        brightnessProgress.setProgress(percent);

        // Each update cancels the pending hide and schedules it again. The delay is in
        // milliseconds, so 100 hides the overlays 100 ms after the last update, and message 4
        // removes all of them.
        uiHandler.removeMessages(4);
        uiHandler.sendEmptyMessageDelayed(4, timeoutSec);

    }

    /**
     * Works like the brightness overlay: inflated once, then hidden on a timer. The icon shows
     * fast-forward for a positive distance and rewind for zero or negative.
     */
    private void showSeekOverlay(float distance, String selectedPlayBlock, String selectedSeekdBlock, int timeoutSec) {
        if (seekView == null) {
            seekView = LayoutInflater.from(this).inflate(R.layout.dialog_progress,
                    getVideoView(), false);

            getVideoView().addView(seekView);

            currentTimeText = (TextView) findViewById(R.id.tv_current);
            seekDeltaText = (TextView) findViewById(R.id.tv_seek);
            seekImage = (ImageView) findViewById(R.id.duration_image_tip);
        }

        seekDeltaText.setText(selectedSeekdBlock);
        currentTimeText.setText(selectedPlayBlock);

        if (distance > 0) {
            seekImage.setImageResource(R.drawable.ic_fast_forward);
        } else {
            seekImage.setImageResource(R.drawable.ic_fast_rewind);
        }

        uiHandler.removeMessages(4);
        uiHandler.sendEmptyMessageDelayed(4, timeoutSec);
    }

    /**
     * A right-side vertical swipe sets the music-stream volume with the same share-of-height rule
     * as brightness. With maxVolume 15 and a starting step of 5, swiping up a quarter of the
     * height gives 5/15 + 0.25 ≈ 0.58, which is step 8, shown as 58%.
     */
    @Override
    public boolean onRightUpDownAction(float start_y, float end_y) {
        i("#################onRightUpDownAction#################");
        int start_x = (int) start_y;
        i("#################start_y=" + start_x);
        i("#################end_y=" + (int) end_y);
        i("#################distance=" + (int) (end_y - start_y));

        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(new DisplayMetrics());

        Point realScreenSize = new Point();
        display.getRealSize(realScreenSize);
        int total_y = realScreenSize.y;
        i("ID-#################start_x=" + start_x + ", widthPixels:" + total_y);

        if (start_x < 60) {
            return true;
        }
        if (start_x > total_y - 60) {
            return true;
        }

        // Like brightness, the starting volume is read again only when a new swipe begins.
        if (lastVolumeY != start_y) {
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        float diff = start_y - end_y;
        float dHeight = (float) total_y;

        float level = startVolume / maxVolume + diff / dHeight;

        if (level < 0) {
            level = 0;
        } else if (level > 1.0f) {
            level = 1.0f;
        }

        // The share is truncated to a whole step, so 0.58 of 15 sets step 8, not 9.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * level), 0);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);

        lastVolumeY = start_y;
        int percent = (int) (level * 100);
        showVolumeOverlay(percent, 100);
        return true;
    }

    /**
     * Picks the muted icon for 0 or below before clamping, then clamps the text and bar to 0-100.
     */
    private void showVolumeOverlay(int percent, int timeoutSec) {
        if (volumeView == null) {
            volumeView = LayoutInflater.from(this).inflate(R.layout.dialog_volume,
                    getVideoView(), false);

            getVideoView().addView(volumeView);

            volumeImage = (ImageView) findViewById(R.id.volume_image_tip);
            volumeText = (TextView) findViewById(R.id.tv_volume);
            volumeProgress = (ProgressBar) findViewById(R.id.volume_progressbar);
        }

        if (percent <= 0) {
            volumeImage.setBackgroundResource(R.drawable.ic_player_volume_off);
        } else {
            volumeImage.setBackgroundResource(R.drawable.ic_player_volume_up);
        }

        if (percent > 100) {
            percent = 100;
        } else if (percent < 0) {
            percent = 0;
        }

        volumeText.setText(percent + "%");
        volumeProgress.setProgress(percent);

        uiHandler.removeMessages(4);
        uiHandler.sendEmptyMessageDelayed(4, timeoutSec);
    }

    /**
     * Inflates the zoom badge once and slides it in only on that first inflate when isAnim is
     * true; tapping the badge resets the zoom. The label is the scale as a whole percent, so 1.5
     * shows 150%.
     */
    private void showZoomOverlay(float scale, int timeout, boolean isAnim) {

        if (zoomView == null) {
            zoomView = LayoutInflater.from(this).inflate(R.layout.dialog_zoom, getVideoView(), false);
            getVideoView().addView(zoomView);

            if (isAnim) {
                zoomView.startAnimation(AnimationUtils.loadAnimation(MiMacStudyApp.context, R.anim.left_enter));
            }

            zoomView.findViewById(R.id.player_zoom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetZoomScale();
                }
            });

            zoomText = (TextView) zoomView.findViewById(R.id.player_zoom_text);
        }

        v("ID-ZOOM scale:" + scale + ", " + (int) (scale * 100));

        // Reads the badge's text view found when it was inflated, so every call after the first
        // only updates the label.
        zoomText.setText((int) (scale * 100) + "%");

        uiHandler.removeMessages(4);
        uiHandler.sendEmptyMessageDelayed(4, timeout);
    }

    /**
     * Returning zoomScale to 1.0 also stops showUI from bringing the badge back.
     */
    private void resetZoomScale() {
        zoomScale = 1.0f;

        getVideoView().RestoreScale();
        dismissZoomDialog();
    }

    public void dismissZoomDialog() {
        if (zoomView != null) {
            try {
                getVideoView().removeView(zoomView);
            } catch (Exception e) {
            }
            zoomView = null;
        }
    }

    @Override
    public void QualitySelected(String url, String name, int type) {

    }

    @Override
    public void SendMegaLMS(String playerStartTime, String seekResult, String typeResult) {
    }

    @Override
    public void StartStreamLMS() {
    }

    @Override
    public String RetriveSeekLMSData() {

        return null;
    }

    @Override
    public ArrayList<HashMap<String, Long>> RetrivePlayingBlockTime() {
        return null;
    }

    private void initSystemManager() {
        systemManager = ((MiMacStudyApp) getApplicationContext()).getSystemMgr();
    }

    @Override
    public void RegDuplicate() {
    }

    @Override
    public void RegBookmarkParam() {
    }

    /**
     * Bookmarks are reported as off, and the bookmark callbacks above have empty bodies.
     */
    @Override
    public boolean getBookmarkUse() {
        return false;
    }

    /**
     * Reports online in every case.
     */
    @Override
    public boolean checkOnline() {
        return true;
    }

    @Override
    public void setPlayListCurrentItem(String uuid) {

    }

    @Override
    public int getFirstPlayListIndex() {

        return 0;
    }

    @Override
    public boolean CheckPlayListFileItem(String uuid) {

        return false;
    }

    @Override
    public int setPlayListItem(MediaPlayerPlayList playlist) {

        return 0;
    }

    @Override
    public boolean LoadPlayListContent(String contentname, boolean isnative) {
        return false;
    }

    @Override
    public boolean StartBackgroudService() {
        return true;
    }

    @Override
    public boolean getUseSubtitles() {
        return true;
    }

    @Override
    public void Check_hdmi_State() {
    }


    /**
     * Builds the controller from the simple_smart_media_controller_02 layout and links it back to
     * this activity, so the controller can reach the activity's rate and popup methods.
     */
    @Override
    public AquaNMediaController getCustomerMediaController(Context context) {
        PlayerMediaController mediacontroller = null;
        mediacontroller = new PlayerMediaController(context, R.layout.simple_smart_media_controller_02);
        mediacontroller.setActivity(this);
        return mediacontroller;
    }

    /**
     * Sets the external storage base path from the system manager, then loads the content into the
     * player.
     */
    @Override
    public void RegContents() {
        v("ID-OT RegContents");
        setExternalPath(systemManager.setAvaliableExternalBasePath());
        loadContent();
    }

    private boolean isLocalFile() {
        if(content == null) return false;
        return content.isFile();
    }

    private boolean isStreamingContent() {
        if(content == null) return false;
        return content.isStreaming();
    }

    /**
     * Fetches the SMI subtitle of streams first, so the smiPath passed to setContents is the
     * downloaded file when the download succeeds and the earlier path otherwise.
     */
    private void loadContent() {
        loadPending = false;
        contentStarted = false;
        v("ID-OT loadContent");

        if(isStreamingContent()){
            downloadSmiSubtitle();
        }

        // Refreshes isNative from the content each time content is loaded.
        isNative = content.isNative();

        String smiPath = content.getSmiPath();
        String playUrl = content.getPlayUrl();
        content.getContentName();

        d("PLAY PLAYURL : [" + playUrl + "]");
        d("PLAY INFO SET : smiPath [" + smiPath + "]");
        d("PLAY INFO SET : filePath ["+ content.getAppPlayFilepath() +"] ");
        d("PLAY INFO SET : customer_id ["+ content.getAppPlayCustomerId() +"] ");
        d("PLAY INFO SET : cid ["+ content.getAppCid() +"] ");
        d("PLAY INFO SET : user_id ["+content.getAppUserId() +"]");

        setContents(playUrl, isLocalFile(), smiPath);

    }



    /**
     * Runs only for streams that carry an SMI URL; the local path returned by the download
     * replaces the content's SMI path.
     */
    private void downloadSmiSubtitle() {
        if(isStreamingContent() && content.hasSMIUrl()){

            try {
                String smiUrl = content.getSmiUrl();
                // The local SMI name is built from the path of the play URL. Any failure is logged
                // and leaves the SMI path unchanged.
                String filePath = new URL(content.getPlayUrl()).getPath();
                String fileNameOnly = FileUtils.getFileNameOnly(filePath) + ".smi";
                v("new URL(data.mrl).getPath():" + fileNameOnly);
                String smiLocalPath = systemManager.downLoadSubTitle("mimacstudy", smiUrl, fileNameOnly);
                content.setSmiPath(smiLocalPath);
            }catch (Exception e){
                e("SMI FAIL"+e);
            }
        }
    }



    // Adds 0.4 s of played time per tick; rateTime is scaled by the playback rate.
    private class PlaybackTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread every 400 ms and adds time only while the video is
            // playing. At rate 1.5, each tick adds 0.4 to normalTime and 0.6 to rateTime.
            if (getVideoView() != null && getVideoView().isPlaying()) {
                playerData.normalTime += 0.4f;
                playerData.rateTime += playRate * 0.4f;

                v("ID-LMS normalTime:" + playerData.normalTime + ", rateTime:" + playerData.rateTime);
            }
        }
    }

    /**
     * Stopping first means only one timer exists, so calling this twice never schedules two tasks.
     * The first tick runs at once, then every 400 ms.
     */
    private void startProgressTimer() {
        stopProgressTimer();

        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.schedule(new PlaybackTimerTask(), 0, 400);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared and startProgressTimer
     * creates a new one.
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Plug changes are only logged. ACTION_AUDIO_BECOMING_NOISY, which Android sends when
            // output is about to switch away from the headset, shows a toast and pauses.
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                v("ID-HEADSET state:" + intent.getIntExtra("state", -1));
            } else if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {

                v("ID-HEADSET ACTION_AUDIO_BECOMING_NOISY:");

                AppUtils.toaster(context, "헤드셋이 분리되었습니다.");

                Pause();
            }
        }
    }

    /**
     * A static handler that reaches the activity through OwnerHandler.getOwner(); when that
     * returns null, the message is dropped. Only message 4 is handled, and it clears the overlays.
     */
    private static class PlayerHandler extends OwnerHandler {
        PlayerHandler(SimpleSmartPlayer player) {
            super(player);
        }

        @Override
        public void handleMessage(Message message) {
            SimpleSmartPlayer owner = (SimpleSmartPlayer) getOwner();
            if (owner == null) {
                return;
            }
            if (message.what == 4) {
                owner.removeAllOverlays();
            }
        }
    }


    /**
     * Reacts only to messages from other senders, so the 2000 this activity sends from onResume is
     * not handled here. 1000 resumes playback from the saved popup state; 3000, 4000, 5000 and
     * 6000 each close the activity with the result bundle.
     */
    @Override
    public void onNotify(Object sender, int messageID, PlayerEventBus.PlayerEvent event) {
        v("ID-POPUP onNotify id:" + messageID);
        v("ID-POPUP onNotify sender:" + sender);
        v("ID-POPUP onNotify this:" + this);
        if (sender != this) {

            switch (messageID) {

                case 1000:
                    i("ID-POPUP  closePopupPlayer");
                    resumeFromPopup();
                    break;

            }

            if (messageID == 3000) {
                i("PopupPlayer Exit/WebPlayer Close");
                this.finishWithResult();
            }

            if (messageID == 4000) {
                i("PopupPlayer Exit/WebPlayer Close===DUPLICATION_USER");
                this.finishWithResult();
            }
            if (messageID == 5000) {
                i("PopupPlayer Exit/WebPlayer Close===LECTURE_BLOCKED");
                this.finishWithResult();
            }

            if (messageID == 6000) {
                i("PopupPlayer Exit/WebPlayer Close===RECORDER DETECT");

                // For 6000, when a running process matches the package prefix, its label is looked
                // up; the activity finishes in every case.
                String recorderPackage = isRunningProcess(this, "com.rsupport");
                if (recorderPackage != null) {
                    PackageManager packageManager = getApplicationContext().getPackageManager();
                    ApplicationInfo packageInfo;
                    try {
                        packageInfo = packageManager.getApplicationInfo(recorderPackage, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        packageInfo = null;
                    }
                    final String applicationName = (String) (packageInfo != null ? packageManager.getApplicationLabel(packageInfo) : "(unknown)");
                }
                this.finishWithResult();
            }
        }
    }

    /**
     * Compares the class name with every running service the ActivityManager reports and returns
     * true on the first match.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;

    }

    /**
     * The controller's popup button: the lecture goes on in PopupVideoWindow over other apps, from
     * the state left in the player settings, which resumeFromPopup reads back. Without the overlay
     * permission the player asks for it first (dialog 42).
     */
    @Override
    public boolean StartPopupVideo() {
        if (!Settings.canDrawOverlays(this)) {
            ZoneDialog.getInstance(42, this).show(getFragmentManager(), "ZONEPLAYER_DIALOG");
            return false;
        }
        // Only one subtitle is saved, as subtitleURL_0, and the count is 0 when there is no SMI
        // path; resumeFromPopup skips null or empty entries.
        String smiPath = content.getSmiPath();
        PlayerUtils.setStringForKey(this, "url", content.getPlayUrl());
        // The position is saved as an int, truncating any fraction of a millisecond.
        PlayerUtils.setIntegerForKey(this, "position", (int) getVideoView().getCurrentPosition());
        PlayerUtils.setIntegerForKey(this, "subtitleURL_count", smiPath == null ? 0 : 1);
        PlayerUtils.setStringForKey(this, "subtitleURL_0", smiPath);
        PlayerUtils.setDoubleForKey(this, "Speed", playRate);
        // Playback pauses before leaving. popupPlayMode is set before moveTaskToBack so that the
        // next onResume knows the popup was started from here.
        Pause();
        popupPlayMode = true;
        startService(new Intent(this, PopupVideoWindow.class));
        moveTaskToBack(true);
        return true;
    }

    /**
     * Always rebuilds the dialog: the existing one is removed first, so rateView is null at the
     * check and a fresh view slides in. The label shows playRate with one decimal, so 1.5 reads
     * "x1.5".
     */
    public void showRateDialog() {

        dismissRateDialog();

        try {
            if (rateView == null) {

                rateView = LayoutInflater.from(this).inflate(R.layout.dialog_rate, getVideoView(), false);
                getVideoView().addView(rateView);

                rateView.startAnimation(AnimationUtils.loadAnimation(MiMacStudyApp.context, R.anim.right_enter));

                rateText = (TextView) rateView.findViewById(R.id.rateTv);
                rateText.setText(String.format("x%.1f", playRate));
                // Each button changes the rate through the controller, then refreshes the label
                // from playRate.
                rateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateInit();
                        rateText.setText(String.format("x%.1f", playRate));
                    }
                });

                rateView.findViewById(R.id.downBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateDown();
                        rateText.setText(String.format("x%.1f", playRate));
                    }
                });

                rateView.findViewById(R.id.upBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateUp();
                        rateText.setText(String.format("x%.1f", playRate));
                    }
                });

                rateView.findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissRateDialog();
                    }
                });

                rateView.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissRateDialog();
                    }
                });
            }

        } catch (Exception e) {
            v("ID-0601 showRateDialog:" + e.toString());
        }
    }

    public void dismissRateDialog() {
        if (rateView != null) {
            try {
                getVideoView().removeView(rateView);
            } catch (Exception e) {
                v("ID-0422 dismissRateDialog:" + e.toString());
            }
            rateView = null;
        }
    }

    /**
     * Stores the rate and refreshes the label when the rate dialog is open. rateView is checked
     * because rateText keeps pointing to the last dialog's label after that dialog is dismissed.
     */
    public void setCurrentPlayRate(double rate) {
        playRate = rate;

        try {
            if (rateView != null) {
                rateText.setText(String.format("x%.1f", rate));
            }
        } catch (Exception e) {

        }

        showUI();
    }

    /**
     * Delegates to the controller and returns 0 in every case; the rate dialog reads playRate
     * instead of this value.
     */
    public double rateDown() {
        try {
            ((PlayerMediaController) getVideoView().getMediaController()).rateDown();
        } catch (Exception e) {

        }
        return 0;

    }

    public double rateUp() {
        try {
            ((PlayerMediaController) getVideoView().getMediaController()).rateUp();
        } catch (Exception e) {

        }
        return 0;

    }

    public void rateInit() {

        try {
            ((PlayerMediaController) getVideoView().getMediaController()).rateInit();
        } catch (Exception e) {

        }
    }

    public void ratePreset(double rate) {
        try {
            ((PlayerMediaController) getVideoView().getMediaController()).ratePreset(rate);
        } catch (Exception e) {

        }
    }


    /**
     * Shows dialog type 10 with the error code; onDialog finishes for any answer to type 10.
     */
    public void dialogMediaInfoError(int errorCode) {
        if (this.isFinishing()) {
            return;
        }

        zoneDialog = ZoneDialog.getInstance(10, errorCode, this);
        zoneDialog.show(getFragmentManager(), "ZONEPLAYER_DIALOG");
    }

    /**
     * Acts on the answer to each ZoneDialog type. Type 2 (back press) finishes on 1, type 3 (end
     * of play) replays on -1 and finishes otherwise, and type 42 opens the overlay-permission
     * screen on 1. Types 9, 10, 11, 12 and 26 always finish, and types not listed finish on 1.
     */
    @Override
    public void onDialog(int type, int code, int result) {

        if (type == 1) {
            if (result != 1) {
                forceFinish();
            }
        } else if (type == 43) {
            if (result != 1) {
                forceFinish();
            } else {
                // Opens the screen for the Setting action with a slide-in transition, then
                // finishes this player.
                Intent intent = new Intent("com.ds.mimacstudy.smartnplayer.action.Setting");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                forceFinish();
            }
        } else if (type == 2) {
            if (result == 1) {
                forceFinish();
            }
        } else if (type == 3) {
            // Clearing dialogShown lets the end dialog appear again after a replay.
            dialogShown = false;
            if (result != -1) {
                forceFinish();
            } else {
                Stop();
                ReStart();
            }
        } else if (type == 7) {
            // An answer to type 7 clears startPending; 1 starts playback and any other answer
            // finishes.
            startPending = false;
            if (result != 1) {
                forceFinish();
            } else {
                Start();
            }
        } else if (type == 44) {
            startPending = false;
            if (result != 1) {
                forceFinish();
            } else {
                Intent intent = new Intent("com.ds.mimacstudy.smartnplayer.action.Setting");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                forceFinish();
            }
        } else if (type == 9) {
            forceFinish();
        } else if (type == 10) {
            forceFinish();
        } else if (type == 11) {
            forceFinish();
        } else if (type == 12) {
            forceFinish();
        } else if (type == 26) {
            forceFinish();
        } else if (type == 42) {
            if (result == 1) {
                // The outcome comes back to onActivityResult under REQUEST_CODE_OVERLAY.
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_OVERLAY);
            }
        } else {
            if (result == 1) {
                forceFinish();
            }
        }
    }
}
