/*
 * Hosts the lecture player fragment next to a side panel whose view flipper switches between a Q&A
 * page, the curriculum list, the lecture index and the player settings. The launch intent supplies
 * the curriculum list, the current position in it and the session PlayData, and initViews wires
 * every panel control to the player fragment. Choosing another lecture takes one of two paths. A
 * streaming session goes through a login-status check and a streaming request, while a downloaded
 * one goes through a ContentDb lookup. Both paths then relaunch this activity, or the intro
 * player, with the same launch intent carrying fresh extras. Player events come back through the
 * onXChanged callbacks so the settings radios stay in step without feeding changes back to the
 * player.
 */
package com.ds.mimacstudy.smartnplayer.cdn;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Browser;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.ds.mimacstudy.smartnplayer.LctrListDetailActivity;
import com.ds.mimacstudy.smartnplayer.LoginActivity;
import com.ds.mimacstudy.smartnplayer.MainActivity;
import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.WebviewActivity;
import com.ds.mimacstudy.smartnplayer.network.gson.ResCrclmList;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLoginStatus;
import com.ds.mimacstudy.smartnplayer.network.gson.ResQnaCheck;
import com.ds.mimacstudy.smartnplayer.network.gson.ResQnaRegiProcess;
import com.ds.mimacstudy.smartnplayer.permission.MiMacPermission;
import com.ds.mimacstudy.smartnplayer.view.CheckableFrameLayout;
import com.ds.mimacstudy.smartnplayer.view.CheckableRadioFrameLayout;
import com.ds.mimacstudy.smartnplayer.view.CheckableRadioFrameLayoutNoAct;
import com.ds.mimacstudy.smartnplayer.view.SingleClickListener;
import com.ds.mimacstudy.smartnplayer.zone.AppUtils;
import com.ds.mimacstudy.smartnplayer.zone.IndexItem;
import com.ds.mimacstudy.smartnplayer.zone.ZoneDialogListener;
import com.ds.mimacstudy.smartnplayer.zone.OrientationHelper;
import com.ds.mimacstudy.smartnplayer.zone.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapter.TextSpinnerAdapter;
import common.AppConfig;
import common.AppConstants;
import common.FileUtils;
import content.ContentInfo;
import db.ContentDb;
import drm.ErrorCode;
import model.CrclmItem;
import logging.Logger;
import model.ContentFileInfo;
import media.UriUtils;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import permission.PermissionListener;
import player.PlayData;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import settings.SeekSettings;
import util.NetworkUtils;

/**
 * The public show*, onResize, updateCrclmList, dialogEndReached and checkAndShowQnA methods are
 * not called inside this class, so they are entry points for outside callers. The
 * PlayerEventListener callbacks only update radio views, passing fromUser false so nothing is sent
 * back to the player.
 */
public class SmartPlayerFragmentActivity extends AppCompatActivity implements PlayerEvents.PlayerEventListener {

  /**
   * Created in initViews during onCreate. Almost every handler here dereferences it without a null
   * check, so they all depend on onCreate having run first.
   */
  private PlayerFragment player = null;
  /**
   * True while the video fills the whole container. applyOrientationLayout overwrites it with the
   * mode it was last given, and onConfigurationChanged reuses it so a rotation keeps the current
   * mode.
   */
  boolean  fullScreenMode = true;

  /**
   * Root LinearLayout holding videoArea and subArea. applyOrientationLayout switches it between
   * horizontal (landscape) and vertical (portrait).
   */
  private LinearLayout allArea;
  private View videoArea;
  private ViewGroup subArea;

  /**
   * Child order used by the show* methods: 0 is the Q&A page, 1 the curriculum list, 2 the index
   * list and 3 the settings.
   */
  private ViewFlipper subViewFlipper;

  private CrclmListAdapter crclmAdapter;

  /**
   * Raw lists filled by initControls in the same order as the matching static id lists. Code
   * elsewhere selects a radio by its position here, so that order is what ties a preset index to
   * its view.
   */
  private List decoderRadios = new ArrayList();
  private List rateRadios = new ArrayList();
  private List skipRadios = new ArrayList();
  private List introRadios = new ArrayList();
  private List rotateRadios = new ArrayList();
  private List screenRadios = new ArrayList();

  /**
   * Its checked state is persisted in AppConfig by its listener and pushed to the player through
   * setRateAlways.
   */
  private CheckableFrameLayout rateAlwaysLayout;
  /**
   * Not part of a radio group. It is checked whenever the player reports a non-zero audio delay,
   * and tapping it only opens the player's audio dialog.
   */
  private CheckableRadioFrameLayoutNoAct audioDelayLayout;

  private CheckableRadioFrameLayout doQnaCheckbox;
  private CheckableRadioFrameLayout myQnaCheckbox;

  private Spinner mbrGradeSpinner;
  private Spinner mbrSerSpinner;
  private Spinner subjectGradeSpinner;
  private TextView playPosiTv;
  private EditText qnaTitleEt;
  private EditText qnaContentEt;
  private TextView uploadFileTv;
  /**
   * The intent that started this activity. startPlayback and launchWebStream reuse this same
   * object to relaunch playback, so the extras they put on it replace earlier values and stay on
   * it.
   */
  private Intent launchIntent = null;

  private AppCompatCheckBox hiddenCheckBox;

  private RecyclerView crclmRecyclerView;

  private RecyclerView indexRecyclerView;
  private IndexListAdapter indexAdapter;

  private View qnaLayout;
  private View myQnaLayout;

  private String prodName;
  /**
   * Position of the lecture now playing within crclmList. It comes from the "crclmIndex" extra, or
   * 0 when absent. It drives the highlighted row, the next-lecture check and the guard against
   * re-selecting the current row.
   */
  private int crclmIndex;
  /**
   * Replaced in readIntentExtras by the parcelable list extra, which is null when the extra is
   * missing. dialogEndReached checks for that null.
   */
  private ArrayList<CrclmItem> crclmList = new ArrayList<>();
  /**
   * Row of the index list last tapped. -1 means no row is highlighted.
   */
  private int indexPosition = -1;

  private WebView webView;
  private View backBtn;
  /**
   * Callback of the current file-chooser request from onShowFileChooser. It is answered in
   * onActivityResult (request code 1) or in the permission-denied path, and then cleared.
   */
  private ValueCallback uploadCallback;
  /**
   * Single-Uri callback stored by the openFileChooser overloads. It is only answered, with null,
   * when request 1 does not return RESULT_OK.
   */
  private ValueCallback uploadCallbackLegacy;

  public boolean isFullScreenMode() {
    return fullScreenMode;
  }
  /**
   * File picked for a Q&A question. When it is non-null, a successful registration is followed by
   * uploadQnaAttachment. It is cleared by the file label tap, clearQnaFields and every upload
   * outcome.
   */
  private File attachFile;
  /**
   * MediaStore row created before the camera opens for the Q&A attachment (request 10). A camera
   * result comes back without a data intent, so this Uri is the only way onActivityResult finds
   * the photo.
   */
  private Uri captureUri;
  /**
   * Same role as captureUri, but for the web page's file chooser (request 1). It is used when the
   * result carries no Uri.
   */
  private Uri fileChooserUri;

  /**
   * Cached server answer on Q&A access. It stays null until checkQnaAccess succeeds, and
   * checkAndShowQnA uses that null to decide whether to ask the server first.
   */
  private ResQnaCheck qnaCheck;


  private MiMacStudyApp app;

  private ContentDb fileInfoManager;
  /**
   * Data of the lecture this activity instance plays. The Q&A parameters and the streaming request
   * are built from it.
   */
  private PlayData sessionPlayData;
  /**
   * Data of the lecture being prepared next, from ContentDb or the streaming response. It is the
   * PlayData handed to the relaunched activity.
   */
  private PlayData selectedPlayData;
  /**
   * Target position in crclmList for the next play. It is set before playWithLoginCheck and sent
   * as the new "crclmIndex" extra.
   */
  private int lectureIndex;
  Intent getActivityIntent() {
    return launchIntent;
  }

  /**
   * Chooses between the streaming path and the downloaded-file path when a lecture is picked or
   * its progress is refreshed.
   */
  private boolean isPlayerStreaming() {
    return  player.isStreaming();
  }

  /**
   * Set once the end dialog is shown, so repeated end notifications do not stack dialogs. Every
   * end-dialog button and every end branch of dialogListener clears it.
   */
  private boolean endReached;

  /**
   * A null intent leaves every field at its default. Each extra that is absent yields the Intent
   * default: 0 for the index and null for the list, PlayData and name.
   */
  private void readIntentExtras(Intent intent) {
    if (intent != null) {
      this.crclmIndex = intent.getIntExtra("crclmIndex", 0);
      this.crclmList = intent.getParcelableArrayListExtra("crclmList");
      this.sessionPlayData = (PlayData) intent.getSerializableExtra("playData");
      this.prodName = intent.getStringExtra("prodName");
    }
  }

  /**
   * The first seven ids line up with AppConstants.PRESET_RATE indices 0 to 6, the same indices
   * rateListener uses. The last id is the user-defined rate, reached when no preset matches.
   */
  private static final List<Integer> rateList = new ArrayList<Integer>() {{add(R.id.rateX06);
                                                         add(R.id.rateX10);
                                                         add(R.id.rateX12);
                                                         add(R.id.rateX14);
                                                         add(R.id.rateX16);
                                                         add(R.id.rateX18);
                                                         add(R.id.rateX20);
                                                         add(R.id.rateUser);}};
  /**
   * Order matches the decoder codes: index 0 is hardware (setDecoder(0)) and index 1 is software
   * (setDecoder(1)). onDecoderChanged relies on this to use the code directly as an index.
   */
  private static final List<Integer> decoderList = new ArrayList<Integer>(){{add(R.id.decoderHw);
                                                           add(R.id.decoderSw);}};

  /**
   * The first six ids match PRESET_SKIP indices 0 to 5 as used by skipListener. The last entry is
   * the user-defined skip.
   */
  private static final List<Integer> skipList = new ArrayList<Integer>() {{add(R.id.skip005);
                                                          add(R.id.skip010);
                                                          add(R.id.skip015);
                                                          add(R.id.skip030);
                                                          add(R.id.skip060);
                                                          add(R.id.skip180);
                                                          add(R.id.skipUser);}};
  /**
   * Index 0 means intro on and index 1 intro off. syncSettingsUi selects by these positions.
   */
  private static final List<Integer> introList = new ArrayList<Integer>() {{add(R.id.introOn);
                                                          add(R.id.introOff);
                                                         }};
  /**
   * Index 0 is horizontal (rotate value 1) and index 1 is vertical (rotate value 2).
   */
  private static final List<Integer> rotateList = new ArrayList<Integer>(){{add(R.id.rotateHorizontal);
                                                          add(R.id.rotateVertical);}};
  /**
   * This order runs opposite to the player's scaling codes: index 0 (screenAll) is code 3, index 1
   * is code 2 and index 2 (screenProportion) is code 1.
   */
  private static final List<Integer> screenList = new ArrayList<Integer>() {{add(R.id.screenAll);
                                                          add(R.id.screenScreen);
                                                          add(R.id.screenProportion);}};

