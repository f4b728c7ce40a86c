/*
 * Plays one content item through the CDNPlay base class and maps touch gestures, hardware keys,
 * media buttons and headset events onto playback, volume, brightness, seeking and zoom. onCreate,
 * and onNewIntent when the activity is reused, build a ContentInfo from the launch intent, decrypt
 * and apply streaming parameters, then call the base class, while RegContents passes the play URL
 * and subtitle path on through setContents. Each of the four gesture overlays is a view added to
 * the video view and reschedules message 4 on the shared messageHandler, which removes all of
 * them, so the last gesture always restarts the hide delay. onResume registers the headset
 * receiver and media-button listener and onPause unregisters them, so the two calls must stay
 * paired. Dialog results and completion codes end either in finishForceClose or in a posted
 * runnable that stores the return URL in resultBundle, sets RESULT_OK and finishes.
 */
package com.ds.mimacstudy.smartnplayer.cdn;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.media.widget.AquaNMediaController;
import com.ixlefen.media.widget.AquaNVideoView;
import com.ixlefen.media.widget.BookMark;
import com.ixlefen.movieplayer.CDNPlay;
import com.ds.mimacstudy.smartnplayer.MediaButtonReceiver;
import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.cdn.manager.CDNSystemManager;
import com.ds.mimacstudy.smartnplayer.cdn.popup.PopupVideoWindow;
import com.ds.mimacstudy.smartnplayer.zone.OrientationHelper;
import com.ds.mimacstudy.smartnplayer.zone.OwnerHandler;
import com.ds.mimacstudy.smartnplayer.zone.PlayListListener;
import com.ds.mimacstudy.smartnplayer.zone.AppUtils;
import com.ds.mimacstudy.smartnplayer.zone.ZoneDialog;
import com.peldavo.nplayer.media.MediaPlayerPlayList;
import com.peldavo.nplayer.media.nPlayerSDK;

import common.AppConfig;
import content.ContentInfo;
import player.PlayData;
import gesture.GestureCallback;
import logging.Logger;
import player.PlayerUtils;
import settings.SeekSettings;
import settings.NativeSettings;
import window.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementing GestureCallback routes touch gestures to the on*Action methods below; the
 * PlayListListener and bookmark callbacks here do nothing or return fixed values.
 */
public class IntroPlayer extends CDNPlay implements GestureCallback, PlayListListener {

    public static final int REQUEST_CODE_OVERLAY = 3333;

    /**
     * Passed to setControllerHideTime in onPrepared.
     */
    public static final int CONTROLLER_HIDE_TIME             =    3;

    /**
     * Read from the "crclmIndex" extra in onCreate, with a default of 0.
     */
    private int circularIndex;
    /**
     * Replaced in onCreate by the "crclmList" extra, so it is null when the launch intent lacks
     * that extra.
     */
    private ArrayList circularList = new ArrayList();
    /**
     * Recreated on each onCreate and onNewIntent, filled with "return_url" by storeReturnUrl and
     * handed back through setResult in onCompletionHandler.
     */
    private Bundle resultBundle;
    /**
     * Cleared when the results for dialog ids 7 and 44 arrive in onDialog.
     */
    private boolean startDialogShown;
    /**
     * Cleared when the result for dialog id 3 arrives in onDialog.
     */
    private boolean endDialogShown;
    /**
     * Loaded from OrientationHelper on create and on a new intent, replaced by setCurrentPlayRate,
     * and applied to the video view in onPrepared.
     */
    private double playRate = 1.0;
    /**
     * Its playtitle becomes the controller title in onPrepared; when the "playData" extra is
     * absent this stays null and no title is set.
     */
    private PlayData playData;
    /**
     * Last pinch scale; 1.0 means unzoomed, and showUI re-shows the zoom overlay only for other
     * values. Reset by restoreZoom, onCreate and onNewIntent.
     */
    private float zoomScale = 1.0f;

    private ZoneDialog zoneDialog;

    /**
     * Registered for headset plug and becoming-noisy broadcasts in onResume and unregistered in
     * onPause.
     */
    private IntroPlayer.HeadsetReceiver headsetReceiver = new IntroPlayer.HeadsetReceiver();
    /**
     * Reaches this activity only through OwnerHandler; message 4 clears every gesture overlay.
     */
    private final Handler messageHandler = new MessageHandler(this);

    private MiMacStudyApp app;
    /**
     * Set by initSystemManager in onCreate; RegContents and onCompletionHandler use it afterwards.
     */
    private CDNSystemManager systemManager;
    private ContentInfo   contentInfo;

    private View brightnessView;
    protected ImageView brightnessImage;
    protected TextView brightnessText;
    protected ProgressBar brightnessProgress;
    /**
     * Brightness baseline on a 0 to 255 scale, refreshed from PlayerUtils at the start of each new
     * left-side drag.
     */
    private int startBrightness = 0x80;
    /**
     * startY of the drag in progress; a different startY marks a new drag and triggers a fresh
     * baseline read. -1 makes the first drag read one.
     */
    private float brightnessStartY = -1;

    private View volumeView;
    protected ImageView volumeImage;
    protected TextView volumeText;
    protected ProgressBar volumeProgress;
    /**
     * Stream volume at the start of the current right-side drag, in the stream's own steps (0 to
     * maxVolume).
     */
    private float startVolume = 0.0f;
    private float volumeStartY = -1;
    /**
     * Stays -1 until setupPlayer reads the music stream maximum; the volume drag divides by it.
     */
    private int maxVolume = -1;
    private AudioManager audioManager;
    /**
     * Non-null only between onResume and onPause.
     */
    private ComponentName mediaButtonComponent;

    private View seekView;
    protected TextView seekText;
    protected ImageView seekImage;
    protected TextView currentTimeText;