  /**
   * Popup WebViews opened by onCreateWindow, in creation order, so the last element is the newest.
   * Entries are removed when a popup is redirected, blocked or closed.
   */
  private List<WebView> childWebViews = new ArrayList<>();





  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Logger.v("ID-0201 Act onCreate");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_playerfragment);
    // On recreation the saved login flag goes back into the app-wide static, and the saved
    // playback position is written back into the intent. That way getActivityIntent, read after
    // this, reports the position from before the restart.
    if (savedInstanceState != null) {
      try{
        MiMacStudyApp.isLogin = savedInstanceState.getBoolean("isLogin", false);
        getIntent().putExtra("pos", savedInstanceState.getInt("pos", 0));
      } catch (Exception ex) {
      }
    }

    qnaCheck = null;
    app = (MiMacStudyApp)getApplication();

    // Used by updateCrclmList to read progress of downloaded lectures.
    fileInfoManager = ContentDb.getInstance(MiMacStudyApp.context);

    // initViews only creates views, listeners and the fragment transaction and reads none of the
    // intent fields, so running it before readIntentExtras is fine.
    initViews();

    launchIntent = getIntent();
    readIntentExtras(launchIntent);

    // Before API 30 there is no WindowInsetsController, so the bars are hidden again by setting
    // the legacy flags each time the system reports that the fullscreen flag was cleared.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
      getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
          if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // Logs the combined value of the four flags applied just below.
            Logger.v("ID-SYSTEM option:" + (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));

            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
          }
        }
      });
    }

  }

  @Override
  protected void onResume() {
    Logger.v("ID-0705 Act onResume");
    super.onResume();
    // Hiding runs on every resume because the system can show the navigation bar again while the
    // activity is in the background. The API 30 and later path goes through hideSystemUi.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      hideSystemUi();
    } else {
      getWindow().getDecorView().setSystemUiVisibility(
              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    Logger.v("ID-0705 Act onStop");

  }
  @Override
  protected void onDestroy() {
    super.onDestroy();
    Logger.v("ID-0705 Act onDestroy");
  }

  @Override
  public boolean dispatchKeyEvent (KeyEvent e) {
    Logger.v("ID-DEBUG dispatchKeyEvent:" + qnaTitleEt.hasFocus() + ", " + qnaContentEt.hasFocus() + ", " + webView.hasFocus());
    // Keys reach the player only when neither Q&A field nor the web view has focus, so typing a
    // question does not also control playback. The event goes on to super in every case.
    if (!qnaTitleEt.hasFocus() && !qnaContentEt.hasFocus() && !webView.hasFocus()) {
      player.dispatchKeyEvent(e);
    }
    return super.dispatchKeyEvent(e);
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    DisplayMetrics metrics = getResources().getDisplayMetrics();

    Logger.v("ID-1227 Activity onConfigurationChanged:" + newConfig.orientation + ", " + "width:" + metrics.widthPixels + ", height:" + metrics.heightPixels);
    // Only portrait and landscape change the layout, and the current fullScreenMode is kept. Other
    // orientation values leave the layout alone.
    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      applyOrientationLayout(newConfig, fullScreenMode);
    }
    // The 300 ms delay gives the new layout time to apply before the player moves its bookmark
    // popup to match the new configuration.
    allArea.postDelayed(new Runnable() {
      @Override
      public void run() {
        player.configurationChangedBookmarkPopup(newConfig);
      }
    }, 300);
  }

  @Override
  public void onScreenChanged(int screenType) {
    Logger.v("ID-0608 onScreenChanged:" + screenType);
    // The scaling codes map to the screen radios in reverse order: 1 selects index 2, 2 selects
    // index 1 and 3 selects index 0. Any other code changes nothing.
    if (screenType == 1) {
      ((CheckableRadioFrameLayoutNoAct)screenRadios.get(2)).setChecked(true, false);
    } else if (screenType == 2) {
      ((CheckableRadioFrameLayoutNoAct)screenRadios.get(1)).setChecked(true, false);
    } else if (screenType == 3) {
      ((CheckableRadioFrameLayoutNoAct)screenRadios.get(0)).setChecked(true, false);
    }
  }

  @Override
  public void onRateChanged(double rate) {
    Logger.v("ID-0608 onRateChanged:" + rate);
    int i = 0;
    for (double presetRate : AppConstants.PRESET_RATE) {
      // Both values are formatted to one decimal so small float differences still match. With the
      // seven presets rateListener uses, an unmatched rate leaves i at 7, which selects the last
      // radio, the user-defined rate.
      if (String.format("%.1f", presetRate).equals(String.format("%.1f", rate))) {
        break;
      }
      i++;
    }
    ((CheckableRadioFrameLayoutNoAct)rateRadios.get(i)).setChecked(true, false);
  }

  @Override
  public void onSkipChanged(int seconds) {
    Logger.v("ID-0608 onSkipChanged:" + seconds);
    int i = 0;
    // Same scan as for rates but with exact integer equality. With six presets, an unknown skip
    // length ends at index 6, the user-defined skip radio.
    for (int skip : AppConstants.PRESET_SKIP) {
      if (skip == seconds) {
        break;
      }
      i++;
    }
    ((CheckableRadioFrameLayoutNoAct)skipRadios.get(i)).setChecked(true, false);
  }

  @Override
  public void onAudioChanged(double delay) {
    Logger.v("ID-0608 onAudioChanged:" + delay);
    // Any non-zero delay, positive or negative, marks the audio-delay item as active. Exactly zero
    // clears it.
    if (delay != 0) {
      audioDelayLayout.setChecked(true, false);
    } else {
      audioDelayLayout.setChecked(false, false);
    }
  }

  /**
   * The codec value is used directly as a list index: 0 selects the hardware radio and 1 the
   * software radio. Any other value would be outside the two-entry list.
   */
  @Override
  public void onDecoderChanged(int codec) {
    ((CheckableRadioFrameLayoutNoAct)decoderRadios.get(codec)).setChecked(true, false);
  }

  @Override
  public void onRotateChanged(int orientation) {
    // Only value 2 selects vertical. Every other value, including 0, falls back to the horizontal
    // radio.
    if (orientation == 2) {
      ((CheckableRadioFrameLayoutNoAct)rotateRadios.get(1)).setChecked(true, false);
    } else {
      ((CheckableRadioFrameLayoutNoAct)rotateRadios.get(0)).setChecked(true, false);
    }
  }

  /**
   * The side panels call this with false so the video shrinks to share the screen. The bookmark
   * popup is moved 300 ms later, after the layout has been applied.
   */
  public void onResize(boolean isFullScreenMode) {
    Logger.v("ID-0803 onResize:" + isFullScreenMode);
    applyOrientationLayout(getResources().getConfiguration(), isFullScreenMode);
    allArea.postDelayed(new Runnable() {
      @Override
      public void run() {
        player.resizeBookmarkPopup();
      }
    }, 300);
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    // Saves the login flag and the intent's "pos" extra, which onCreate restores. Every exception
    // is swallowed, including one thrown by super, so saving state never crashes the activity.
    try {
      Logger.v("ID-0201 onSaveInstanceState " + MiMacStudyApp.isLogin);
      outState.putBoolean("isLogin", MiMacStudyApp.isLogin);
      try {
        int pos = getActivityIntent().getIntExtra("pos", 0);
        Logger.v("ID-0201 onSaveInstanceState:" + pos);
        outState.putInt("pos", pos);
      } catch(Exception ex) {}
      super.onSaveInstanceState(outState);
    } catch (Exception ignored){}
  }

  /**
   * Copies the current settings into every radio group with fromUser false, so the group listeners
   * only uncheck siblings and do not call back into the player. Values come from AppConfig, the
   * player, SeekSettings and OrientationHelper. The audio item is only ever checked here and never
   * unchecked.
   */
  private void syncSettingsUi() {
    ((CheckableRadioFrameLayoutNoAct) decoderRadios.get(AppConfig.getInstance().getDecorderType())).setChecked(true, false);

    int index = 0;
    for (double presetRate : AppConstants.PRESET_RATE) {
      // Same one-decimal matching as onRateChanged. A rate outside the presets lands on the
      // user-defined radio.
      if (String.format("%.1f", presetRate).equals(String.format("%.1f", player.getPlaybackRate()))) {
        break;
      }
      index++;
    }
    ((CheckableRadioFrameLayoutNoAct)rateRadios.get(index)).setChecked(true, false);

    index = 0;
    for (int skip : AppConstants.PRESET_SKIP) {
      // The stored fast-forward length is matched against the presets, and a value outside them
      // lands on the last (user) radio.
      if (skip == SeekSettings.getFastFoward(MiMacStudyApp.context)) {
        break;
      }
      index++;
    }

    ((CheckableRadioFrameLayoutNoAct)skipRadios.get(index)).setChecked(true, false);

    if (AppConfig.getInstance().isIntro()) {
      ((CheckableRadioFrameLayoutNoAct)introRadios.get(0)).setChecked(true, false);
    } else {
      ((CheckableRadioFrameLayoutNoAct)introRadios.get(1)).setChecked(true, false);
    }

    if (player.getVideoView().getAudioDelayTime() != 0) {
      audioDelayLayout.setChecked(true, false);
    }

    if (OrientationHelper.getRotation(MiMacStudyApp.context) == 2) {
      ((CheckableRadioFrameLayoutNoAct)rotateRadios.get(1)).setChecked(true, false);
    } else {
      ((CheckableRadioFrameLayoutNoAct)rotateRadios.get(0)).setChecked(true, false);
    }

    // The scaling mode uses the same reversed mapping as onScreenChanged.
    int screenType = player.getVideoView().getScalingMode();

    if (screenType == 1) {
      ((CheckableRadioFrameLayoutNoAct)screenRadios.get(2)).setChecked(true, false);
    } else if (screenType == 2) {
      ((CheckableRadioFrameLayoutNoAct)screenRadios.get(1)).setChecked(true, false);
    } else if (screenType == 3) {
      ((CheckableRadioFrameLayoutNoAct)screenRadios.get(0)).setChecked(true, false);
    }
  }


  /**
   * The pattern shared by all group listeners: a user check is applied to the player, and any
   * check, user or programmatic, unchecks the rest of the group through setChecked. Unchecks are
   * ignored, which keeps the recursive setChecked(false) calls from doing anything.
   */
  private CheckableRadioFrameLayoutNoAct.OnCheckedChangeListener decoderListener =
          new CheckableRadioFrameLayoutNoAct.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableRadioFrameLayoutNoAct view, boolean isChecked, boolean fromUser) {
              if (isChecked) {
                if (fromUser) {
                  int id = view.getId();
                  if (id == R.id.decoderHw) {
                    player.setDecoder(0);
                  } else if (id == R.id.decoderSw) {
                    player.setDecoder(1);
                  }
                }
                setChecked(view, decoderRadios);
              }
            }
          };

  /**
   * The user-defined skip radio has no branch here. Its own click listener in initControls opens
   * the skip dialog instead.
   */
  private CheckableRadioFrameLayoutNoAct.OnCheckedChangeListener skipListener =
          new CheckableRadioFrameLayoutNoAct.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableRadioFrameLayoutNoAct view, boolean isChecked, boolean fromUser) {
              if (isChecked) {
                if (fromUser) {
                  int id = view.getId();
                  if (id == R.id.skip005) {
                    player.skipPreset(AppConstants.PRESET_SKIP.get(0));
                  } else if (id == R.id.skip010) {
                    player.skipPreset(AppConstants.PRESET_SKIP.get(1));
                  } else if (id == R.id.skip015) {
                    player.skipPreset(AppConstants.PRESET_SKIP.get(2));
                  } else if (id == R.id.skip030) {
                    player.skipPreset(AppConstants.PRESET_SKIP.get(3));
                  } else if (id == R.id.skip060) {
                    player.skipPreset(AppConstants.PRESET_SKIP.get(4));
                  } else if (id == R.id.skip180) {
                    player.skipPreset(AppConstants.PRESET_SKIP.get(5));
                  }
                }
                setChecked(view, skipRadios);
              }
            }
          };

  /**
   * Only persists the choice. launchWebStream reads it when deciding whether to start the intro
   * player.
   */
  private CheckableRadioFrameLayoutNoAct.OnCheckedChangeListener introListener =
          new CheckableRadioFrameLayoutNoAct.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableRadioFrameLayoutNoAct view, boolean isChecked, boolean fromUser) {
              if (isChecked) {
                if (fromUser) {
                  int id = view.getId();
                  if (id == R.id.introOn) {
                    AppConfig.getInstance().setIntro(true);
                  } else if (id == R.id.introOff) {
                    AppConfig.getInstance().setIntro(false);
                  }
                }
                setChecked(view, introRadios);
              }
            }
          };

  /**
   * The horizontal radio sends rotate value 1 and the vertical radio value 2, the same values
   * onRotateChanged maps back.
   */
  private CheckableRadioFrameLayoutNoAct.OnCheckedChangeListener rotateListener =
          new CheckableRadioFrameLayoutNoAct.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableRadioFrameLayoutNoAct view, boolean isChecked, boolean fromUser) {
              if (isChecked) {
                if (fromUser) {
                  int id = view.getId();
                  if (id == R.id.rotateHorizontal) {
                    player.setRotate(1);
                  } else if (id == R.id.rotateVertical) {
                    player.setRotate(2);
                  }
                }
                setChecked(view, rotateRadios);
              }
            }
          };
  /**
   * Sends the reversed scaling codes: screenAll sends 3, screenScreen 2 and screenProportion 1.
   */
  private CheckableRadioFrameLayoutNoAct.OnCheckedChangeListener screenListener =
          new CheckableRadioFrameLayoutNoAct.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableRadioFrameLayoutNoAct view, boolean isChecked, boolean fromUser) {
              Logger.v("ID-0608 mScreenChangedListener:" + isChecked + "," + fromUser + "," + view);
              if (isChecked) {
                if (fromUser) {
                  int id = view.getId();
                  if (id == R.id.screenAll) {
                    player.setScreen(3);
                  } else if (id == R.id.screenScreen) {
                    player.setScreen(2);
                  } else if (id == R.id.screenProportion) {
                    player.setScreen(1);
                  }
                }
                setChecked(view, screenRadios);
              }
            }
          };

  /**
   * Preset radios send the PRESET_RATE entry at their position. The last, user-defined radio has
   * no branch and relies on its click listener instead.
   */
  private CheckableRadioFrameLayoutNoAct.OnCheckedChangeListener rateListener =
          new CheckableRadioFrameLayoutNoAct.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CheckableRadioFrameLayoutNoAct view, boolean isChecked, boolean fromUser) {
              if (isChecked) {
                if (fromUser) {
                  int id = view.getId();
                  if (id == R.id.rateX06) {
                    player.ratePreset(AppConstants.PRESET_RATE.get(0));
                  } else if (id == R.id.rateX10) {
                    player.ratePreset(AppConstants.PRESET_RATE.get(1));
                  } else if (id == R.id.rateX12) {
                    player.ratePreset(AppConstants.PRESET_RATE.get(2));
                  } else if (id == R.id.rateX14) {
                    player.ratePreset(AppConstants.PRESET_RATE.get(3));
                  } else if (id == R.id.rateX16) {
                    player.ratePreset(AppConstants.PRESET_RATE.get(4));
                  } else if (id == R.id.rateX18) {
                    player.ratePreset(AppConstants.PRESET_RATE.get(5));
                  } else if (id == R.id.rateX20) {
                    player.ratePreset(AppConstants.PRESET_RATE.get(6));
                  }
                }
                setChecked(view, rateRadios);
              }
            }
          };

  // Handles the result of the continue / end-of-lecture dialogs
  private ZoneDialogListener dialogListener = new ZoneDialogListener() {
    @Override
    public void onDialog(int requestType, int code, int result) {
      // Request type 5 is the continue prompt. Result -1 starts from zero, result 1 resumes at the
      // saved position, and result 0 closes the player unless code is 1. Code 0 selects the
      // streaming launch and any other code the local-file launch.
      if (requestType == 5) {
        Logger.v("ID-LOG code:" + code + ", result:" + result);
        if (result == -1) {
          if (code == 0) {
            launchWebStream("0");
          } else {
            startPlayback("0");
          }
        } else if (result == 0) {
          if (code != 1) {
            player.forceClose();
          }
        } else if (result == 1) {
          if (code == 0) {
            launchWebStream(selectedPlayData.playcurtime);
          } else {
            startPlayback(selectedPlayData.playcurtime);
          }
        }
      } else if (requestType == 3 || requestType == 51) {
        endReached = false;
        if (result == -1) {
          player.ReStart();
        } else if (result == 0) {
          player.forceClose();
        } else if (result == 1) {
          lectureIndex = crclmIndex + 1;
          playWithLoginCheck(false);
        }
      } else {
        // Any other request type closes the player only when the result is 1.
        if (result == 1) {
          player.forceClose();
        }
      }
    }
  };

  /**
   * Unchecks every radio in the group except the given view, which keeps its current state. View
   * equality is identity here, so the view passed in must be the group's own instance.
   */
  public void setChecked(View view, List<CheckableRadioFrameLayoutNoAct> radios) {
    for (CheckableRadioFrameLayoutNoAct otherView : radios) {
      if (!view.equals(otherView)) {
        otherView.setChecked(false);
      }
    }
  }



  private void initViews() {
      // commitAllowingStateLoss avoids an exception if the state was already saved. The
      // transaction runs asynchronously, so the fragment's view is not available the moment this
      // returns.
      player = new PlayerFragment();
    getSupportFragmentManager().beginTransaction().replace(R.id.video_container, player).commitAllowingStateLoss();

    allArea = findViewById(R.id.all_area);
    videoArea = findViewById(R.id.video_area);
    subArea = findViewById(R.id.sub_area);
    subViewFlipper = findViewById(R.id.subViewFlipper);

    // Each close button clears the player's matching panel toggle instead of changing the flipper
    // directly.
    findViewById(R.id.closeBtnQna).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        player.setQnaCbox(false);
      }
    });
    findViewById(R.id.closeBtnSetting).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        player.setSettingCbox(false);
      }
    });
    findViewById(R.id.closeBtnCrclm).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        player.setCrclmCbox(false);
      }
    });
    findViewById(R.id.closeBtnIndex).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        player.setIndexCbox(false);
      }
    });

    // initQnaViews must run here, since it assigns webView and the Q&A fields that
    // dispatchKeyEvent reads on every key.
    initQnaViews();
    initCrclmList();
    initIndexList();
    initControls();
  }



  public void showCrclmList() {
    // Shrinks the video so the list shares the screen. A new adapter is built over crclmList on
    // every call and scrolled to the playing lecture.
    onResize(false);
    subViewFlipper.setDisplayedChild(1);
    crclmAdapter = new CrclmListAdapter(crclmList);
    crclmRecyclerView.setAdapter(crclmAdapter);
    crclmRecyclerView.scrollToPosition(crclmIndex);
  }

  public void showIndex() {
    onResize(false);
    subViewFlipper.setDisplayedChild(2);
    // The index comes from the session PlayData. The adapter is created once and refreshed after
    // that. A missing or empty list shows the empty label instead.
    if (sessionPlayData != null && sessionPlayData.indexlist != null && sessionPlayData.indexlist.size() > 0) {
      findViewById(R.id.empty_tv).setVisibility(View.GONE);
      if (indexAdapter == null) {
        indexAdapter = new IndexListAdapter(sessionPlayData.indexlist);
        indexRecyclerView.setAdapter(indexAdapter);
      } else {
        indexAdapter.updateData(sessionPlayData.indexlist);
      }
    } else {
      findViewById(R.id.empty_tv).setVisibility(View.VISIBLE);
    }
  }

  public void showSetting() {
    onResize(false);
    subViewFlipper.setDisplayedChild(3);
    // The radios are synchronised on every open, so changes made in the player's own dialogs
    // appear here too.
    syncSettingsUi();
  }

  public void showQnA() {
    // Requires qnaCheck to be set, which checkQnaAccess does before calling this. Access needs
    // both ok and accessAble. The page fills the current play position and loads the Q&A URL,
    // formatted with the session's relm and tcd.
    if (qnaCheck.ok && qnaCheck.accessAble) {
      onResize(false);
      try {
        playPosiTv.setText(FileUtils.timeToString(player.getCurrentTime()));
      } catch (Exception ex) {}
      subViewFlipper.setDisplayedChild(0);
      webView.loadUrl(String.format(AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_QNA_WITH_PARAMS, new Object[] {sessionPlayData.qna_relm, sessionPlayData.qna_tcd}));
    } else {
      try {
        player.setQnaCbox(false);
      } catch (Exception ex) {}
      // The server's denial message is shown when it has one. Otherwise a fixed "no permission"
      // text marked [4] is shown, so the cause can be told apart from the [1] to [5] cases in
      // checkQnaAccess.
      String deniedMsg = qnaCheck.deniedMsg;
      Toast.makeText(this, TextUtils.isEmpty(deniedMsg) ? "[4]접근할 수 있는 권한이 없습니다." : deniedMsg, Toast.LENGTH_LONG).show();
    }
  }

  private void initCrclmList() {
    crclmRecyclerView = findViewById(R.id.crclmRecyclerView);
    crclmRecyclerView.setHasFixedSize(true);
    crclmRecyclerView.setLayoutManager(new LinearLayoutManager(this));
  }

  private void initIndexList() {
    indexRecyclerView = findViewById(R.id.indexRecyclerView);
    indexRecyclerView.setHasFixedSize(true);
    indexRecyclerView.setLayoutManager(new LinearLayoutManager(this));
  }

  private void initControls() {
    // Each loop looks views up in static-list order and appends them, which fixes the index each
    // radio has in its group list. The groups must be filled before syncSettingsUi or any player
    // callback indexes into them.
    for (int id : decoderList) {
      CheckableRadioFrameLayoutNoAct view = (CheckableRadioFrameLayoutNoAct) findViewById(id);
      decoderRadios.add(view);
      view.setOnCheckedChangeListener(decoderListener);
    }

    for (int id : rateList) {
      CheckableRadioFrameLayoutNoAct view = (CheckableRadioFrameLayoutNoAct) findViewById(id);
      rateRadios.add(view);
      view.setOnCheckedChangeListener(rateListener);
    }
    ((CheckableRadioFrameLayoutNoAct)rateRadios.get(rateRadios.size()-1)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        player.showRateDialog(true);
        setChecked(v, rateRadios);
      }
    });

    rateAlwaysLayout = (CheckableFrameLayout) findViewById(R.id.rateAlways);
    // The choice is persisted first, so setRateAlways in the player can read it from AppConfig.
    rateAlwaysLayout.setOnCheckedChangeListener(new CheckableFrameLayout.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CheckableFrameLayout view, boolean isChecked) {
        AppConfig.getInstance().setRateAlways(isChecked);
        player.setRateAlways();
      }
    });

    rateAlwaysLayout.setChecked(AppConfig.getInstance().isRateAlways());
    for (int id : skipList) {
      CheckableRadioFrameLayoutNoAct view = (CheckableRadioFrameLayoutNoAct) findViewById(id);
      skipRadios.add(view);
      view.setOnCheckedChangeListener(skipListener);
    }
    ((CheckableRadioFrameLayoutNoAct)skipRadios.get(skipRadios.size()-1)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        player.showSkipDialog(true);
        setChecked(v, skipRadios);
      }
    });

    for (int id : introList) {
      CheckableRadioFrameLayoutNoAct view = (CheckableRadioFrameLayoutNoAct) findViewById(id);
      introRadios.add(view);
      view.setOnCheckedChangeListener(introListener);
    }

    audioDelayLayout = (CheckableRadioFrameLayoutNoAct) findViewById(R.id.audioDelay);
    // Only opens the player's audio dialog. The checked look follows later through onAudioChanged.
    audioDelayLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        player.showAudioDialog(true);
      }
    });

    for (int id : rotateList) {
      CheckableRadioFrameLayoutNoAct view = (CheckableRadioFrameLayoutNoAct) findViewById(id);
      rotateRadios.add(view);
      view.setOnCheckedChangeListener(rotateListener);
    }

    for (int id : screenList) {
      CheckableRadioFrameLayoutNoAct view = (CheckableRadioFrameLayoutNoAct) findViewById(id);
      screenRadios.add(view);
      view.setOnCheckedChangeListener(screenListener);
    }

    findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        player.openHelp();
      }
    });
  }

  public void updateCrclmList() {
    try {
      // Refreshes each curriculum row's progress text. Streaming sessions ask the server and
      // downloaded sessions read ContentDb. Any exception, from either branch, is swallowed and
      // the list keeps its old values.
      if (isPlayerStreaming()) {
        app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).myCrclmList("", "", sessionPlayData.qna_authNo, "2").enqueue(new Callback<ResCrclmList>() {
          @Override
          public void onFailure(Call<ResCrclmList> call, Throwable t) {}

          @Override
          public void onResponse(Call<ResCrclmList> call, Response<ResCrclmList> response) {
            try {
              if (response != null && response.isSuccessful()) {
                ResCrclmList result = response.body();
                if (result.ok && result.crclmList != null) {
                  int i = 0;

                  // Items are matched by position: item i takes the progress of server item i only
                  // if their curriculum numbers match, ignoring case. If the server list is
                  // shorter, the loop throws when it runs out of server items, and the adapter is
                  // not refreshed.
                  for (CrclmItem item : crclmList) {
                    if (item.crclmNo.equalsIgnoreCase(result.crclmList.get(i).crclmNo)) {
                      item.pLctrTime = result.crclmList.get(i).pLctrTime;
                    }
                    i++;
                  }

                  crclmAdapter.updateData(crclmList);

                }
              }
            } catch (Exception ex) {

            }
          }
        });
      } else {
        // The course key joins pid and authNo with an underscore. For example pid "P1" and authNo
        // "7" give "P1_7".
        String courseId = String.format("%s_%s", new Object[] {sessionPlayData.qna_pid, sessionPlayData.qna_authNo});
        Logger.v("ID-0318 courseId:" + courseId);
        ArrayList<ContentFileInfo> lectureList = fileInfoManager.getAllFileInfoDetail("59", courseId);
        Logger.v("ID-0318 lectureList:" + lectureList.size());
        int i = 0;
        // Same positional match as the streaming branch, using each file's lectureID and its
        // numeric progressRate as the progress text.
        for (CrclmItem item : crclmList) {
          if (item.crclmNo.equalsIgnoreCase((lectureList.get(i).lectureID))) {
            item.pLctrTime = String.valueOf(lectureList.get(i).progressRate);
          }
          i++;
        }

        crclmAdapter.updateData(crclmList);

      }
    } catch (Exception ex) {}
  }

  public void dialogEndReached() {
    try {
      if (!endReached) {
        int nextFileType = 3;
        // A "next lecture" choice (type 51) is offered only when an item exists after crclmIndex
        // and that item has a file for the session's quality: the H flag for "H" and the regular
        // flag otherwise. For example, size 5 and index 3 checks item 4, while index 4 gives 4 > 4
        // false and type 3.
        if (crclmList != null && crclmList.size() - 1 > crclmIndex) {
          try {
            if ("H".equalsIgnoreCase(sessionPlayData.qna_video_quality)) {
              if (crclmList.get(crclmIndex + 1).existDownHUrl == 1) {
                nextFileType = 51;
              }
            } else {
              if (crclmList.get(crclmIndex + 1).existDownUrl == 1) {
                nextFileType = 51;
              }
            }
          } catch (Exception ex) {

          }
        }

        // endReached is set only after the dialog is built, so an exception while building leaves
        // the guard open for the next call.
        showEndDialog(nextFileType);
        endReached = true;
      }
    } catch(Exception ignored) {}
  }

  private void showEndDialog(int requestType) {
    // The dialog is not cancelable, so the user must replay, close, or (for type 51) move on.
    // Every button clears endReached first.
    AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(R.string.dialog_message_end_reached)
            .setNegativeButton(R.string.replay_first, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                endReached = false;
                player.ReStart();
                dialog.dismiss();
              }
            }).setNeutralButton(R.string.replay_close, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                endReached = false;
                player.forceClose();
              }
            }).setCancelable(false);

    if (requestType == 51) {
      // Plays the item after the current one through the login-checked path, with defaultPlay
      // false, so a later continue prompt's neutral button closes the player.
      builder.setPositiveButton("다음 강의 재생", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          endReached = false;
          lectureIndex = crclmIndex + 1;
          playWithLoginCheck(false);

          dialog.dismiss();

        }
      });
    }
    builder.create().show();
  }

  /**
   * Asks whether to resume at seekTime, the formatted position shown to the user. Mode 0
   * relaunches as a stream and mode 1 as a local file. When defaultPlay is true (a row picked by
   * the user), the neutral button only dismisses and current playback goes on. Otherwise it closes
   * the player.
   */
  private void showContinueDialog(final String seekTime, final int mode, final boolean defaultPlay) {
    try {
      AlertDialog.Builder builder = new AlertDialog.Builder(this)
              .setMessage(String.format(getResources().getString(R.string.dialog_message_continue_yes_no), new Object[]{seekTime}))
              .setPositiveButton(R.string.play_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        if (mode == 0) {
                          launchWebStream(selectedPlayData.playcurtime);
                        } else {
                          startPlayback(selectedPlayData.playcurtime);
                        }
                        dialog.dismiss();
                }
              }).setNegativeButton(R.string.play_first, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  if (mode == 0) {
                    launchWebStream("0");
                  } else {
                    startPlayback("0");
                  }
                  dialog.dismiss();
                }
              }).setCancelable(false);
      if (defaultPlay) {
        builder.setNeutralButton(R.string.replay_cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
      } else {
        builder.setNeutralButton(R.string.replay_close, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            player.forceClose();
          }
        });
      }
      final AlertDialog dialog = builder.create();
      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
          // Colors are set in onShow because AlertDialog.getButton returns null until the dialog
          // has been shown.
          dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.popup_continue_txt));
          dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.player_ok_txt));
          dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.player_cancel_txt));
        }
      });
      dialog.show();

    } catch (Exception ex) {}
  }

  public void checkAndNextPlay(final boolean defaultPlay) {
    // Before streaming another lecture, the server is asked whether this login is still current. A
    // "change" result shows a login dialog and ends the activity. Any other response, a failed
    // HTTP call or a network failure goes on to requestStreaming for lectureIndex.
    String loginId = AppConfig.getInstance().getLoginId();
    String loginUniqueId = AppConfig.getInstance().getLoginUniqueId();
    app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL)
            .loginStatus("doubleloginchk", loginId, loginUniqueId).enqueue(new Callback<ResLoginStatus>() {
      @Override
      public void onFailure(Call<ResLoginStatus> call, Throwable t) {
                  requestStreaming(crclmList.get(lectureIndex).mid, lectureIndex, null, defaultPlay);
      }

      @Override
      public void onResponse(Call<ResLoginStatus> call, Response<ResLoginStatus> response) {
        if (response != null && response.isSuccessful() && "change".equalsIgnoreCase(response.body().result)) {
          String message = SmartPlayerFragmentActivity.this.getString(R.string.do_login_msg);
          final AlertDialog dialog = new AlertDialog.Builder(SmartPlayerFragmentActivity.this).setCancelable(false).create();
          final LayoutInflater inflater = (LayoutInflater) MiMacStudyApp.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View alertLayout = inflater.inflate(R.layout.alert_one_button, (ViewGroup) SmartPlayerFragmentActivity.this.findViewById(R.id.alert_layout));
          TextView txt_msg = (TextView) alertLayout.findViewById(R.id.alert_message);
          txt_msg.setText(message);
          TextView ok = (TextView) alertLayout.findViewById(R.id.ok);
          ok.setText("확인");
          ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              dialog.dismiss();
              // Login is handed to the main screen when it exists as MainActivity. If it does not,
              // the cast or call throws and a LoginActivity is started with auto-login off. The
              // activity finishes in both cases.
              try {
                ((MainActivity) MainActivity.mContext).doLogin();
              } catch (Exception ex) {
                Intent intent = new Intent(SmartPlayerFragmentActivity.this, LoginActivity.class);
                intent.putExtra("need_auto_login", false);
                startActivity(intent);
              }
              finish();
            }
          });

          dialog.setView(alertLayout);
          dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
          dialog.show();
          DisplayMetrics metrics = SmartPlayerFragmentActivity.this.getResources().getDisplayMetrics();
          // The size is set after show() so it applies to the shown window. The dialog takes 70%
          // of the screen width, for example 756 px on a 1080 px wide screen.
          int dialogWidth = (int) (metrics.widthPixels * 0.7);
          dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
          requestStreaming(crclmList.get(lectureIndex).mid, lectureIndex, null, defaultPlay);
        }
      }
    });

  }

  private void playWithLoginCheck(final boolean defaultPlay) {
    // The current session's mode decides the path for the next lecture, so streaming stays
    // streaming and downloaded stays local.
    if (isPlayerStreaming()) {
      checkAndNextPlay(defaultPlay);
    } else {
      startLecturePlayback(defaultPlay);
    }
  }

  private ContentInfo getMovieInfo(String mrl) {
    // Returns null only when the DRM system has no info for the path. The not-yet-valid and
    // expired header errors are only logged, and the info is still returned.
    ContentInfo info = app.getSystemMgr().contentInfo(mrl);

    if (info == null) {
      Logger.v("ID-TIME play_info == null");
      return null;
    }
    if (info.getErrCode() == ErrorCode.CDDR_DL_CONTENT_HEADER_TIME_NOT_START
            || info.getErrCode() == ErrorCode.CDDR_DL_CONTENT_HEADER_TIME_EXPIRED) {
      Logger.v("ID-TIME play_info.getErrCode():" + info.getErrCode());
    }

    return info;
  }

  private void startLecturePlayback(final boolean defaultPlay) {
    // Looks up the stored download record for the target row's fileId. Three checks, each with a
    // toast, stop here: the file must exist, its content info must be readable, and isExpired must
    // be false for its download and last-study dates.
    ContentFileInfo downInfo = ContentDb.getInstance(MiMacStudyApp.context).getFileInfoDetail(crclmList.get(lectureIndex).fileId);
    Logger.i("makeDownloadInfo : [" + downInfo.filePath + "]");

    if (!app.getSystemMgr().isFileExists(downInfo.filePath)) {
      Logger.d("[ File not Exists ]");
      Toast.makeText(MiMacStudyApp.context, "콘텐츠 파일이 존재하지 않습니다.", Toast.LENGTH_LONG).show();
      return;
    }
    if (getMovieInfo(downInfo.filePath) == null) {
      Toast.makeText(MiMacStudyApp.context, "콘텐츠 정보를 확인할 수 없습니다.", Toast.LENGTH_LONG).show();
      return;
    }
    if (MiMacStudyApp.isExpired(downInfo.downloadedDate, downInfo.recentStudyDate)) {
      Toast.makeText(MiMacStudyApp.context, "사용이 제한된 콘텐츠입니다.", Toast.LENGTH_LONG).show();
      return;
    }

    selectedPlayData = new PlayData();

    selectedPlayData.siteid = downInfo.siteID;
    selectedPlayData.userid = downInfo.userID;
    selectedPlayData.mrl = downInfo.filePath;
    selectedPlayData.playtitle = downInfo.lectureName;
    selectedPlayData.fileID = Integer.toString(downInfo.fileID);
    selectedPlayData.lmsurl = downInfo.lmsURL;
    selectedPlayData.lmstime = downInfo.lmsTime;
    selectedPlayData.playcurtime = downInfo.playCurTime;
    selectedPlayData.extinfo = downInfo.extInfo;
    selectedPlayData.tcd = downInfo.tcd;
    selectedPlayData.drmurl = downInfo.drmURL;
    selectedPlayData.drmtime = downInfo.drmTime;
    selectedPlayData.bookmarklist = downInfo.arrayListBookmark;
    selectedPlayData.relmName = downInfo.relmName;
    selectedPlayData.tname = downInfo.teacherName;
    selectedPlayData.appProdName = downInfo.courseName;

    try {
      // extinfo is colon-separated: 0 authNo, 1 pid, 2 crclmNo, 3 quality, 4 mid, 5 ordNo. With
      // fewer than six fields the ordNo read throws after pid and crclmNo are set, leaving ordNo,
      // mid, quality and authNo unset. qna_tcd is the part of tcd before the first underscore.
      String extInfo [] = selectedPlayData.extinfo.split(":");
      selectedPlayData.qna_relm = downInfo.relm;
      selectedPlayData.qna_tcd = selectedPlayData.tcd.split("_")[0];
      selectedPlayData.qna_pid = extInfo[1];
      selectedPlayData.qna_crclmNo = extInfo[2];
      selectedPlayData.qna_ordNo = extInfo[5];
      selectedPlayData.qna_mid = extInfo[4];
      selectedPlayData.qna_video_quality = extInfo[3];
      selectedPlayData.qna_authNo = extInfo[0];
    } catch (Exception ex) {
      Logger.e("ID-QNA ERROR " + ex.toString());
    }

    selectedPlayData.indexlist = new ArrayList<PlayData.IndexItem>();
    // Copies the stored index entries into PlayData's own index type, which the index panel of the
    // relaunched activity shows.
    for (IndexItem item : downInfo.arrayListIndex) {
      selectedPlayData.indexlist.add(new PlayData.IndexItem(item.title, item.startTime, item.endTime));
    }

    // A continue prompt appears only for a non-blank saved position other than "0" while continue
    // mode is 0. The saved value is in seconds, so "90" becomes 90000 ms for the text. A value
    // that does not parse shows as 0 but still resumes from the raw string.
    if (StringUtils.isNotBlank(selectedPlayData.playcurtime) && !StringUtils.equals(selectedPlayData.playcurtime, "0") && AppConfig.getInstance().getContinueMode() == 0) {
      long millis = 0;
      try { millis = Long.parseLong(selectedPlayData.playcurtime); } catch (NumberFormatException nfe) {}
      showContinueDialog(AppUtils.millisToString(millis * 1000), 1, defaultPlay);
    } else {
      startPlayback("0");
    }
  }




  private void requestStreaming(String mid, int index, String position, final boolean defaultPlay) {
    // The request parameter joins seven fields with semicolons: "S", then quality, authNo, pid,
    // the target mid, the login id and ordNo. All of them except mid come from the current
    // session.
    String param = String.format("%s;%s;%s;%s;%s;%s;%s", new Object[]{"S", sessionPlayData.qna_video_quality, sessionPlayData.qna_authNo, sessionPlayData.qna_pid, mid, AppConfig.getInstance().getLoginId(), sessionPlayData.qna_ordNo});
    app.getPlayerNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).streaming(AppConfig.getInstance().getUrlProtocol() + AppConstants.INFO_URL, param).enqueue(new Callback<PlayData>() {
      @Override
      public void onFailure(Call<PlayData> call, Throwable t) {
        Log.v("ID-SERVER onFailure:", t.toString());
        Toast.makeText(MiMacStudyApp.context, t.getMessage(), Toast.LENGTH_LONG).show();
      }

      @Override
      public void onResponse(Call<PlayData> call, Response<PlayData> response) {

        if (response != null && response.isSuccessful()) {
          // The server's PlayData replaces selectedPlayData entirely. Afterwards the display
          // fields and qna_relm are overwritten with the session's values.
          selectedPlayData = response.body();

          selectedPlayData.relmName = sessionPlayData.relmName;
          selectedPlayData.tname = sessionPlayData.tname;
          selectedPlayData.appProdName = sessionPlayData.appProdName;

          try {
            // Uses the same extinfo field layout and partial-failure behaviour as
            // startLecturePlayback.
            String extInfo [] = selectedPlayData.extinfo.split(":");
            selectedPlayData.qna_relm = sessionPlayData.qna_relm;
            selectedPlayData.qna_tcd = selectedPlayData.tcd.split("_")[0];
            selectedPlayData.qna_pid = extInfo[1];
            selectedPlayData.qna_crclmNo = extInfo[2];
            selectedPlayData.qna_ordNo = extInfo[5];
            selectedPlayData.qna_mid = extInfo[4];
            selectedPlayData.qna_video_quality = extInfo[3];
            selectedPlayData.qna_authNo = extInfo[0];
          } catch (Exception ex) {
            Logger.e("ID-QNA ERROR " + ex.toString());
          }

          Logger.v("ID-CONTINUE mPlayData.playcurtime:" + selectedPlayData.playcurtime);

          // Same resume rule as the local path, except that mode 0 is passed so either choice
          // relaunches as a stream.
          if (StringUtils.isNotBlank(selectedPlayData.playcurtime) && !StringUtils.equals(selectedPlayData.playcurtime, "0") && AppConfig.getInstance().getContinueMode() == 0) {
            long millis = 0;
            try {
              millis = Long.parseLong(selectedPlayData.playcurtime);
            } catch (NumberFormatException nfe) {
            }
            String timeStr = AppUtils.millisToString(millis * 1000);
            showContinueDialog(timeStr, 0, defaultPlay);
          } else {
            launchWebStream("0");
          }
        } else {
          Toast.makeText(MiMacStudyApp.context, "서버 응답 에러", Toast.LENGTH_LONG).show();
        }
      }
    });
  }


  private void initQnaViews() {
    doQnaCheckbox = (CheckableRadioFrameLayout)findViewById(R.id.doqna_cbox);
    myQnaCheckbox = (CheckableRadioFrameLayout)findViewById(R.id.myqna_cbox);
    qnaLayout = findViewById(R.id.qna_layout);
    myQnaLayout = findViewById(R.id.myqna_layout);
    // The two toggles act as a pair. Checking one unchecks the other and swaps between the
    // question form and the web view list. The form is checked at start.
    doQnaCheckbox.setChecked(true);
    doQnaCheckbox.setOnCheckedChangeListener(new CheckableRadioFrameLayout.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CheckableRadioFrameLayout view, boolean isChecked) {
        if (isChecked) {
          myQnaCheckbox.setChecked(false);
          myQnaLayout.setVisibility(View.GONE);
          qnaLayout.setVisibility(View.VISIBLE);
        }
      }
    });
    myQnaCheckbox.setOnCheckedChangeListener(new CheckableRadioFrameLayout.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CheckableRadioFrameLayout view, boolean isChecked) {
        if (isChecked) {
          doQnaCheckbox.setChecked(false);
          qnaLayout.setVisibility(View.GONE);
          myQnaLayout.setVisibility(View.VISIBLE);

          // Each switch to the my-Q&A tab reloads the list URL, so a newly registered question
          // shows up after resetQnaForm.
          webView.loadUrl(String.format(AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_QNA_WITH_PARAMS, new Object[] {sessionPlayData.qna_relm, sessionPlayData.qna_tcd}));
              
        }
      }
    });


    mbrGradeSpinner = (Spinner) findViewById(R.id.mbr_grade_spinner);
        // Each spinner shows a display array. On submit the same position is looked up in a
        // parallel *_value array, so the two arrays must stay the same length and order. Position
        // 0 counts as "not chosen" at submit.
        List<String> data = Arrays.asList(getResources().getStringArray(R.array.mbr_grade).clone());
            TextSpinnerAdapter adapter = new TextSpinnerAdapter(
                    this, data);
    mbrGradeSpinner.setAdapter(adapter);


    mbrSerSpinner = (Spinner) findViewById(R.id.mbr_ser_spinner);
          data = Arrays.asList(getResources().getStringArray(R.array.mbr_ser).clone());
              adapter = new TextSpinnerAdapter(
                      this, data);
    mbrSerSpinner.setAdapter(adapter);


    subjectGradeSpinner = (Spinner) findViewById(R.id.subject_grade_spinner);
          data = Arrays.asList(getResources().getStringArray(R.array.subject_grade).clone());
              adapter = new TextSpinnerAdapter(
                      this, data);
    subjectGradeSpinner.setAdapter(adapter);

    // The last positions used are restored from AppConfig, which is written after every successful
    // registration response.
    mbrGradeSpinner.setSelection(AppConfig.getInstance().getMbrGrade());
    mbrSerSpinner.setSelection(AppConfig.getInstance().getMbrSer());
    subjectGradeSpinner.setSelection(AppConfig.getInstance().getSubjectGrade());

    playPosiTv = (TextView)findViewById(R.id.play_posi_tv);
    qnaTitleEt = (EditText)findViewById(R.id.qna_title_et);
    qnaContentEt = (EditText)findViewById(R.id.qna_content_et);
    hiddenCheckBox = (AppCompatCheckBox)findViewById(R.id.hidden_cb);

    findViewById(R.id.play_posi_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        playPosiTv.setText(FileUtils.timeToString(player.getCurrentTime()));
      }
    });

    findViewById(R.id.upload_file_btn).setOnClickListener(new SingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        // The attach flow is to ask for the camera (and storage below API 33) permission, then
        // open the chooser. Its result comes back as request code 10.
        requestCameraPermission();
      }
    });

    uploadFileTv = (TextView)findViewById(R.id.upload_file_tv);
    uploadFileTv.setOnClickListener(new SingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        // Tapping the file label removes the current attachment and restores the default label.
        if (attachFile != null) {
          uploadFileTv.setText("파일첨부");
          attachFile = null;
        }
      }
    });

    findViewById(R.id.confirm_btn).setOnClickListener(new SingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        // Converts the position text back into the time string the server expects. The label set
        // by clearQnaFields is sent through the same conversion.
        String movTime = FileUtils.stringToTime(playPosiTv.getText().toString());

        Logger.v("ID-0703 movTime:" + movTime + ", " + mbrGradeSpinner.getSelectedItemPosition());
        int mbrGradePosi = mbrGradeSpinner.getSelectedItemPosition();
        int mbrSerPosi = mbrSerSpinner.getSelectedItemPosition();
        int subjectGradePosi = subjectGradeSpinner.getSelectedItemPosition();
        String qnaTitle = qnaTitleEt.getText().toString();
        String qnaContent = qnaContentEt.getText().toString();


          try {
           // Title and content are URL-encoded as EUC-KR before the required-field check. Encoding
           // an empty string gives an empty string, so the check still catches blank fields.
           qnaTitle = URLEncoder.encode(qnaTitle, "EUC-KR");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
          try {
            qnaContent = URLEncoder.encode(qnaContent, "EUC-KR");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }

        // A spinner left at position 0, or an empty title or content, stops the submit with a
        // toast. Nothing is sent.
        if (mbrGradePosi == 0 || mbrSerPosi == 0 || subjectGradePosi == 0 || TextUtils.isEmpty(qnaTitle) ||
                TextUtils.isEmpty(qnaContent)) {
          Toast.makeText(MiMacStudyApp.context, "학년, 계열, 등급, 제목, 상세 내용은 필수 입력 사항입니다.", Toast.LENGTH_LONG).show();
                  return;
        }

        app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).qnaRegiProcess(
                "in",
                AppConfig.getInstance().getLoginId(),
                sessionPlayData.qna_relm,
                sessionPlayData.qna_tcd,
                sessionPlayData.qna_pid,
                sessionPlayData.qna_crclmNo,
                sessionPlayData.qna_ordNo,
                "01",
                movTime,
                "",
                "",
                "",
                getResources().getStringArray(R.array.mbr_ser_value)[mbrSerPosi],
                getResources().getStringArray(R.array.subject_grade_value)[subjectGradePosi],
                getResources().getStringArray(R.array.mbr_grade_value)[mbrGradePosi],
                qnaTitle,
                qnaContent,
                sessionPlayData.qna_mid,
                hiddenCheckBox.isChecked() ? "Y" : "N",
                "01",
                "Y" ).enqueue(new Callback<ResQnaRegiProcess>() {
            @Override
            public void onFailure(Call<ResQnaRegiProcess> call, Throwable t) {
              Toast.makeText(MiMacStudyApp.context, t.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<ResQnaRegiProcess> call, Response<ResQnaRegiProcess> response) {
              if (response != null && response.isSuccessful()) {
                ResQnaRegiProcess resQnaRegiProcess = response.body();
                // A "success" code with an attachment uploads the file next, using the returned
                // cnt as the question key. Without one, it shows the server message and resets the
                // form. A body that is null takes the else branch, which reads msg from it.
                if (resQnaRegiProcess != null && resQnaRegiProcess.code.equals("success")) {
                  if (attachFile != null) {
                    uploadQnaAttachment(resQnaRegiProcess.data.cnt);
                  } else {
                    Toast.makeText(MiMacStudyApp.context, resQnaRegiProcess.msg, Toast.LENGTH_LONG).show();
                    resetQnaForm();
                  }
                } else {
                  Toast.makeText(MiMacStudyApp.context, resQnaRegiProcess.msg, Toast.LENGTH_LONG).show();
                }
                // The spinner positions are saved on every successful HTTP response, even when the
                // server's code is not "success".
                AppConfig.getInstance().setMbrGrade(mbrGradePosi);
                AppConfig.getInstance().setMbrSer(mbrSerPosi);
                AppConfig.getInstance().setSubjectGrade(subjectGradePosi);
              }

            }
          });

      }
    });

    webView = (WebView) findViewById(R.id.webview);

    backBtn = findViewById(R.id.back_btn);
    backBtn.setOnClickListener(new SingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        // Only steps back in the Q&A web view's own history. It does nothing when there is no
        // history.
        if (webView != null && webView.canGoBack()) {
          webView.goBack();
        }

      }
    });

    // Two app tokens are appended to the default user agent. Popup windows in onCreateWindow
    // append the same tokens.
    StringBuffer defUserAgent = new StringBuffer(webView.getSettings().getUserAgentString());
    defUserAgent.append(" acmelearn.smartlearningplus.android");
    defUserAgent.append(" acmelearn.top_hidden");
    webView.getSettings().setUserAgentString(defUserAgent.toString());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setSaveFormData(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    // Multiple-window support is what routes window.open and target links to
    // PlayerWebChromeClient.onCreateWindow.
    webView.getSettings().setSupportMultipleWindows(true);

// [START] 웹 다크모드 적용
    if (AppConstants.WEBVIEW_DARKMODE) {
      try {
        // Web dark mode follows the system night setting. API 33 and later use the platform's
        // algorithmic darkening. Older devices use FORCE_DARK only when the installed WebView
        // supports it. Any exception leaves the default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          { // the platform's own setting from API 33 (webkit 1.4.0 knows no ALGORITHMIC_DARKENING)
            int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
              webView.getSettings().setAlgorithmicDarkeningAllowed(true);
            } else {
              webView.getSettings().setAlgorithmicDarkeningAllowed(false);
            }
          }
        } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
          int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
          if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
            WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
          } else {
            WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
          }
        }
      } catch (Exception ex) {}
    }