    private View zoomView;
    private TextView zoomText;
    private View loadingView;
    /**
     * Built on the thread that constructs the activity; onCompletionHandler posts its finishing
     * runnable here.
     */
    private Handler mainHandler = new Handler();

    Intent launchIntent = null;
    static {
        // Runs once when the class loads, so the license is registered with CDNPlay before any
        // instance calls into the base class.
        CDNPlay.setLicense("YOUR_LICENSE_KEY", "nPlayerSDK.lic", "license_mimacstudy_android.ini");
    }

    private int reservedCounter = 0;
    private int reservedIndex = 0;
    private ArrayList unusedList = new ArrayList();
    boolean reservedFlag2 = false;

    /**
     * Removes the overlay from the video view and ignores any failure from removeView; clearing
     * the field makes the next showBrightnessOverlay inflate a new view.
     */
    private void removeBrightnessView() {
        if (brightnessView != null) {
            try {
                getVideoView().removeView(brightnessView);
            } catch (Exception var2) {

            }

            brightnessView = null;
        }

    }

    /**
     * Same remove-then-clear pattern as removeBrightnessView, for the seek overlay.
     */
    private void removeSeekView() {
        if (seekView != null) {
            try {
                getVideoView().removeView(seekView);
            } catch (Exception var2) {

            }

            seekView = null;
        }

    }

    /**
     * Same remove-then-clear pattern, for the volume overlay.
     */
    private void removeVolumeView() {
        if (volumeView != null) {
            try {
                getVideoView().removeView(volumeView);
            } catch (Exception var2) {

            }

            volumeView = null;
        }

    }

    /**
     * Target of handler message 4; clears all four gesture overlays but leaves the loading view in
     * place.
     */
    private void removeAllOverlays() {
        this.removeBrightnessView();
        this.removeVolumeView();
        this.removeSeekView();
        this.dismissZoomDialog();

    }

    /**
     * LMS data is set before Release and read back afterwards for onCompletionHandler(2, ...).
     * State 2 only deletes a streamed subtitle file and returns without posting the finish
     * runnable, so the finish() call here is what closes the activity.
     */
    private void finishForceClose() {
        Logger.d("FINISH FORCECLOSE");
        setLMSData();
        Release();
        onCompletionHandler(2,getLMSData());
        finish();
    }
    /**
     * Called in onCreate after super.onCreate. FLAG_SECURE on the window and setSecure on the
     * video view keep the screen out of screenshots and non-secure displays. maxVolume is read
     * here for the volume drag.
     */
    private void setupPlayer() {
        setGestureHandler(this);
        getVideoView().setSecure(true);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        this.audioManager = (AudioManager)this.getSystemService(AUDIO_SERVICE);
        this.maxVolume    = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * False when no ContentInfo has been built yet.
     */
    private boolean hasLocalFile() {
        return contentInfo != null && contentInfo.isFile();
    }

    /**
     * Compares class names across getRunningServices; StopPopupService uses the answer only to
     * pick its log line.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * False when no ContentInfo has been built yet.
     */
    private boolean isStreamingContent() {
        return contentInfo != null && contentInfo.isStreaming();
    }

    /**
     * Needs contentInfo to be set, which onCreate does first. Hands the play URL, the local-file
     * flag and the subtitle path to setContents.
     */
    private void loadContent() {
        Logger.v("ID-OT loadContent");

        // isNative is set again here from the same ContentInfo that onCreate already used.
        isNative = contentInfo.isNative();
        String smi = contentInfo.getSmiPath();
        String playUrl = contentInfo.getPlayUrl();
        contentInfo.getContentName();

        Logger.d( "PLAY PLAYURL : [" + playUrl + "]");
        Logger.d("PLAY INFO SET : smiPath [" + smi + "]");
        Logger.d("PLAY INFO SET : filePath [" + contentInfo.getAppPlayFilepath() + "] ");
        Logger.d("PLAY INFO SET : customer_id [" + contentInfo.getAppPlayCustomerId() + "] ");
        Logger.d("PLAY INFO SET : cid [" + contentInfo.getAppCid() + "] ");
        Logger.d("PLAY INFO SET : user_id [" + contentInfo.getAppUserId() + "]");

        setContents(playUrl, hasLocalFile(), smi);

    }


    /**
     * The local app variable shadows the app field; only systemManager is assigned.
     */
    private void initSystemManager() {
        MiMacStudyApp app  = ((MiMacStudyApp)getApplicationContext());
        systemManager = app.getSystemMgr();
    }

    /**
     * Turns every character except a space into a numeric character reference of its UTF-16 code
     * unit. Example: "Ab c" becomes "&#65;&#98; &#99;". Characters outside the BMP come out as two
     * references, one per surrogate. An empty string returns "". A null string throws.
     */
    public static String encode(String str) throws Exception {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            // Only the ASCII space stays literal; tabs, newlines and other whitespace are encoded
            // like any other character.
            if(str.charAt(i) ==' ')
                buffer.append(" ");
            else {
                buffer.append("&#");
                buffer.append(Integer.toString(str.charAt(i)));
                buffer.append(";");
            }
        }
        return buffer.toString();
    }




    /**
     * Registered with MediaButtonReceiver in onResume and cleared in onPause. Only ACTION_DOWN
     * events act, so each press fires once and the matching key-up is ignored.
     */
    private final  MediaButtonReceiver.MediaButtonListener  mediaButtonListener = new MediaButtonReceiver.MediaButtonListener() {
        @Override
        public void onMediaButtonTabbed(Intent intent) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if(keyEvent != null &&
                        keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch(keyEvent.getKeyCode())
                    {
                        // Headset hook and all three play/pause codes share one toggle through
                        // headSetPlayClick.
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            headSetPlayClick();
                            return;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            // The setting is multiplied by 1000 before it is added, so a setting
                            // of 10 moves the position 10000 units ahead. The result is not
                            // clamped here.
                            getVideoView().seekTo(getVideoView().getCurrentPosition() + SeekSettings.getFastFoward(MiMacStudyApp.context)*1000.0f);
                            showUI();
                            return;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            // Same scaling as the next-track case, subtracted: a setting of 5
                            // moves the position back 5000 units.
                            getVideoView().seekTo(getVideoView().getCurrentPosition() - SeekSettings.getFastBackFoward(MiMacStudyApp.context)*1000.0f);
                            showUI();
                            return;
                    }
                }
            }

        }
    };


    /**
     * Run when the zoom overlay is tapped; the scale returns to 1.0, so showUI stops re-showing
     * the overlay.
     */
    private void restoreZoom(){
        zoomScale = 1.0f;
        getVideoView().RestoreScale();
        dismissZoomDialog();
    }
    /**
     * Does nothing when the bundle, the ContentInfo or the return URL is missing, so the result
     * bundle then carries no "return_url".
     */
    private void storeReturnUrl()
    {
        if (resultBundle == null || contentInfo == null || !contentInfo.hasReturnUrl()) {
            return;
        }
        String returnUrl = contentInfo.getReturnUrl();
        resultBundle.putString("return_url", returnUrl);
    }

    /**
     * Inflates the overlay on the first call and reuses it until message 4 removes it. The value
     * is a percentage that the left drag derives from 0 to 255 brightness.
     */
    private void showBrightnessOverlay(int brightness, int hideDelay) {
        if (this.brightnessView == null) {
            // The child views are looked up with the activity's findViewById after the overlay has
            // been added, so the first call must add before it looks up.
            this.brightnessView = LayoutInflater.from(this).inflate(R.layout.dialog_brightness, this.getVideoView(), false);
            this.getVideoView().addView(this.brightnessView);
            this.brightnessImage = (ImageView) this.findViewById(R.id.brightness_image_tip);
            this.brightnessText = (TextView)this.findViewById(R.id.tv_brightness);
            this.brightnessProgress = (ProgressBar)this.findViewById(R.id.brightness_progressbar);


        }

        // Clamped to 0 to 100 before it picks the icon and fills the text and progress bar.
        if (brightness > 100) {
            brightness = 100;
        } else  if (brightness < 0) {
            brightness = 0;
        }
        // Six icons in bands of twenty: 0 shows brightness0, 55 falls in 41 to 60 and shows
        // brightness3, and 81 to 100 show brightness5.
        if(brightness <= 0){
            brightnessImage.setBackgroundResource(R.drawable.ic_player_brightness0);
        }else if(brightness>=1 && brightness <=20){
            brightnessImage.setBackgroundResource(R.drawable.ic_player_brightness1);
        }else if(brightness>=21 && brightness <=40){
            brightnessImage.setBackgroundResource(R.drawable.ic_player_brightness2);
        }else if(brightness>=41 && brightness <=60){
            brightnessImage.setBackgroundResource(R.drawable.ic_player_brightness3);
        }else if(brightness>=61 && brightness <=80){
            brightnessImage.setBackgroundResource(R.drawable.ic_player_brightness4);
        }else{
            brightnessImage.setBackgroundResource(R.drawable.ic_player_brightness5);
        }
        brightnessText.setText(brightness + "%");
        brightnessProgress.setProgress(brightness);

        // message 4 removes all gesture overlays
        messageHandler.removeMessages(4);
        messageHandler.sendEmptyMessageDelayed(4, (long)hideDelay);
    }

    /**
     * Only the sign of distance matters: above zero shows the fast-forward icon, and zero or below
     * shows rewind. The two time strings are shown as given.
     */
    private void showSeekOverlay(float distance, String current, String seek, int hideDelay) {
        if (this.seekView == null) {
            this.seekView = LayoutInflater.from(this).inflate(R.layout.dialog_progress, this.getVideoView(), false);
            this.getVideoView().addView(this.seekView);
            this.currentTimeText = (TextView)this.findViewById(R.id.tv_current);
            this.seekText = (TextView)this.findViewById(R.id.tv_seek);
            this.seekImage = (ImageView) this.findViewById(R.id.duration_image_tip);
        }

        // The overlay's lifetime is reset on every drag update, so it stays up while the finger
        // moves and disappears hideDelay ms after the last update.
        seekText.setText(seek);
        currentTimeText.setText(current);

        if (distance > 0.0f) {
            seekImage.setImageResource(R.drawable.ic_fast_forward);
        } else {
            seekImage.setImageResource(R.drawable.ic_fast_rewind);
        }
        messageHandler.removeMessages(4);
        messageHandler.sendEmptyMessageDelayed(4, (long)hideDelay);
    }

    /**
     * The icon is chosen before clamping, so any value at or below 0 shows the muted icon. The
     * text and bar use the value clamped to 0 to 100.
     */
    private void showVolumeOverlay(int volume, int hideDelay) {
        if (this.volumeView == null) {
            this.volumeView = LayoutInflater.from(this).inflate(R.layout.dialog_volume, this.getVideoView(), false);
            this.getVideoView().addView(this.volumeView);
            this.volumeImage = (ImageView) this.findViewById(R.id.volume_image_tip);
            this.volumeText = (TextView)this.findViewById(R.id.tv_volume);
            this.volumeProgress = (ProgressBar)this.findViewById(R.id.volume_progressbar);
        }
        if (volume <= 0) {

            volumeImage.setBackgroundResource(R.drawable.ic_player_volume_off);
        } else {
            volumeImage.setBackgroundResource(R.drawable.ic_player_volume_up);

        }
        if (volume > 100) {
            volume = 100;
        } else  if (volume < 0) {
            volume = 0;
        }
        volumeText.setText(volume + "%");
        volumeProgress.setProgress(volume);
        messageHandler.removeMessages(4);
        messageHandler.sendEmptyMessageDelayed(4, (long)hideDelay);

    }


    /**
     * The slide-in animation plays only when the view is newly inflated and isLeftAnim is true, as
     * on a pinch. Calls from showUI pass false and do not animate.
     */
    private void showZoomDialog(float scale,int dismiss,boolean isLeftAnim) {
        Logger.v("ID-0514 showZoomDialog"+scale);
        if (this.zoomView == null) {
            this.zoomView = LayoutInflater.from(this).inflate(R.layout.dialog_zoom, this.getVideoView(), false);
            this.getVideoView().addView(this.zoomView);
            if(isLeftAnim){
                this.zoomView.startAnimation(AnimationUtils.loadAnimation(MiMacStudyApp.context, R.anim.left_enter));
            }
            // Tapping the overlay runs restoreZoom, which resets the scale and removes this
            // overlay.
            this.zoomView.findViewById(R.id.player_zoom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    restoreZoom();
                }
            });
            this.zoomText = (TextView) this.zoomView.findViewById(R.id.player_zoom_text);


        }
        Logger.v("ID-ZOOM scale:" + scale+", "+(int)(scale*100));
        // Truncated to a whole percentage: a scale of 1.256 shows "125%".
        this.zoomText.setText(((int)(scale*100)) + "%");
        messageHandler.removeMessages(4);
        messageHandler.sendEmptyMessageDelayed(4, (long)dismiss);

    }

    /**
     * Uses systemManager and contentInfo, both set in onCreate before super.onCreate, to give
     * CDNPlay the external storage base path and then the content.
     */
    @Override
    public void RegContents() {
        Logger.v("ID-OT RegContents");
        setExternalPath(systemManager.setAvaliableExternalBasePath());
        loadContent();
    }

    /**
     * This and the playlist, LMS, quality, bookmark and duplicate hooks that follow return false
     * or null, or have empty bodies.
     */
    @Override
    public boolean CheckPlayListFileItem(String indexPath) {
        return false;
    }

    @Override
    public String RetriveSeekLMSData() {
        return null;
    }

    @Override
    public boolean LoadPlayListContent(String cameraId, boolean isNative) {
        return false;
    }

    @Override
    public void QualitySelected(String index, String title, int qualityIdx) {

    }

    @Override
    public void RegBookmarkParam() {

    }

    @Override
    public void RegDuplicate() {
    }

    /**
     * Order matters: the "Native" and "mCorePort" extras are added before ContentInfo reads the
     * intent, and URL encoding, native mode, playlist mode and streaming parameters are all set
     * before super.onCreate. setupPlayer runs only after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.v("ID-0315 onCreate-Stop Popup call");
        this.app = (MiMacStudyApp)getApplication();
        zoomScale = 1.0f;
        // The popup service is stopped here and again after super.onCreate.
        StopPopupService();
        resultBundle = new Bundle();
        // NativeCheck can only switch native mode on; nothing here turns it off.
        if(NativeCheck()){
            NativeSettings.setUseNative(this,true);
        }
        final Intent intent = getIntent();

        circularIndex = intent.getIntExtra("crclmIndex",0);
        circularList = intent.getParcelableArrayListExtra("crclmList");
        playData = (PlayData)intent.getSerializableExtra("playData");

        launchIntent = intent;

        intent.putExtra("Native", NativeSettings.isUseNative(this));
        intent.putExtra("mCorePort", 0);
        this.contentInfo = new ContentInfo(intent);
        setPosition(0);
        initSystemManager();
        setLogs(0);
        setFinishAble(false);
        // Local files skip URL encoding; streamed URLs do not.
        skipUrlEncoding = contentInfo.isFile();
        isNative = contentInfo.isNative();
        setPlayList(contentInfo.isPlayList());
        if(isStreamingContent()) {
            // The encrypted parameter string is decrypted by CDNPlay and passed to
            // playerIntroInfoSet; onNewIntent passes the same kind of string to playerInfoSet
            // instead.
            String PARAM=CDNPlay.decryptUrl(contentInfo.getParams());
            Logger.d( "PARAM : ["+PARAM+"]");
            contentInfo.playerIntroInfoSet(PARAM);
        }
        super.onCreate(savedInstanceState);
        setupPlayer();
        StopPopupService();

        playRate = OrientationHelper.getPlayRate(getApplicationContext());
        setBackgroundPlay(false);
        // Each time the system bars reappear and clear the fullscreen flag, this listener
        // reapplies the immersive flags below.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener (
            new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    Logger.v("ID-0928 onSystemUiVisibilityChange:" + visibility);
                    // Re-hide the system bars when the status bar comes back
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        // Immersive sticky lets a swipe reveal the bars for a moment and then
                        // hides them again; the layout flags keep the content from resizing as the
                        // navigation bar comes and goes.
                        int options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        Logger.v("ID-SYSTEM option:" + options);
                        getWindow().getDecorView().setSystemUiVisibility( options);

                    }
                }
            });
    }


    /**
     * Returns true without starting anything.
     */
    @Override
    public boolean StartPopupVideo() {
        return true;
    }

    @Override
    public boolean StartBackgroudService() {
        return true;
    }


    @Override
    public void SendMegaLMS(String playState, String pos, String stop) {

    }
    @Override
    public boolean getBookmarkUse() {
        return false;
    }
    @Override
    public void StartStreamLMS() {
    }

    /**
     * onResume, onPrepared and dispatchKeyEvent cast the video view's controller to
     * IntroMediaController, so that cast depends on this factory.
     */
    @Override
    public AquaNMediaController getCustomerMediaController(Context context) {

        IntroMediaController mediaController = new IntroMediaController(context, R.layout.intro_media_controller);
        mediaController.setActivity(this);
        return mediaController;
    }

    /**
     * PopupVideoWindow is passed to ActivityUtils.closeAll and then stopped as a service; the
     * running check only decides which line is logged.
     */
    public void StopPopupService() {

        ActivityUtils.closeAll(IntroPlayer.this, PopupVideoWindow.class);

        Intent popup = new Intent(IntroPlayer.this, PopupVideoWindow.class);
        stopService(popup);
        if (isServiceRunning(PopupVideoWindow.class) ) {
            Logger.i("Service Running");
        } else {
            Logger.i("Service Stop");
        }

    }

    @Override
    public boolean checkOnline() {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            Logger.v("ID-SCREEN onWindowFocusChanged");
        }
    }
    /**
     * The base class is torn down first, then playback is stopped and the nPlayerSDK is released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i("onDestroy-Stop Popup call");
        this.Stop();
        nPlayerSDK.release();
    }
    /**
     * Repeats the onCreate setup for a reused activity but does not reread the circular list or
     * playData. The zoom, popup and result-bundle resets run even when intent is null.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.i("ID-POPUP onNewIntent call");
        zoomScale = 1.0f;
        StopPopupService();
        resultBundle = new Bundle();
        if(NativeCheck()){
            NativeSettings.setUseNative(this,true);
        }
        // Here setPosition(0) runs before ContentInfo is built, the reverse of onCreate; the
        // extras are still added before ContentInfo reads the intent.
        if(intent != null) {
            launchIntent = intent;
            intent.putExtra("Native", NativeSettings.isUseNative(this));
            intent.putExtra("mCorePort", 0);
            setPosition(0);
            this.contentInfo = new ContentInfo(intent);
            setLogs(0);
            setFinishAble(false);
            skipUrlEncoding = contentInfo.isFile();
            isNative = contentInfo.isNative();
            setPlayList(contentInfo.isPlayList());
            if(isStreamingContent()) {
                String PARAM= CDNPlay.decryptUrl(contentInfo.getParams());
                Logger.d( "PARAM : ["+PARAM+"]");
                contentInfo.playerInfoSet(PARAM);
            }
            super.onNewIntent(intent);
            StopPopupService();
            playRate = OrientationHelper.getPlayRate(getApplicationContext());
            setBackgroundPlay(false);
        }
    }
    /**
     * Undoes everything onResume registered; unregisterReceiver throws if the receiver was never
     * registered, so the two must stay paired. Playback is paused before super.onPause.
     */
    @Override
    protected void onPause() {
        Logger.v("ID-0315 onPause");
        Logger.v("onPause getCurrentPosition:"+getVideoView().getCurrentPosition());
        unregisterReceiver(headsetReceiver);
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
        MediaButtonReceiver.setHeadsetEventListener(null);
        mediaButtonComponent = null;
        Pause();
        super.onPause();
    }

    /**
     * Registers the headset receiver and the media-button component with the listener. The
     * controller rotation is set after super.onResume, and only the navigation bar is hidden.
     */
    @Override
    protected void onResume() {
        Logger.v("ID-0315 onResume");

        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(headsetReceiver, intentFilter);
        mediaButtonComponent = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
        MediaButtonReceiver.setHeadsetEventListener(this.mediaButtonListener);
        super.onResume();
        ((IntroMediaController)getVideoView().getMediaController()).setRotation(OrientationHelper.getRotation(getApplicationContext()));


        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


    }

    /**
     * Acts only on ACTION_DOWN and always passes the event on to super afterwards, so the base
     * class still sees every key. The volume keys step the stream by one and skip both overlay and
     * change at either limit.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        Logger.v("ID-DEBUG dispatchKeyEvent:"+keyCode+", action:"+action);
        if (getVideoView() != null) {
            if(action == KeyEvent.ACTION_DOWN) {
                if(keyCode == KeyEvent.KEYCODE_SPACE){
                    headSetPlayClick();
                }else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // DPAD left and right seek by the same settings as the media previous and next
                    // buttons, scaled by 1000.
                    getVideoView().seekTo(getVideoView().getCurrentPosition()-SeekSettings.getFastBackFoward(MiMacStudyApp.context)*1000.0f);
                    showUI();
                }else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    getVideoView().seekTo(getVideoView().getCurrentPosition()+SeekSettings.getFastFoward(MiMacStudyApp.context)*1000.0f);
                    showUI();
                }else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int volume =  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)+1;
                    if(volume>maxVolume) return super.dispatchKeyEvent(event);
                    // Steps are shown as percentages with a factor of 6.67: volume 9 gives
                    // (int)60.03 = 60.
                    int progress = (int) (volume * 6.67f);
                    this.showVolumeOverlay(progress,100*5);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                }else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    int volume =  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)-1;
                    if(volume<0) return super.dispatchKeyEvent(event);
                    int progress = (int) (volume * 6.67f);
                    this.showVolumeOverlay(progress,100*5);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                }else{
                    // A, S and D lower, reset and raise the playback rate; any failure, such as a
                    // controller of another type, is swallowed.
                    try{
                        if(keyCode == KeyEvent.KEYCODE_A){
                            ((IntroMediaController)getVideoView().getMediaController()).rateDown();
                        }else if(keyCode == KeyEvent.KEYCODE_S) {
                            ((IntroMediaController) getVideoView().getMediaController()).rateInit();
                        }else if(keyCode == KeyEvent.KEYCODE_D) {
                            ((IntroMediaController)getVideoView().getMediaController()).rateUp();
                        }
                    }catch (Exception e){

                    }

                }
            }

        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shows the confirm dialog with id 2, and the answer comes back through onDialog.
     */
    @Override
    public void onBackPressedHandler()
    {
        dialogFinishDialog();
    }

    /**
     * Hiding the controls also removes the zoom overlay; exceptions from a missing view or
     * controller are ignored.
     */
    public void hideUI(){
        try{
            getVideoView().hideUI();
            dismissZoomDialog();
        }catch (Exception e){

        }
    }
    /**
     * While zoomed, with the controls not locked, the zoom overlay comes back for 3000 ms along
     * with the controls.
     */
    public void showUI(){
        try{
            getVideoView().showUI();
            if(zoomScale!=1.0f&& !getVideoView().getMediaController().isLockUI()){
                this.showZoomDialog(zoomScale,3000,false);
            }
        }catch (Exception e){

        }
    }

    /**
     * The rotation is set before the base class handles prepare. Decoder type 0 from AppConfig
     * selects hardware decoding and any other value software. Then the loading view goes, the
     * controls show, and the stored rate and audio delay are applied.
     */
    @Override
    public void onPrepared(AquaNVideoView aquaNVideoView) {
        Logger.v("ID-LOG onPrepared");
        ((IntroMediaController)getVideoView().getMediaController()).setRotation(OrientationHelper.getRotation(getApplicationContext()));
        super.onPrepared(aquaNVideoView);
        Logger.v("ID-DECODER isHardwareVideoDecodingEnabled getVideoView:"+getVideoView().isHardwareVideoDecodingEnabled());
        if(AppConfig.getInstance().getDecorderType() == 0) getVideoView().setHardwareVideoDecodingEnabled(true);
        else getVideoView().setHardwareVideoDecodingEnabled(false);
        ((IntroMediaController)getVideoView().getMediaController()).stopLoadingAnimation();
        stopLoading();
        getVideoView().setControllerHideTime(IntroPlayer.CONTROLLER_HIDE_TIME);
        showUI();

        getVideoView().setPlaybackRate(playRate);
        getVideoView().setAudioDelayTime(AppConfig.getInstance().getAudioDelay());


        // Without playData the controller keeps the title it already has.
        if(playData != null){
            ((IntroMediaController)getVideoView().getMediaController()).setTitle(playData.playtitle);
        }
    }
    @Override
    public boolean getUseSubtitles() {
        return true;
    }


    /**
     * Uses the same remove-then-clear pattern as the other overlays, so showZoomDialog inflates a
     * new view afterwards.
     */
    public void dismissZoomDialog(){
        if (this.zoomView != null) {
            try {
                this.getVideoView().removeView(this.zoomView);
            } catch (Exception var2) {

            }

            this.zoomView = null;
        }
    }
    /**
     * Skipped once finishing has begun, so a late back press cannot open a second dialog.
     */
    public void dialogFinishDialog() {
        if(this.isFinishing()) return;
        zoneDialog = ZoneDialog.getInstance(2, this);
        zoneDialog.show(getFragmentManager(), "ZONEPLAYER_DIALOG");
    }
    /**
     * Dispatches on dialog id. For ids 1, 43 and 44, any value other than 1 closes; 43 and 44 with
     * value 1 open the settings action and then close. Id 2 closes only on 1. Ids 9, 10 and 11
     * close for every value, and any other id closes only on 1.
     */
    @Override
    public void onDialog(int id, int event, int value) {
        if (id == 1) {
            if (value != 1) {
                finishForceClose();
            }
        } else if (id == 43) {
            if (value != 1) {
                finishForceClose();
            } else {
                startActivity(new Intent ("com.ds.mimacstudy.smartnplayer.action.Setting"));
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                finishForceClose();
            }
        } else if (id == 2) {
            if (value == 1) finishForceClose();
        } else if (id == 3) {
            endDialogShown = false;

            // For the end-reached dialog, -1 restarts playback, 0 closes, and any other value just
            // clears the flag.
            if (value == -1) {
                getVideoView().getDuration();
                Logger.v("DIALOG_END_REACHED getCurrentPosition getDuration:"+getVideoView().getDuration() + ", getCurrentPosition:"+getVideoView().getCurrentPosition());
                ReStart();

            } else if (value == 0) {
                finishForceClose();
            }
        } else if (id == 7) {
            startDialogShown = false;
            // For the start dialog, 1 starts playback and any other value closes.
            if (value == 1) {
                Start();
            } else {
                finishForceClose();
            }

        } else if (id == 44) {
            startDialogShown = false;
            if (value != 1) {
                finishForceClose();
            } else {
                startActivity(new Intent ("com.ds.mimacstudy.smartnplayer.action.Setting"));
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                finishForceClose();
            }
        } else if (id == 9) {
                finishForceClose();
        } else if (id == 10) {
            finishForceClose();
        } else if (id == 11) {
            finishForceClose();
        } else {

            if (value == 1) {
                finishForceClose();
            }
        }


    }

    /**
     * States 0 and 15 close and relaunch SmartPlayerFragmentActivity. State 7 is ignored. States 2
     * and 3 only delete a streamed subtitle file. Every other state shows a toast and falls
     * through to the posted finish.
     */
    @Override
    public void onCompletionHandler(int state,int lms[]) {
        Logger.i( "ID-onCompletionHandler code:"+state );

        switch (state) {
            case 0:
            case 15:
                getVideoView().getDuration();
                // finishForceClose calls back into this method with state 2, which returns early
                // after the subtitle cleanup, so the relaunch below still runs.
                finishForceClose();

                // The activity's intent is reused with its component replaced, so its extras carry
                // over to SmartPlayerFragmentActivity; overridePendingTransition(0,0) turns off
                // the transition animation.
                Intent i = getIntent();
                i
                        .setComponent(new ComponentName(this,
                                SmartPlayerFragmentActivity.class));
                startActivity(i);
                overridePendingTransition(0,0);
                return;
            case 7:
                return;
            case 2:
            case 3:
                if (isStreamingContent()) {
                    systemManager.removeSubTitleFile(MiMacStudyApp.context, contentInfo.getSmiPath());
                }
                return;
            case 3005:
                // State 3005 gets its own message about the device's time setting; all other
                // unlisted codes show the code in brackets.
                Toast.makeText(MiMacStudyApp.context, "기기의 시간 설정을 확인해주세요.", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(MiMacStudyApp.context, "[" + state + "]에러 발생", Toast.LENGTH_LONG).show();
                break;
        }

        // Posting defers the finish until the current callback returns. The return URL is written
        // into resultBundle just before it is copied into the result intent.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i("[ handler Finish]");
                Stop();
                storeReturnUrl();
                Intent intent = new Intent();
                intent.putExtras(resultBundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        }

    @Override
    public boolean gestureDisabled() {
        return false;
    }

    @Override
    public boolean gestureActionOverride() {
        return true;
    }

    /**
     * Volume drag on the right side. Drags that start within 60 px of the top or bottom of the
     * real display height are ignored. Each update is computed from the volume at drag start plus
     * the total drag, not added step by step. Always returns true.
     */
    @Override
    public boolean onRightUpDownAction(float startY, float moveY) {
        String tempString;
        Logger.i( "#################onRightUpDownAction#################" );
        tempString = "#################start_y=" + (int) startY;
        Logger.i( tempString );
        tempString = "#################end_y=" + (int) moveY;
        Logger.i(tempString);
        tempString = "#################distance=" + (int) (moveY-startY);
        Logger.i(tempString);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        Point p = new Point();
        display.getRealSize(p);
        int screenHeight = p.y;
        Logger.i("ID-#################start_x=" + (int) startY + ", screenHeight:" + screenHeight);

        if ((int) startY < 60 || (int) startY > screenHeight - 60)
        {
        } else {
            // A new startY means a new drag, so the baseline is re-read; later updates of the same
            // drag keep it.
            if (volumeStartY != startY) {
                startVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            // Scale is the vertical drag as a fraction of the real display height (p.y, kept in
            // screenHeight), positive when dragging up. Example: maxVolume 15, startVolume 6, an
            // upward drag of 20% of the height gives 0.4 + 0.2 = 0.6, so volume (int)(15*0.6) = 9.
            float scale = (startY - moveY) / (float) screenHeight;
            float totalScale = startVolume/maxVolume+scale;
            if(totalScale>1.0f) totalScale = 1f;
            else if(totalScale<0f) totalScale = 0f;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume*totalScale), 0);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME,0);
            volumeStartY = startY;
            // The overlay uses a 100 ms hide delay, so it vanishes soon after the finger stops.
            this.showVolumeOverlay((int)(totalScale*100),100);
        }
        return true;
    }

    /**
     * Brightness drag on the left side, with the same 60 px edge band and baseline rule as the
     * volume drag but on a 0 to 255 scale. Example: baseline 128 and an upward drag of 10% of the
     * height give 0.502 + 0.1 = 0.602, so value 153 and an overlay of 60%.
     */
    @Override
    public boolean onLeftUpDownAction(float startY, float moveY) {
        String tempString;
        Logger.i( "#################onLeftUpDownAction#################" );
        tempString = "#################start_y=" + (int) startY;
        Logger.i( tempString );
        tempString = "#################end_y=" + (int) moveY;
        Logger.i(tempString);
        tempString = "#################distance=" + (int) (moveY-startY);
        Logger.i(tempString);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        Point p = new Point();
        display.getRealSize(p);
        int screenHeight = p.y;

        if ((int) startY < 60 || (int) startY > screenHeight - 60)
        {
        } else {
            if (brightnessStartY != startY) {
                startBrightness = PlayerUtils.getScreenBrightness(IntroPlayer.this);
            }
            float scale = (startY - moveY) / (float) screenHeight;
            float totalScale = startBrightness/255f+scale;
            if(totalScale>1.0f) totalScale = 1f;
            else if(totalScale<0f) totalScale = 0f;
            int value = (int)(255*totalScale);
            // The value goes both to PlayerUtils and to the video view.
            PlayerUtils.setScreenBrightness(IntroPlayer.this, value);
            getVideoView().setScreenBrightnessValue(value);
            Logger.i("#################showBrightnessDialog move:"+value+",total:"+totalScale+", startBrightness:"+startBrightness);
            brightnessStartY = startY;
            this.showBrightnessOverlay((int)(totalScale*100),100);
        }
        return true;
    }

    /**
     * Preview only: it computes and shows a target but does not seek. Drags starting within 60 px
     * of either side edge are ignored.
     */
    @Override
    public boolean onLeftRightDragging(double playerStartPos, float startX, float moveX) {
        Logger.i( "#################onLeftRightDragging#################" );
        Logger.i("#################playerstartpos="+playerStartPos);
        String tempString = "#################start_x=" + (int) startX;
        Logger.i( tempString );
        tempString = "#################move_x=" + (int) moveX;
        Logger.i(tempString);
        tempString = "#################distance=" + (int) (moveX-startX);
        Logger.i(tempString);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        Point p = new Point();
        display.getRealSize(p);
        int widthPixels = p.x;

        Logger.i("ID-#################start_x=" + (int) startX+", widthPixels:"+widthPixels);
        if ((int) startX < 60 || (int) startX > widthPixels - 60)
        {
        } else {
            // A full screen width maps to 90000 position units: on a 1080 px wide display a 540 px
            // drag gives 540 / 0.012 = 45000.
            int offset = (int)((moveX-startX)/((float)widthPixels/90000.0));
            // The target is clamped to 0 through getDuration() for display; the overlay shows the
            // target and its difference from the start.
            double position = playerStartPos+(double)offset;
            if(position>getDuration()){
                position = getDuration();
            }else if(position<0){
                position = 0;
            }
            this.showSeekOverlay((int)(moveX-startX),PlayerUtils.timeToString(position),PlayerUtils.timeToString(position-playerStartPos),100);
        }
        return true;
    }
    /**
     * Finishes the horizontal drag with the same width-to-90000 mapping and edge band as
     * onLeftRightDragging, then seeks and shows the controls.
     */
    @Override
    public boolean onLeftRightDragEndAction(double playerStartPos, float startX, float moveX) {
        Logger.i( "#################onLeftRightDragEndAction#################" );
        Logger.i("#################playerstartpos="+playerStartPos);
        String tempString = "#################start_x=" + (int) startX;
        Logger.i( tempString );
        tempString = "#################move_x=" + (int) moveX;
        Logger.i(tempString);
        tempString = "#################distance=" + (int) (moveX-startX);
        Logger.i(tempString);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        Point p = new Point();
        display.getRealSize(p);
        int screenWidth = p.x;

        if ((int) startX < 60 || (int) startX > screenWidth - 60)
        {
        }
        else {
            int offset = (int) ((moveX - startX) / ((float) screenWidth / 90000.0));
            double position = playerStartPos + offset;
            if (position > getDuration()) {
                // Past the end the seek lands 5000 units before the duration, not at the end
                // itself.
                position = (int) (getDuration() - 5000);
            } else if (position < 0) {
                position = 0;
            }
            // A navigation value of 0 selects the one-argument seekTo; anything else uses the
            // three-argument form with zeros.
            if (getVideoView().getNavigationValue() == 0)
                getVideoView().seekTo(position);
            else
                getVideoView().seekTo(position, 0, 0);
            showUI();
        }
        return true;
    }

    /**
     * The scale is kept so showUI can bring the zoom overlay back later; the overlay slides in
     * when first created.
     */
    @Override
    public boolean onZoomInOutAction(float scaleValue) {
        Logger.i( "#################onZoomInOutAction#################=" + scaleValue);
        zoomScale = scaleValue;
        getVideoView().setZoomAction(scaleValue);
        this.showZoomDialog(scaleValue,3000,true);



        return true;
    }

    /**
     * Toggles play or pause and shows the controls, unless the controls are locked; a missing
     * controller throws inside the try and is ignored.
     */
    @Override
    public boolean onDoubleTabAction() {
        Logger.i("#################onLongPressAction#################");
        if(getVideoView() == null){
            return true;
        }
        try{
            if(!getVideoView().getMediaController().isLockUI()){
                headSetPlayClick();
                showUI();
            }
        }catch (Exception e){

        }
        return true;
    }

    @Override
    public boolean onLongPressAction() {
        Logger.i("#################onLongPressAction#################");
        return true;
    }


    /**
     * Toggles the controls by their current visibility; a missing video view or controller makes
     * the tap a no-op.
     */
    @Override
    public boolean onSingleTabAction() {
        Logger.i("#################onSingleTabAction#################");
        if(getVideoView() == null)
        {
            return true;
        }
        if(getVideoView().getMediaController() == null){
            return true;
        }
        if(getVideoView().getMediaController().getVisibility() == View.VISIBLE) {
            Logger.v("AquaNVideoExtView TAP_MODE_MENU_SHOW_HIDE VISIBLE HIDE go");
            hideUI();
        }else{
            Logger.v("AquaNVideoExtView TAP_MODE_MENU_SHOW_HIDE GONE Show go");
            showUI();
        }
        return true;
    }
    @Override
    public ArrayList<HashMap<String,Long>> RetrivePlayingBlockTime() {
        return null;
    }
    @Override
    public void Check_hdmi_State() {
    }
    @Override
    public void onChanged(Map<Double, BookMark> listBookMark, ArrayList<Double> listTime) {

    }

    @Override
    public void onAdded(String fileName, Double time, boolean first, boolean manual) {

    }

    @Override
    public void onDeleted(Double time, boolean manual) {

    }

    @Override
    public void setPlayListCurrentItem(String indexPath) {
    }
    @Override
    public int getFirstPlayListIndex() {
        return 0;
    }
    @Override
    public int setPlayListItem(MediaPlayerPlayList mediaList) {
        return 0;
    }
    /**
     * Inflates the loading view once and keeps it until stopLoading; inflate or add failures are
     * ignored.
     */
    public void startLoading(){
        try {
            if (this.loadingView == null) {
                this.loadingView = LayoutInflater.from(this).inflate(R.layout.dialog_loading, this.getVideoView(), false);
                this.getVideoView().addView(this.loadingView);
            }
        }catch (Exception e){

        }
    }
    /**
     * Called from onPrepared, so the loading view goes away once playback is ready.
     */
    public void stopLoading(){
        if (this.loadingView != null) {
            try {
                this.getVideoView().removeView(this.loadingView);
            } catch (Exception var2) {

            }

            this.loadingView = null;
        }
    }
    /**
     * Stores the rate that onPrepared applies to the video view, then refreshes the controls.
     */
    public void setCurrentPlayRate(double rate) {
        playRate = rate;
        showUI();
    }

    /**
     * Static, so a pending delayed message reaches the activity only through
     * OwnerHandler.getOwner; a null owner drops the message.
     */
    private static class MessageHandler extends OwnerHandler {
        MessageHandler(IntroPlayer owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            IntroPlayer activity = (IntroPlayer)this.getOwner();
            if(activity == null) {
                return;
            }
            // Only message 4 is handled; any other value is ignored.
            switch(msg.what) {
                case 4:
                    activity.removeAllOverlays();


                    return;

                default:
            }
        }
    }

    /**
     * Registered in onResume for both actions. A plug event is only logged, with -1 when the state
     * extra is missing, while becoming noisy shows a toast and pauses playback.
     */
    private class HeadsetReceiver extends BroadcastReceiver {
        private HeadsetReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                Logger.v("ID-HEADSET state:" + intent.getIntExtra("state", -1));
            } else if(intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                Logger.v( "ID-HEADSET ACTION_AUDIO_BECOMING_NOISY:");
                AppUtils.toaster(context,"헤드셋이 분리되었습니다.");
                IntroPlayer.this.Pause();
            }

        }
    }
}