// [END] 웹 다크모드 적용

    webView.setWebViewClient(new PlayerWebViewClient());
    webView.setWebChromeClient(new PlayerWebChromeClient());
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

          // The page's cookies and user agent go with the DownloadManager request, so a download
          // that needs the web session still works outside the WebView.
          DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
          request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
          request.addRequestHeader("User-Agent", userAgent);

          String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);

          // A trailing semicolon left by some Content-Disposition values is removed before the
          // name is decoded.
          if (fileName.endsWith(";")) {
            fileName = fileName.substring(0, fileName.length()-1);
          }

          request.setDescription("Downloading file:"+fileName);

          Logger.v("ID-DEBUG mimeType:" + mimetype + ", contentDisposition:" + contentDisposition + ", url:" + url);
          try {
            // The name is URL-decoded and slashes become underscores so it stays a single file
            // name in Downloads. For example "a%2Fb.pdf;" becomes "a%2Fb.pdf", then "a/b.pdf",
            // then "a_b.pdf".
            fileName = URLDecoder.decode(fileName, "UTF-8");
            fileName = fileName.replace('/', '_');
          } catch (Exception ex) {}

          Logger.v("ID-DEBUG UTF fileName:" + fileName);
          // The MIME type comes from the decoded name's extension, not from the server's mimetype
          // argument.
          request.setMimeType(FileUtils.getMimeType(FileUtils.getExtension(fileName)));
          request.setTitle(fileName);
          request.allowScanningByMediaScanner();
          request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
          request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

          ((DownloadManager) MiMacStudyApp.context.getSystemService(DOWNLOAD_SERVICE)).enqueue(request);

          Toast.makeText(MiMacStudyApp.context, "Downloading File:" + fileName, Toast.LENGTH_LONG).show();
        }
      });

  }

  private void hideSystemUi() {
    Logger.v("ID-0928 hideSystemUI");
          // Uses the API 30 insets controller, so it is only reached behind the R check in
          // onResume. Only the navigation bar is hidden, and a swipe shows it for a moment.
          WindowInsetsController controller = getWindow().getInsetsController();
          controller.hide(WindowInsets.Type.navigationBars());

          controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
  }

  private void uploadQnaAttachment(final int cnt) {
    // Sends the file as multipart field "attatchFile" under its UTF-8 URL-encoded name, together
    // with the question key cnt and a fixed "Y" flag. attachFile is cleared after every outcome,
    // so a failed upload is not retried on the next submit.
    Logger.v("ID-S " + attachFile.exists() + ", " + attachFile.getAbsolutePath());
    String fileName = attachFile.getName();
    try {
      fileName = URLEncoder.encode(fileName, "UTF-8");
    } catch (Exception e) {}

    MultipartBody.Part body = MultipartBody.Part.createFormData("attatchFile", fileName, RequestBody.create(MediaType.parse("multipart/form-data"), attachFile));
    RequestBody qna_cnt = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(cnt));
    RequestBody sel_val = RequestBody.create(MediaType.parse("text/plain"), "Y");

    app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).uploadQnaFile(qna_cnt, sel_val, body).enqueue(new Callback<ResQnaRegiProcess>() {
      @Override
      public void onFailure(Call<ResQnaRegiProcess> call, Throwable t) {
        Toast.makeText(MiMacStudyApp.context, "QnA 실패(서버):" + t.toString(), Toast.LENGTH_LONG).show();
        Logger.v("ID-SERVER uploadTest onFailure:" + t.toString());
        attachFile = null;
      }

      @Override
      public void onResponse(Call<ResQnaRegiProcess> call, Response<ResQnaRegiProcess> response) {
        Logger.v("ID-SERVER uploadBackupFile onResponse:" );
        ResQnaRegiProcess resQnaRegiProcess = response.body();
        if (resQnaRegiProcess != null && resQnaRegiProcess.code.equals("success")) {
          Toast.makeText(MiMacStudyApp.context, resQnaRegiProcess.msg, Toast.LENGTH_LONG).show();
          attachFile = null;
          resetQnaForm();
        } else {
          // A missing body falls back to the HTTP status message in the error toast.
          Toast.makeText(MiMacStudyApp.context, "[ERR]" + (resQnaRegiProcess != null ? resQnaRegiProcess.msg : response.message()), Toast.LENGTH_LONG).show();
          attachFile = null;
        }
      }
    });
  }

  private void checkQnaAccess(final boolean openDialog) {

    // Lectures whose tcd is on the app's exception list are refused before any request. Each
    // refusal path unchecks the player's Q&A toggle so the panel does not stay half-open. The
    // bracketed numbers [1] to [5] tell the causes apart.
    if (MiMacStudyApp.isExceptionTcd(sessionPlayData.qna_tcd)) {
      Toast.makeText(this, "[5]접근할 수 있는 권한이 없습니다.", Toast.LENGTH_LONG).show();
      try {
        player.setQnaCbox(false);
      } catch (Exception ex) {}
    } else {
      if (NetworkUtils.isNeworkConnected(MiMacStudyApp.context)) {
        app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).studyQnaSetting(sessionPlayData.qna_tcd, sessionPlayData.qna_pid, AppConfig.getInstance().getLoginId()).enqueue(new Callback<ResQnaCheck>() {
          @Override
          public void onFailure(Call<ResQnaCheck> call, Throwable t) {
            Toast.makeText(SmartPlayerFragmentActivity.this, t.toString(), Toast.LENGTH_LONG).show();
            try {
              player.setQnaCbox(false);
            } catch (Exception ex) {}
          }

          @Override
          public void onResponse(Call<ResQnaCheck> call, Response<ResQnaCheck> response) {
            try {
              if (response != null && response.isSuccessful()) {
                qnaCheck = response.body();
                if (qnaCheck != null && qnaCheck.ok) {
                  // The hidden-question checkbox starts checked unless the server's default is
                  // "Y", and it is shown only when the server allows choosing. showQnA then still
                  // requires accessAble as well as ok.
                  hiddenCheckBox.setChecked(!qnaCheck.openYnDefault.equalsIgnoreCase("Y"));
                  hiddenCheckBox.setVisibility(qnaCheck.openYn.equalsIgnoreCase("Y") ? View.VISIBLE : View.INVISIBLE);
                  showQnA();
                } else {
                  Toast.makeText(SmartPlayerFragmentActivity.this, "[1]접근할 수 있는 권한이 없습니다.", Toast.LENGTH_LONG).show();
                  try {
                    player.setQnaCbox(false);
                  } catch (Exception ex) {}
                }
              } else {
                Toast.makeText(SmartPlayerFragmentActivity.this, "[2]접근할 수 있는 권한이 없습니다.", Toast.LENGTH_LONG).show();
                try {
                  player.setQnaCbox(false);
                } catch (Exception ex) {}
              }
            } catch (Exception ex) {
              Toast.makeText(SmartPlayerFragmentActivity.this, "[3]접근할 수 있는 권한이 없습니다.", Toast.LENGTH_LONG).show();
              try {
                player.setQnaCbox(false);
              } catch (Exception ex2) {}
            }
          }
        });
      } else {
        Toast.makeText(this, R.string.network_disconnect_01, Toast.LENGTH_LONG).show();
        try {
          player.setQnaCbox(false);
        } catch (Exception ex) {}
      }
    }
  }

  private void requestCameraPermission() {
    PermissionListener permissionlistener = new PermissionListener() {
      @Override
      public void onPermissionGranted() {
        openCaptureChooserIntent();
      }

      @Override
      public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        Toast.makeText(MiMacStudyApp.context, "권한 요청에 동의하지 않으면 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
      }
    };


    // From API 33 only the camera permission is requested. Older versions also request external
    // storage write, used for the camera's MediaStore output.
    String permissions[] = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      permissions = new String[] {Manifest.permission.CAMERA};
    } else {
      permissions = new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
    MiMacPermission permissionUtil = new MiMacPermission(MiMacStudyApp.context);
    permissionUtil.setPermissionListener(permissionlistener)
            .setPermissions(permissions)
            .check();
  }

  private void openCaptureChooserIntent() {
    // The chooser's main entry is a document picker limited to image, video, text and application
    // types. The camera, video recorder and sound recorder are offered beside it. The camera
    // writes into a MediaStore row created beforehand, whose Uri is kept in captureUri for request
    // 10.
    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
    galleryIntent.setType("*/*");
    galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*", "text/*", "application/*"});
    galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);

    String fileName = System.currentTimeMillis() + ".jpg";
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.TITLE, fileName);
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

    Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

    Intent audioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

    Intent chooserIntent = Intent.createChooser(galleryIntent, "작업 선택");
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {takePictureIntent, videoIntent, audioIntent});
    startActivityForResult(chooserIntent, 10);
  }

  /**
   * Navigation policy for the main Q&A web view. Both shouldOverrideUrlLoading overloads use
   * handleUrl, and returning true stops the WebView from loading the URL itself.
   */
  private class PlayerWebViewClient extends WebViewClient {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {}

    @Override
    public void onPageFinished(WebView view, String url) {}

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // The newer error callback below forwards here, so errors are logged the same way on every
      // API level.
      Log.v("ID-WEBVIEW", "onReceivedError errorCode:[" + errorCode + "], description:" + description + ", failingUrl:" + failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (handleUrl(view, url)) return true;
      return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
      onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      if (handleUrl(view, request.getUrl().toString())) return true;
      return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * Routes URLs by scheme or fragment, with the first match winning. Unmatched URLs return false
     * and load normally in the WebView.
     */
    private boolean handleUrl(WebView view, String url) {
      Logger.d("Web handleUrl :" + url + "," + view.getTag());

      // An intent: URL is parsed and launched only if some activity resolves it. Category
      // BROWSABLE is added and component and selector are cleared so the page cannot target a
      // specific component. Failing that, an http(s) fallback URL is loaded, then the store page
      // of the named package is opened. A parse failure is logged and the URL loads normally.
      if (url.startsWith("intent:")) {  // Intent 처리
        try {
          final Context context = view.getContext();
          Intent intent = new Intent();
          intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

          if (intent != null) {
            view.stopLoading();
            PackageManager packageManager = context.getPackageManager();
            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (info != null) {
              intent.addCategory(Intent.CATEGORY_BROWSABLE);
              intent.setComponent(null);
              intent.setSelector(null);
              context.startActivity(intent);
              return true;
            }
            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
            if (fallbackUrl != null && URLUtil.isNetworkUrl(fallbackUrl)) {
              view.loadUrl(fallbackUrl);
              return true;
            }
            String marketPackage = intent.getPackage();
            if (marketPackage != null) {
              startActivity(new Intent(Intent.ACTION_VIEW,
                      Uri.parse("market://details?id=" + marketPackage)));
              return true;
            }
          }
        } catch (URISyntaxException e) {
          Log.e("ID-AAAA", "handleUrl Can't resolve intent://", e);
        }
      }else if (url.startsWith("market://") || url.startsWith("vnd:youtube") || url.startsWith("tel:") || url.startsWith("mailto:")) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
        return true;
      } else if (url.contains("mobile/mem/callLoginForm.ds")) {
        try {
          ((MainActivity) MainActivity.mContext).doLogin();
        } catch (Exception ex) {
        }
        finish();
        return true;
      } else if (url.contains("mobile/myzone/mypage/index.ds")) {
        try {
          ((MainActivity) MainActivity.mContext).selectTab(MainActivity.ID_BOX_MYPAGE);
          ((LctrListDetailActivity) LctrListDetailActivity.mContext).finish();
        } catch (Exception ex) {
          Log.v("ID-ERROR", "e:" + ex.toString());
        }
        finish();
        return true;

      } else if (url.startsWith("smartxpay-transfer://")) {
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          intent.addCategory(Intent.CATEGORY_BROWSABLE);
          intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
          startActivity(intent);
        } catch (ActivityNotFoundException e1) {
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.uplus.ecredit"));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
            startActivity(intent);
          } catch (ActivityNotFoundException ex) {
          }
        }
        return true;
      } else if (url.startsWith("lguthepay://")) {
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          intent.addCategory(Intent.CATEGORY_BROWSABLE);
          intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
          startActivity(intent);
        } catch (ActivityNotFoundException e1) {
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lguplus.paynow"));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
            startActivity(intent);
          } catch (ActivityNotFoundException ex) {
          }
        }
        return true;

      } else if (url.startsWith("ispmobile://")) {
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          intent.addCategory(Intent.CATEGORY_BROWSABLE);
          intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
          startActivity(intent);
        } catch (ActivityNotFoundException e1) {
          try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
            startActivity(intent);
          } catch (ActivityNotFoundException ex) {
          }
        }
        return true;
      } else if (url.contains("youtube") || url.contains("youtu.be")) {
        if (AppConfig.getInstance().allowMediacast() && AppConfig.getInstance().isYoutube()) {
          Uri uri = Uri.parse(url);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          try {
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
            return true;
          } catch (ActivityNotFoundException ex) {
            Toast.makeText(MiMacStudyApp.context, "" + uri, Toast.LENGTH_LONG).show();
          }  catch (IllegalStateException ex2) {}

          return false;
        } else {
          final AlertDialog dialog = new AlertDialog.Builder(SmartPlayerFragmentActivity.this).setCancelable(false).create();
          final LayoutInflater inflater = (LayoutInflater) MiMacStudyApp.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View alertLayout = inflater.inflate(R.layout.alert_one_button, (ViewGroup) SmartPlayerFragmentActivity.this.findViewById(R.id.alert_layout));
          TextView txt_msg = (TextView) alertLayout.findViewById(R.id.alert_message);
          if (!AppConfig.getInstance().allowMediacast()) {
            txt_msg.setText("유튜브 사용 제한된 회원입니다.\n고객센터로 문의하세요.");
          } else {
            txt_msg.setText("학습 중 유튜브 실행이 제한됩니다.\n환경설정에서 차단기능을 해제 후 다시 이용해주세요.");
          }


          TextView ok = (TextView) alertLayout.findViewById(R.id.ok);
          ok.setText("확인");
          ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              dialog.dismiss();
            }
          });


          dialog.setView(alertLayout);
          dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
          dialog.show();
          DisplayMetrics metrics = SmartPlayerFragmentActivity.this.getResources().getDisplayMetrics();
          int dialogWidth = (int) (metrics.widthPixels * 0.7);  // 70% of screen
          dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
          return true;
        }
      } else if (url.contains("naver.com") || url.contains("google.com") || url.contains("daum.net") || url.contains("twitch.tv")) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
          startActivity(intent);
          overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
          return true;
        } catch (ActivityNotFoundException ex) {
          Toast.makeText(MiMacStudyApp.context, "" + uri, Toast.LENGTH_LONG).show();
        }  catch (IllegalStateException ex2) {}

        return false;
      }
      return false;
    }


    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
      Logger.v("ID-0827 onReceivedSslError");
      // Leaves SSL errors to the WebViewClient default, which cancels the load.
      super.onReceivedSslError(view, handler, error);
    }
  }

  public void checkAndShowQnA() {
    // The server is asked only once per activity. After a successful check, showQnA reuses the
    // cached answer.
    if (qnaCheck == null) {
      checkQnaAccess(false);
    } else {
      showQnA();
    }
  }

  private void resetQnaForm() {
    // After a question is submitted, the form is cleared and the my-Q&A tab selected, and its
    // listener reloads the list.
    clearQnaFields();
    doQnaCheckbox.setChecked(false);
    myQnaCheckbox.setChecked(true);
  }

  private void clearQnaFields() {
    attachFile = null;
    qnaTitleEt.setText("");
    qnaContentEt.setText("");
    playPosiTv.setText("동영상 위치");
    uploadFileTv.setText("파일첨부");
    // Restores the hidden checkbox to the server default, so it needs qnaCheck to be set, which
    // checkQnaAccess does before the form is shown.
    hiddenCheckBox.setChecked(!qnaCheck.openYnDefault.equalsIgnoreCase("Y"));
  }

  /**
   * Handles popups, JavaScript dialogs and file choosers for the main web view. Each popup gets a
   * new instance of this class, so nested popups are handled the same way.
   */
  private class PlayerWebChromeClient extends WebChromeClient {

    @Override
    public boolean onCreateWindow(final WebView parentView, final boolean isDialog, boolean isUserGesture, Message resultMsg) {
      Logger.d("ID-DEBUG   onCreateWindow ["+isDialog+"]" + parentView.getUrl());
      // A popup replaces whatever the parent web view holds. The child fills the parent, joins
      // childWebViews and is handed back through the transport message.
      parentView.removeAllViews();

      final WebView childView = new WebView(parentView.getContext());
      Logger.d("add childView:" + childView);
      childWebViews.add(childView);

      childView.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          Logger.d("onPageStarted dialog:" + childWebViews.size() +", " + url);
          Logger.d("onPageStarted getUserAgentString:" + view.getSettings().getUserAgentString());
          // Pages on the listed hosts, about:blank and the billing host stay inside the app. A
          // non-dialog popup reopens its URL in WebviewActivity and the child is torn down. A
          // dialog popup instead scrolls the view beneath it, the previous popup or the main view,
          // back to the top.
          if (url.contains("acmelearn.example") ||
                  url.contains("xpay.lgdacom.net/xpay/") ||url.contains("xpay.lgdacom.net:7080/xpay/") || url.startsWith("about:blank") || url.startsWith("https://ui.teledit.com/")) {
            if (!isDialog) {
              Intent intent = new Intent(MiMacStudyApp.context, WebviewActivity.class);
              intent.putExtra("load_url", url);
              startActivity(intent);
              overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
              parentView.removeAllViews();
              // Teardown order: stop loading, detach both clients so no more callbacks arrive,
              // destroy, then drop it from the popup list.
              if (childView != null) {
                childView.stopLoading();
                childView.setWebViewClient(null);
                childView.setWebChromeClient(null);
                childView.destroy();
                childWebViews.remove(childView);
              }
            } else {
              Logger.d("onPageStarted scrollTo:");
              if (childWebViews.size() > 1) {
                Logger.d("onPageStarted mChildViewList.scrollTo:");
                childWebViews.get(childWebViews.size()-2).scrollTo(0, 0);
              } else {
                Logger.d("onPageStarted mWebView.scrollTo:");
                webView.scrollTo(0, 0);
              }
            }
          } else {
            // Any other first page is handed to an outside app and the popup is torn down, even
            // when no app could take it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
              startActivity(intent);
              overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
            } catch (ActivityNotFoundException ex) {
              Toast.makeText(MiMacStudyApp.context, "잠시 후 다시 이용해 주세요.", Toast.LENGTH_LONG).show();
            }
            parentView.removeAllViews();
            if (childView != null) {
              childView.stopLoading();
              childView.setWebViewClient(null);
              childView.setWebChromeClient(null);
              childView.destroy();
              childWebViews.remove(childView);
            }
          }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          Logger.d("Web shouldOverrideUrlLoading :" + url );
          if (handleUrl(view, url)) {
            return true;
          }
          return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
          if (handleUrl(view, req.getUrl().toString())) return true;
          return super.shouldOverrideUrlLoading(view, req);
        }

        // Same routing as the main client's handleUrl, with two differences. The login and my-page
        // branches cast MainActivity.mContext outside a try, so a missing main screen throws here.
        // Video links are consumed only when blocked, which also tears the popup down; allowed
        // video links return false and load inside the popup.
        private boolean handleUrl(WebView view, String url) {
          Logger.d("ID-Web handleUrl :" + url + "," + view.getTag());

          if (url.startsWith("intent:")) {  // Intent 처리
            try {
              final Context context = view.getContext();
              Intent intent = new Intent();
              intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

              if (intent != null) {
                view.stopLoading();
                PackageManager packageManager = context.getPackageManager();
                ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                if (info != null) {
                  intent.addCategory(Intent.CATEGORY_BROWSABLE);
                  intent.setComponent(null);
                  intent.setSelector(null);
                  context.startActivity(intent);
                  return true;
                }
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (fallbackUrl != null && URLUtil.isNetworkUrl(fallbackUrl)) {
                  view.loadUrl(fallbackUrl);
                  return true;
                }
                String marketPackage = intent.getPackage();
                if (marketPackage != null) {
                  startActivity(new Intent(Intent.ACTION_VIEW,
                          Uri.parse("market://details?id=" + marketPackage)));
                  return true;
                }
              }
            } catch (URISyntaxException e) {
              Log.e("ID-AAAA", "handleUrl Can't resolve intent://", e);
            }
          }else if (url.startsWith("market://") || url.startsWith("vnd:youtube") || url.startsWith("tel:") || url.startsWith("mailto:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
              startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            return true;
          } else if (url.contains("mobile/mem/callLoginForm.ds")) {
              ((MainActivity) MainActivity.mContext).doLogin();
              finish();
              return true;
          } else if (url.contains("mobile/myzone/mypage/index.ds")) {
            ((MainActivity)MainActivity.mContext).selectTab(MainActivity.ID_BOX_MYPAGE);
            try {
                ((LctrListDetailActivity)LctrListDetailActivity.mContext).finish();
            } catch (Exception ex) {
              Log.v("ID-ERROR", "e:" + ex.toString());
            }
            finish();
            return true;
          } else if (url.startsWith("smartxpay-transfer://")) {
            try {
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              intent.addCategory(Intent.CATEGORY_BROWSABLE);
              intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
              startActivity(intent);
            } catch (ActivityNotFoundException e1) {
              try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.uplus.ecredit"));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
                startActivity(intent);
              } catch (ActivityNotFoundException ex) {
              }
            }
            return true;
          } else if (url.startsWith("lguthepay://")) {
            try {
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              intent.addCategory(Intent.CATEGORY_BROWSABLE);
              intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
              startActivity(intent);
            } catch (ActivityNotFoundException e1) {
              try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lguplus.paynow"));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
                startActivity(intent);
              } catch (ActivityNotFoundException ex) {
              }
            }
            return true;

          } else if (url.startsWith("ispmobile://")) {
            try {
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
              intent.addCategory(Intent.CATEGORY_BROWSABLE);
              intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
              startActivity(intent);
            } catch (ActivityNotFoundException e1) {
              try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, MiMacStudyApp.context.getPackageName());
                startActivity(intent);
              } catch (ActivityNotFoundException ex) {
              }
            }
            return true;
          } else if (url.contains("youtube") || url.contains("youtu.be")) {
            if (!AppConfig.getInstance().allowMediacast() || !AppConfig.getInstance().isYoutube()) {
              final AlertDialog dialog = new AlertDialog.Builder(SmartPlayerFragmentActivity.this).setCancelable(false).create();
              final LayoutInflater inflater = (LayoutInflater) MiMacStudyApp.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              View alertLayout = inflater.inflate(R.layout.alert_one_button, (ViewGroup) SmartPlayerFragmentActivity.this.findViewById(R.id.alert_layout));
              TextView txt_msg = (TextView) alertLayout.findViewById(R.id.alert_message);
              if (!AppConfig.getInstance().allowMediacast()) {
                txt_msg.setText("유튜브 사용 제한된 회원입니다.\n고객센터로 문의하세요.");
              } else {
                txt_msg.setText("학습 중 유튜브 실행이 제한됩니다.\n환경설정에서 차단기능을 해제 후 다시 이용해주세요.");
              }
              TextView ok = (TextView) alertLayout.findViewById(R.id.ok);
              ok.setText("확인");
              ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  dialog.dismiss();
                }
              });

              dialog.setView(alertLayout);
              dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
              dialog.show();
              DisplayMetrics metrics = SmartPlayerFragmentActivity.this.getResources().getDisplayMetrics();
              int dialogWidth = (int) (metrics.widthPixels * 0.7);  // 70% of screen
              dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
              parentView.removeAllViews();
              if (childView != null) {
                childView.stopLoading();
                childView.setWebViewClient(null);
                childView.setWebChromeClient(null);
                childView.destroy();
                childWebViews.remove(childView);
              }
              return true;
            }
          }
          return false;

        }
      });

      // Settings, dark mode and user agent copy the main web view's setup, so pages behave the
      // same inside popups.
      childView.getSettings().setJavaScriptEnabled(true);
      childView.getSettings().setDatabaseEnabled(true);
      childView.getSettings().setDomStorageEnabled(true);
      childView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      childView.getSettings().setUseWideViewPort(true);
      childView.getSettings().setSaveFormData(true);
      childView.getSettings().setLoadWithOverviewMode(true);
      childView.getSettings().setSupportMultipleWindows(true);

// [START] 웹 다크모드 적용
      if (AppConstants.WEBVIEW_DARKMODE) {
        try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            { // the platform's own setting from API 33 (webkit 1.4.0 knows no ALGORITHMIC_DARKENING)
              int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
              if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                childView.getSettings().setAlgorithmicDarkeningAllowed(true);
              } else {
                childView.getSettings().setAlgorithmicDarkeningAllowed(false);
              }
            }
          } else if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
              WebSettingsCompat.setForceDark(childView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
            } else {
              WebSettingsCompat.setForceDark(childView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
            }
          }
        } catch (Exception ex) {}
      }
// [END] 웹 다크모드 적용

      StringBuffer defUserAgent = new StringBuffer(childView.getSettings().getUserAgentString());
      defUserAgent.append(" acmelearn.smartlearningplus.android");
      defUserAgent.append(" acmelearn.top_hidden");
      childView.getSettings().setUserAgentString(defUserAgent.toString());
      // The main view is scrolled to the top so the popup, which fills the parent, starts at the
      // top.
      webView.scrollTo(0, 0);
      childView.setWebChromeClient(new PlayerWebChromeClient());

      childView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      // Add the WebView to the view hierarchy.
      parentView.addView(childView);

      ((WebView.WebViewTransport)resultMsg.obj).setWebView(childView);
      // sendToTarget completes the window.open handshake. Returning true tells WebView that a
      // window was created.
      resultMsg.sendToTarget();

      return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
      if (view != null) {
        Logger.v("ID-DEBUG onJsAlert getOriginalUrl:" + view.getOriginalUrl());
        Logger.v("ID-DEBUG onJsAlert getUrl:" + view.getUrl());
        Logger.v("ID-DEBUG onJsAlert url:" + url);
        Logger.v("ID-DEBUG onJsAlert message:" + message);
        Logger.v("ID-DEBUG onJsAlert canGoBack:" + view.canGoBack());
      }
      // Certain alert messages are commands from the page rather than text to show. "doClose"
      // closes the player after 1 s. "doLogin" shows a login dialog. "doSnsLogin" returns
      // RESULT_OK with the launch intent and closes after 1 s. In the delayed cases the JavaScript
      // result is cancelled just before finishing.
      if ("doClose".equalsIgnoreCase(message)) {
        webView.postDelayed(new Runnable() {
          @Override
          public void run() {
            result.cancel();
            finish();
          }
        }, 1000);
      } else if ("doLogin".equalsIgnoreCase(message)) {
        String loginMessage = SmartPlayerFragmentActivity.this.getString(R.string.do_login_msg);
        final AlertDialog dialog = new AlertDialog.Builder(SmartPlayerFragmentActivity.this).setCancelable(false).create();
        final LayoutInflater inflater = (LayoutInflater) SmartPlayerFragmentActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.alert_one_button, (ViewGroup) SmartPlayerFragmentActivity.this.findViewById(R.id.alert_layout));
        TextView txt_msg = (TextView) alertLayout.findViewById(R.id.alert_message);
        txt_msg.setText(loginMessage);
        TextView ok = (TextView) alertLayout.findViewById(R.id.ok);
        ok.setText("확인");
        ok.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            result.cancel();
            dialog.dismiss();
            try {
              ((MainActivity) MainActivity.mContext).doLogin();
            } catch (Exception ex) {
              Intent intent = new Intent(SmartPlayerFragmentActivity.this, LoginActivity.class);
              intent.putExtra("need_auto_login", false);
              startActivity(intent);
            }
            finish();
          }
        });
        try {
          dialog.setView(alertLayout);
          dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
          dialog.show();
          DisplayMetrics metrics = SmartPlayerFragmentActivity.this.getResources().getDisplayMetrics();
          int dialogWidth = (int) (metrics.widthPixels * 0.7);  // 70% of screen
          dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
          Logger.v("ID-0504 DO_LOGIN:" + ex.toString());
        }
      } else if ("doSnsLogin".equalsIgnoreCase(message)) {
        Logger.v("ID-DEBUG setResult:" + message);
        setResult(RESULT_OK, launchIntent);
        webView.postDelayed(new Runnable() {
          @Override
          public void run() {
            result.cancel();
            finish();
          }
        }, 1000);
      } else {
        // After the Q&A submit page, the history is cleared so the back button cannot return to
        // it.
        if (url != null && url.contains("regMobileStudyQnaExe.ds")) {
          view.clearHistory();
        }
        // Any other message appears in the app's one-button dialog, and OK confirms the JavaScript
        // alert. Returning true stops WebView from showing its own dialog.
        final AlertDialog dialog = new AlertDialog.Builder(SmartPlayerFragmentActivity.this).setCancelable(false).create();
        final LayoutInflater inflater = (LayoutInflater) SmartPlayerFragmentActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertLayout = inflater.inflate(R.layout.alert_one_button, (ViewGroup) SmartPlayerFragmentActivity.this.findViewById(R.id.alert_layout));
        TextView txt_msg = (TextView) alertLayout.findViewById(R.id.alert_message);
        txt_msg.setText(message);
        TextView ok = (TextView) alertLayout.findViewById(R.id.ok);
        ok.setText("확인");
        ok.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            result.confirm();
            dialog.dismiss();
          }
        });
        try {
          dialog.setView(alertLayout);
          dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
          dialog.show();
          DisplayMetrics metrics = SmartPlayerFragmentActivity.this.getResources().getDisplayMetrics();
          int dialogWidth = (int) (metrics.widthPixels * 0.7);  // 70% of screen
          dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {}
      }
      return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
      // Replaces the default confirm. Cancel resolves it as false and OK as true. The dialog
      // cannot be dismissed any other way, so the page always gets an answer.
      final AlertDialog dialog = new AlertDialog.Builder(SmartPlayerFragmentActivity.this).setCancelable(false).create();
      final LayoutInflater inflater = (LayoutInflater) SmartPlayerFragmentActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View alertLayout = inflater.inflate(R.layout.alert_two_button, (ViewGroup) SmartPlayerFragmentActivity.this.findViewById(R.id.alert_layout));
      TextView txt_msg = (TextView) alertLayout.findViewById(R.id.alert_message);
      txt_msg.setText(message);
      TextView cancel = (TextView) alertLayout.findViewById(R.id.cancel);
      cancel.setText("취소");
      cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          result.cancel();
          dialog.dismiss();
        }
      });
      TextView ok = (TextView) alertLayout.findViewById(R.id.ok);
      ok.setText("확인");
      ok.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          result.confirm();
          dialog.dismiss();
        }
      });
      dialog.setView(alertLayout);
      dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
      dialog.show();
      DisplayMetrics metrics = SmartPlayerFragmentActivity.this.getResources().getDisplayMetrics();
      int dialogWidth = (int) (metrics.widthPixels * 0.7);  // 70% of screen
      dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
      return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      Logger.v("ID-WEBVIEW mProgressBar newProgress:" + newProgress);

    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
      super.onReceivedTitle(view, title);

    }

    @Override
    public void onCloseWindow(WebView window) {
      Logger.d("ID-DEBUG  onCloseWindow:" + window);
      super.onCloseWindow(window);

      try {
        // The closed window is hidden, dropped from the popup list and removed from the main web
        // view. Errors are only logged.
        window.setVisibility(View.GONE);
        childWebViews.remove(window);
        webView.removeView(window);
      } catch (Exception ex) {
        Logger.e("onCloseWindow:" + ex.toString());
      }

    }

    /**
     * Single-Uri chooser entry for older WebView versions, which call it by name rather than as an
     * override. This three-argument form, and the two-argument form that forwards to it, go
     * through the permission check. The one-argument form opens the picker directly under request
     * code 1.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
      uploadCallbackLegacy = uploadFile;
      checkFilePermission();
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
      uploadCallbackLegacy = uploadMsg;
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.setType("thumbImg/*");
      startActivityForResult(intent, 1);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, "");
    }


    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      Logger.d("ID-DEBUG onConsoleMessage: " + consoleMessage.message());
      return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
      // A pending request is answered with null first, because WebView will not open another
      // chooser until the earlier callback has been answered.
      if (uploadCallback != null) {
        uploadCallback.onReceiveValue(null);
      }
      uploadCallback = filePathCallback;
      checkFilePermission();

      // Returning true means this code now owns the callback and must answer it, whether from
      // onActivityResult or after a denied permission.
      return true;
    }

    private void checkFilePermission() {
      PermissionListener permissionlistener = new PermissionListener() {

        @Override
        public void onPermissionGranted() {
          launchCaptureIntent();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
          Toast.makeText(MiMacStudyApp.context, "권한 요청에 동의하지 않으면 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
          if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
          }
          uploadCallback = null;
        }
      };

      String permissions[] = null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        permissions = new String[] {Manifest.permission.CAMERA};
      } else {
        permissions = new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
      }
      MiMacPermission permissionUtil = new MiMacPermission(MiMacStudyApp.context);
      permissionUtil.setPermissionListener(permissionlistener)
              .setPermissions(permissions)
              .check();
    }

    private void launchCaptureIntent() {
      // Same chooser as openCaptureChooserIntent, but with no MIME filter. It stores its camera
      // target in fileChooserUri and returns under request code 1.
      Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
      galleryIntent.setType("*/*");
      galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);

      String fileName =  System.currentTimeMillis() + ".jpg";
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.TITLE, fileName);
      values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
      fileChooserUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

      Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileChooserUri);

      Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

      Intent audioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);

      Intent chooserIntent = Intent.createChooser(galleryIntent, "작업 선택");
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {takePictureIntent, videoIntent, audioIntent});
      startActivityForResult(chooserIntent, 1);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request 1 serves the web page's chooser. On RESULT_OK the picked Uris are parsed, falling
    // back to fileChooserUri when the camera returned no data or no Uri. Any other result answers
    // both callbacks with null.
    if (requestCode == 1) {
      if (resultCode == RESULT_OK) {
        if (uploadCallback == null) {
          super.onActivityResult(requestCode, resultCode, data);
          return;
        }

        Uri[] results = data == null ? null : WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        if (results == null) results = new Uri[]{fileChooserUri};
        uploadCallback.onReceiveValue(results);
          uploadCallback = null;
      } else {
        if (uploadCallback != null) {
          uploadCallback.onReceiveValue(null);
        }
        if (uploadCallbackLegacy != null) {
          uploadCallbackLegacy.onReceiveValue(null);
        }
        uploadCallback = null;
        uploadCallbackLegacy = null;
        super.onActivityResult(requestCode, resultCode, data);
      }
    } else if (requestCode == 10) {
      // Request 10 serves the Q&A attach button. A picked document is resolved to a real path, or
      // copied to a temp file when it has none. Non-OK results are ignored.
      if (resultCode == RESULT_OK) {
        String filePath = null;

        if (data != null) {
          Logger.v("ID-0421 data:" + data.getData());
          filePath = UriUtils.getRealPathFromURI_API19(MiMacStudyApp.context, data.getData());
          Logger.v("ID-0421 filePath:" + filePath);
          if (filePath == null) {
            try {
              filePath =UriUtils.copyUriToTempFile(MiMacStudyApp.context, data.getData()).getPath();
            } catch (Exception e) {
              Logger.v("ID-0421 IOException:" + e);
            }
          }
        } else {
          // A camera shot comes back with no data, so its path comes from captureUri. It is
          // resized to 1000, saved next to the original with an "_M" suffix ("/x/123.jpg" becomes
          // "/x/123_M.jpg"), and the original is deleted only when the save succeeds.
          filePath = UriUtils.getRealPathFromURI_API19(MiMacStudyApp.context, captureUri);
          if (filePath != null) {
          String resizedFilePath = filePath.replace(".jpg", "_M.jpg");
          Bitmap resizedBitmap = FileUtils.resizeImage(captureUri, filePath, 1000);
          if (FileUtils.saveBitmapToFileCache(resizedBitmap, resizedFilePath)) {
            File fileToDelete = new File(filePath);
            if (fileToDelete.exists()) {
              fileToDelete.delete();
            }
            filePath = resizedFilePath;
          }
          }
        }

        if (filePath == null) {
          Toast.makeText(MiMacStudyApp.context, "해당 파일은 첨부할 수 없습니다.", Toast.LENGTH_LONG).show();
        } else {
          File f = new File(filePath);
          long length = f.length();
          Logger.v("ID-0826 filePath:" + filePath + ", " + length);
          // The limit is 10,496,000 bytes. A 12,582,912-byte file is refused with "12.0MB" in the
          // text, and a file just over the limit still shows as "10.0MB" because of the
          // one-decimal rounding.
          if (length > 10496000L) {
            Toast.makeText(MiMacStudyApp.context, String.format("첨부된 파일 사이즈가 10MB가 넘습니다.(%.1fMB)", (double) (length / 1024.0f / 1024.0f)), Toast.LENGTH_LONG).show();
          } else {
            attachFile =  new File(filePath);
            uploadFileTv.setText(" X " + attachFile.getName());
            Logger.v("ID-0826 filePath:" + filePath);
          }
        }
      }

    }
  }

  private void startPlayback(String startTime) {
    // startTime is in seconds. "90" becomes 90000 ms, and text that does not parse leaves 0.
    int seekTime = 0;
    try {
      seekTime = Integer.parseInt(startTime);
    } catch (Exception ex) {}

    try {
      if (seekTime > 0) {
        seekTime = seekTime * 1000;
      }
      String filePath = selectedPlayData.mrl;

      // If the file has no content info, getCid throws before forceClose runs, so the error is
      // logged and the current playback keeps going.
      ContentInfo data = app.getSystemMgr().contentInfo(filePath);
      Logger.v("ID-DPLAY data.getCid:" + data.getCid());
      Logger.v("ID-DPLAY data.getUserid:" + data.getUserid());
      Logger.v("ID-DPLAY data.getCustomerid:" + data.getCustomerid());

      player.forceClose();
      overridePendingTransition(0, 0);
      // Relaunches this activity through the original launch intent with the local file path, the
      // CDN player URL, the content id, the start position, the new curriculum index and the new
      // PlayData. Zero transitions on both sides make the restart look seamless.
      Intent intent = launchIntent;
      intent.putExtra("filepath", filePath);
      intent.putExtra("url", app.getSystemMgr().cdnPlayerUrl(filePath));
      intent.putExtra("cid", data.getCid());
      intent.putExtra("pos", seekTime);
      intent.putExtra("crclmIndex", lectureIndex);
      intent.putExtra("playData", selectedPlayData);
      startActivity(intent);
      overridePendingTransition(0, 0);
    } catch (Exception ex) {
      Logger.e("ID-DB ERROR " + ex);
    }
  }

  private void launchWebStream(String startTime) {
    // Starts the selected lecture as a stream. The seconds become milliseconds, a fixed query
    // string with the login id and the current epoch seconds is built, and the stream URL is
    // added. The whole string is encrypted into a custom-scheme player URL and passed to the
    // relaunched activity.
    int seekTime = 0;
    try {
      seekTime = Integer.parseInt(startTime);
    } catch (Exception ex) {}

    if (seekTime > 0) {
      seekTime = seekTime * 1000;
    }
    String param = "";
    param += "MasterKey=MASTER_KEY_PLACEHOLDER";
    param = param + "&userid=" + AppConfig.getInstance().getLoginId();
    String serverTime = Integer.toString((int)(System.currentTimeMillis() / 1000));
    param = param + "&WebServerTime=" + serverTime;
    param = param + "&AquaAuth=1";
    param = param + "&timeout=60";
      param = param + "&dup_user=2";
    param = param + "&dup_scope=1";
    param = param + "&dup_cycle=60";
    param = param + "&dup_custom_key=acmelearn";
    try {
      param = param + "&url=" + URLEncoder.encode(selectedPlayData.mrl, "EUC-KR");
      Logger.v("ID-SERVER mPlayData.mrl:" + selectedPlayData.mrl);
    }  catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    Class webStreamActivity = SmartPlayerFragmentActivity.class;
    // The intro player is used only when intro is on, playback starts from 0 and the lecture has
    // an intro URL. A resumed play always skips the intro.
    if (AppConfig.getInstance().isIntro() && seekTime == 0 && !TextUtils.isEmpty(selectedPlayData.intromrl)) {
      try {
        param = param + "&url_intro=" + URLEncoder.encode(selectedPlayData.intromrl, "EUC-KR");
        webStreamActivity = IntroPlayerFragmentActivity.class;
      } catch (UnsupportedEncodingException e1) {
      }
    }

    String msg = "ds-mimacplayer://cddr_dnp/webstream?param=" + app.getSystemMgr().encryptStr(param);
    Logger.d("Encrypt=" + msg);
      player.forceClose();
      overridePendingTransition(0, 0);
      Intent intent = launchIntent;
      // The component is set explicitly because the launch intent may have been sent to another
      // activity on an earlier launch.
      intent.setComponent(new ComponentName(this, webStreamActivity));
      intent.putExtra("url", msg);
      Logger.v("ID-CONTINUE currentPosition:" + seekTime);
      intent.putExtra("pos", seekTime);
      intent.putExtra("crclmIndex", lectureIndex);
      intent.putExtra("playData", selectedPlayData);
      startActivity(intent);
      overridePendingTransition(0, 0);
  }

  @Override
  public void onBackPressed() {
    // Back presses go to the player fragment, which decides whether to close panels or leave.
    player.onBackPressedHandler();
  }

  /**
   * The second argument is the full-screen flag, not an orientation change. The side-by-side split
   * is 60/40 in landscape, and the stacked split is 50/50 in portrait.
   */
  private void applyOrientationLayout(Configuration config, boolean orientationChange) {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      allArea.setOrientation(LinearLayout.HORIZONTAL);

      LinearLayout.LayoutParams videoAreaLp = (LinearLayout.LayoutParams) videoArea.getLayoutParams();
      videoAreaLp.width = 0;
      videoAreaLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
      videoAreaLp.weight = 0.6f;
      videoArea.setLayoutParams(videoAreaLp);

      LinearLayout.LayoutParams subAreaLp = (LinearLayout.LayoutParams) subArea.getLayoutParams();
      subAreaLp.width = 0;
      subAreaLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
      subAreaLp.weight = 0.4f;
      subArea.setLayoutParams(subAreaLp);

    } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
      allArea.setOrientation(LinearLayout.VERTICAL);

      LinearLayout.LayoutParams videoAreaLp = (LinearLayout.LayoutParams) videoArea.getLayoutParams();
      videoAreaLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
      videoAreaLp.height = 0;
      videoAreaLp.weight = 0.5f;
      videoArea.setLayoutParams(videoAreaLp);

      LinearLayout.LayoutParams subAreaLp = (LinearLayout.LayoutParams) subArea.getLayoutParams();
      subAreaLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
      subAreaLp.height = 0;
      subAreaLp.weight = 0.5f;
      subArea.setLayoutParams(subAreaLp);
    }
    Logger.v("ID-0428 bFullScreenMode:" +fullScreenMode);
    Logger.v("ID-0527 metrics width:" +metrics.widthPixels + ", height:" + metrics.heightPixels);
    if (orientationChange) {
      // In full screen both Q&A fields lose focusability, so a hidden field cannot keep the
      // keyboard or take the keys dispatchKeyEvent would send to the player.
      qnaTitleEt.setFocusable(false);
      qnaTitleEt.setFocusableInTouchMode(false);
      qnaTitleEt.requestFocus();
      qnaContentEt.setFocusable(false);
      qnaContentEt.setFocusableInTouchMode(false);
      qnaContentEt.requestFocus();


      resizePlayerFragment(player, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    } else {
      qnaTitleEt.setFocusable(true);
      qnaTitleEt.setFocusableInTouchMode(true);
      qnaTitleEt.requestFocus();
      qnaContentEt.setFocusable(true);
      qnaContentEt.setFocusableInTouchMode(true);
      qnaContentEt.requestFocus();

      if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // With the panel open, the player takes 60% of the longer measured side in landscape or
        // 50% in portrait. On a 2400 by 1080 layout that is 1440 px wide or 1200 px tall. Full
        // screen instead fills the container.
        resizePlayerFragment(player, (int)(Math.max(allArea.getMeasuredWidth(), allArea.getMeasuredHeight()) * 0.6), ViewGroup.LayoutParams.MATCH_PARENT);
      } else {
        resizePlayerFragment(player, ViewGroup.LayoutParams.MATCH_PARENT, (int)(Math.max(allArea.getMeasuredWidth(), allArea.getMeasuredHeight()) * 0.5));
      }
    }
    // Stored last, so the layout above is never affected by an earlier value.
    fullScreenMode = orientationChange;
  }

  /**
   * Uses FrameLayout params because the fragment sits in the FrameLayout video container. Its view
   * must already exist, meaning the fragment transaction has run.
   */
  private void resizePlayerFragment(Fragment fragment, int newWidth, int newHeight) {
    if (fragment != null) {
      View view = fragment.getView();
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(newWidth, newHeight);
      view.setLayoutParams(lp);
      view.requestLayout();
      Logger.v("ID-0527 fragment:" +view.getMeasuredWidth() + ", " + view.getMeasuredHeight());
      Logger.v("ID-0527 fragment newWidth:" +newWidth + ", " + newHeight);
    }
  }

  /**
   * Curriculum rows. A row shows its number, title, progress percent and length in minutes, is
   * clickable only when a file exists for the session's quality, and is highlighted when it is the
   * playing lecture.
   */
  private class CrclmListAdapter extends RecyclerView.Adapter<CrclmListAdapter.CrclmViewHolder>  {
    private List<CrclmItem> crclmItems;

    @Override
    public void onBindViewHolder(CrclmViewHolder holder, int position) {
      holder.crclmItem = crclmItems.get(position);
      String crclmNo = "";
      try {
        // Items numbered "0" show no numeric prefix. Any other item is shown as, for example, "3.
        // " plus its title.
        if ( "0".equalsIgnoreCase(crclmList.get(position).crclmNo)) {

        } else {
          crclmNo = holder.crclmItem.crclmNo + ". ";
        }
      } catch (Exception ex) {}
      holder.mvptNameTv.setText(crclmNo + holder.crclmItem.mvptName);
      holder.pLctrTimeTv.setText(holder.crclmItem.pLctrTime + "%");
      holder.lctrTimeTv.setText(holder.crclmItem.lctrTime + "분");

      // "H" sessions check the high-quality file flag and other sessions the regular flag. Rows
      // without a file are greyed out and made unclickable.
      if ("H".equalsIgnoreCase(sessionPlayData.qna_video_quality) ? holder.crclmItem.existDownHUrl==1:holder.crclmItem.existDownUrl==1){  //저화질/고화질 파일 존재 여부 확인
        holder.crclmLayout.setClickable(true);
        holder.mvptNameTv.setTextColor(Color.parseColor("#ffffff"));
        holder.pLctrTimeTv.setTextColor(Color.parseColor("#ffffff"));
        holder.lctrTimeTv.setTextColor(Color.parseColor("#ffffff"));
      } else {
        holder.crclmLayout.setClickable(false);
        holder.mvptNameTv.setTextColor(Color.parseColor("#75767e"));
        holder.pLctrTimeTv.setTextColor(Color.parseColor("#75767e"));
        holder.lctrTimeTv.setTextColor(Color.parseColor("#75767e"));
      }

      if (position == crclmIndex ) {
        holder.crclmLayout.setBackgroundColor(Color.parseColor("#00a8ff"));
      } else {
        holder.crclmLayout.setBackgroundColor(Color.parseColor("#252525"));
      }

    }

    @Override
    public CrclmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new CrclmViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    public CrclmListAdapter(List<CrclmItem> crclmItems)  {
      this.crclmItems = crclmItems;
    }

    /**
     * Swaps the backing list and redraws every row. updateCrclmList passes the same list it has
     * just changed.
     */
    private void updateData(List<CrclmItem> crclmItems) {
      this.crclmItems = crclmItems;
      notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
      return crclmItems == null ? 0 : crclmItems.size();
    }

    private class CrclmViewHolder extends RecyclerView.ViewHolder {
      CrclmItem crclmItem;
      final TextView mvptNameTv;
      final TextView pLctrTimeTv;
      final TextView lctrTimeTv;
      final View crclmLayout;

      CrclmViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.item_crclm, parent, false));
        mvptNameTv = (TextView) itemView.findViewById(R.id.mvptName_tv);
        pLctrTimeTv = (TextView) itemView.findViewById(R.id.pLctrTime_tv);
        lctrTimeTv = (TextView) itemView.findViewById(R.id.lctrTime_tv);
        crclmLayout = itemView.findViewById(R.id.crclm_layout);
        crclmLayout.setOnClickListener(new SingleClickListener() {
          @Override
          public void onSingleClick(View v) {
            // Tapping the playing row does nothing. Any other row becomes the target and is played
            // with defaultPlay true, so the continue prompt can be cancelled without stopping
            // playback.
            int position = getAdapterPosition();
              if (position != crclmIndex) {
                lectureIndex = position;
                playWithLoginCheck(true);
              }
          }
        });
      }
    }
  }

  /**
   * Index entries give start and end in seconds as strings. Each row shows the range formatted
   * from milliseconds, and the last tapped row is highlighted.
   */
  private class IndexListAdapter extends RecyclerView.Adapter<IndexListAdapter.IndexViewHolder>  {
    private List<PlayData.IndexItem> indexItems;

    @Override
    public void onBindViewHolder(IndexViewHolder holder, int position) {
      holder.indexItem = indexItems.get(position);
      int startTime = 0;
      int endTime = 0;
      try {
        // "75" becomes 75000 ms. If a value does not parse, that time and any after it stay at 0.
        startTime = Integer.parseInt(holder.indexItem.starttime) * 1000;
        endTime = Integer.parseInt(holder.indexItem.endtime)* 1000;
      } catch (NumberFormatException nfe) {
        nfe.printStackTrace();
      }

      holder.titleTv.setText(holder.indexItem.title);
      holder.timeTv.setText(String.format("%s - %s", AppUtils.getHourTimeFormat(startTime), AppUtils.getHourTimeFormat(endTime)));

      if (position == indexPosition ) {
        holder.indexLayout.setBackgroundColor(Color.parseColor("#00a8ff"));
      } else {
        holder.indexLayout.setBackgroundColor(Color.parseColor("#252525"));
      }

    }

    @Override
    public IndexViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new IndexViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    public IndexListAdapter(List<PlayData.IndexItem> indexItems)  {
      this.indexItems = indexItems;
    }

    @Override
    public int getItemCount() {
      return indexItems == null ? 0 : indexItems.size();
    }

    public void updateData(List<PlayData.IndexItem> indexItems) {
      this.indexItems = indexItems;
      notifyDataSetChanged();
    }

    private class IndexViewHolder extends RecyclerView.ViewHolder {
      PlayData.IndexItem indexItem;
      final TextView titleTv;
      final TextView timeTv;

      final View indexLayout;

      IndexViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.item_index, parent, false));
        titleTv = (TextView) itemView.findViewById(R.id.titleTv);
        timeTv = (TextView) itemView.findViewById(R.id.timeTv);
        indexLayout = itemView.findViewById(R.id.indexLayout);
        indexLayout.setOnClickListener(new SingleClickListener() {
          @Override
          public void onSingleClick(View v) {
            // Tapping a row seeks the player to its start in milliseconds, or to 0 if the value
            // does not parse, and redraws the list so only this row is highlighted.
            indexPosition = getAdapterPosition();
            int position = 0;
            try {
              position = Integer.parseInt(indexItem.starttime) * 1000;
            } catch (NumberFormatException nfe) {
              nfe.printStackTrace();
            }
            player.seekTo(position);
            IndexListAdapter.this.notifyDataSetChanged();
          }
        });
      }
    }
  }

}
