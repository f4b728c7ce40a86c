/*
 * Hosts the app's five bottom-navigation screens in one fragment container and decides, on each
 * launch or new intent, which one to show from the MiMacStudyApp login flag and the authNo, tname
 * and relmName extras. Every screen change goes through switchFragment, which records
 * currentPosition. That field is saved across recreation and drives the tab bar's starting
 * selection, back-button handling and tab blocking. onCreate registers a download-state receiver,
 * a network watcher and a process-lifecycle observer, and onDestroy removes them. Regaining a
 * network or resuming the process can restart downloads, and resuming the process also runs a
 * remote minimum-version check that may force an update.
 */
package com.ds.mimacstudy.smartnplayer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ds.mimacstudy.smartnplayer.fcm.PushPendingActivity;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLoginStatus;
import com.ds.mimacstudy.smartnplayer.network.gson.ResPushSetting;
import com.ds.mimacstudy.smartnplayer.view.bottomnavigation.BottomNavigationBar;
import com.ds.mimacstudy.smartnplayer.view.bottomnavigation.BottomNavigationItem;
import com.ds.mimacstudy.smartnplayer.zone.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.GsonBuilder;

import download.DownloadHelper;
import fragment.FavoritesFragment;
import fragment.HomeFragment;
import fragment.LectureListFragment;
import fragment.MyPageFragment;
import fragment.PushSettingDialog;
import fragment.TimelineFragment;
import logging.Logger;
import model.DownloadStateData;
import notification.NotificationHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import common.AppConfig;
import common.AppConstants;
import common.FileUtils;
import util.NetworkUtils;

public class MainActivity extends AppCompatActivity implements BottomNavigationBar.OnTabSelectedListener {

    /**
     * Key under which onSaveInstanceState stores MiMacStudyApp.isLogin so onCreate can restore the
     * login flag after the activity is recreated.
     */
    public static final String SAVE_INSTANCE_ISLOGIN = "isLogin";
    public static final String SAVE_INSTANCE_COOKIE = "cookie";
    public static final String KEY_INTENT = "intent";
    public static final String KEY_REQUEST_URL = "request-url";
    public static final String KEY_DELETE_URL = "delete-url";
    public static final String MIMAC_ID = "59";

    /**
     * Time in milliseconds of the back press that last showed the exit toast. Starting at 0 makes
     * the first press always fall outside the two-second window in onFinish.
     */
    private long lastBackPressTime = 0;

    /**
     * Tab indices. They must match the order in which onCreate adds the five items (home, lecture,
     * favorites, timeline, my page), because the bar reports positions by index and switchFragment
     * maps the same numbers to fragments.
     */
    public static final int ID_BOX_HOME = 0;
    public static final int ID_BOX_LCTR = 1;
    public static final int ID_BOX_FAVORITES = 2;
    public static final int ID_BOX_TIMELINE = 3;
    public static final int ID_BOX_MYPAGE = 4;

    /**
     * Index of the tab whose fragment is shown. Only switchFragment changes it, and it survives
     * recreation through onSaveInstanceState.
     */
    private int currentPosition = 0;

    /**
     * Static reference set in onCreate so other code can reach this activity; onDummyNoti passes
     * it on.
     */
    public static Context mContext;

    /**
     * Used only by NetworkChangeReceiver on older releases, so that downloads restart when Wi-Fi
     * goes from absent to connected rather than on every broadcast.
     */
    private boolean wifiConnected = false;
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * Used on releases above Android 9. A non-null connectivityManager marks the callback as
     * registered, which stops startNetworkStateReceiver from registering it twice.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    private ConnectivityManager connectivityManager;
    /**
     * Kept so that a second forced-update prompt replaces the one already showing instead of
     * stacking on top of it.
     */
    private AlertDialog updateDialog;
    /**
     * Held so onDestroy can remove exactly this observer from the process-wide lifecycle, which
     * outlives the activity.
     */
    private LifecycleEventObserver processObserver;
    private MiMacStudyApp app;

    private BottomNavigationBar bottomNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Restores the login flag and the last tab after recreation. A missing key yields the
        // defaults: false and the home tab.
        if (savedInstanceState != null) {
            try {
                MiMacStudyApp.isLogin = savedInstanceState.getBoolean(SAVE_INSTANCE_ISLOGIN, false);
                currentPosition = savedInstanceState.getInt("currentPosition", 0);

            } catch (Exception e) {
            }

        }

        // 외부에서 접근을 위해서 셋팅
        mContext = MainActivity.this;
        // Application instance that supplies the network interface used by checkPushSetting and
        // checkAndRunLogin.
        app = (MiMacStudyApp) getApplication();

        // nav 초기화
        bottomNavigation = (BottomNavigationBar) findViewById(R.id.navigation);
        bottomNavigation.setBarBackgroundColor(R.color.bottom_navi_bg);
        // Tab events arrive in onTabSelected. Items are added later in onCreate, after the first
        // fragment has been chosen.
        bottomNavigation.setTabSelectedListener(this);
        bottomNavigation.setMode(BottomNavigationBar.MODE_SHIFTING);
        bottomNavigation.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        // Logged-in launches are routed by three optional extras. getStringExtra gives null for an
        // absent key, and TextUtils.isEmpty treats null as empty.
        if (MiMacStudyApp.isLogin) {
            String authNo = "";
            try {
                authNo = getIntent().getStringExtra("authNo");
            } catch (Exception e) {
                authNo = "";
            }
            String tname = "";
            try {
                tname = getIntent().getStringExtra("tname");
            } catch (Exception e) {
                tname = "";
            }
            String relmName = "";
            try {
                relmName = getIntent().getStringExtra("relmName");
            } catch (Exception e) {
                relmName = "";
            }
            Logger.v("ID-0708 onCreate authNo:" + authNo + ", tname:" + tname + ", relmName:" + relmName);
            // With no routing extras, the restored tab is shown (home on a fresh start) and then
            // the one-off follow-ups run. A non-empty push_ext, an unfinished first launch and
            // need_pw_Change each start their own activity. The push-setting check is
            // asynchronous, so its dialog appears later.
            if (TextUtils.isEmpty(authNo)
                    && TextUtils.isEmpty(tname)
                    && TextUtils.isEmpty(relmName)) {
                switchFragment(currentPosition, null);
                try {
                    String pushExt = getIntent().getStringExtra("push_ext");
                    if (!TextUtils.isEmpty(pushExt)) {
                        openPushPending(pushExt);
                    }
                } catch (Exception e) {
                }
                AppConfig appConfig = AppConfig.getInstance();
                if (!appConfig.isFirstLaunchFinished()) {
                    openCoachMark();
                }
                // Runs only when the stored flag is set; checkPushSetting then decides from the
                // server reply whether the dialog appears.
                if (AppConfig.getInstance().isShownPushSetting()) {
                    checkPushSetting();
                }

                // An absent extra gives null, which never equals Y, so the password page opens
                // only on an explicit Y in any letter case.
                if ("Y".equalsIgnoreCase(getIntent().getStringExtra("need_pw_Change"))) {
                    openChangePassword();
                }

            } else {
                // A tname or relmName equal to the fixed favorites label, compared ignoring case,
                // opens the favorites tab. Any other combination opens the lecture list with all
                // three values passed as arguments.
                if ((!TextUtils.isEmpty(tname) && "즐겨찾기".equalsIgnoreCase(tname))
                        || (!TextUtils.isEmpty(relmName) && "즐겨찾기".equalsIgnoreCase(relmName))) {
                    switchFragment(ID_BOX_FAVORITES, null);

                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("authNo", authNo);
                    bundle.putString("tname", tname);
                    bundle.putString("relmName", relmName);
                    switchFragment(ID_BOX_LCTR, bundle);

                }
            }

        } else {
            // Logged-out users always land on the lecture tab. It receives tname only when tname
            // is non-empty; authNo and relmName are ignored here.
            Bundle bundle = null;
            try {
                String tname = "";
                tname = getIntent().getStringExtra("tname");
                Logger.v("ID-0415 tname:" + tname);
                if (!TextUtils.isEmpty(tname)) {
                    bundle = new Bundle();
                    try {
                        bundle.putString("tname", tname);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
            // Every branch above has already updated currentPosition through switchFragment, so
            // the bar built next starts on the tab actually shown. For example, a favorites-label
            // tname gives 2.
            switchFragment(ID_BOX_LCTR, bundle);
        }

        //add items
        bottomNavigation
                .addItem(new BottomNavigationItem(R.drawable.navi_home_off, R.string.title_home).setActiveColorResource(R.color.bottom_navi))
                .addItem(new BottomNavigationItem(R.drawable.navi_lecture_off, R.string.title_course).setActiveColorResource(R.color.bottom_navi))
                .addItem(new BottomNavigationItem(R.drawable.navi_favorite_off, R.string.title_favorites).setActiveColorResource(R.color.bottom_navi))
                .addItem(new BottomNavigationItem(R.drawable.navi_timeline_off, R.string.title_timeline).setActiveColorResource(R.color.bottom_navi))
                .addItem(new BottomNavigationItem(R.drawable.navi_mypage_off, R.string.title_mypage).setActiveColorResource(R.color.bottom_navi))
                .setFirstSelectedPosition(currentPosition)
                .initialise();

        // Registered after the first fragment is shown. onDestroy undoes the download, network and
        // process lifecycle registrations.
        registerDownloadReceiver();
        // Below Android 10 this registers a broadcast receiver instead of a network callback. Both
        // paths are guarded so a repeated call does not register twice.
        startNetworkStateReceiver();
        registerLifecycleObserver();

    }

    public void selectTab(int position) {
        bottomNavigation.selectTab(position);
    }

    public void selectTab(int position, boolean fetchIcon) {
        bottomNavigation.selectTab(position, fetchIcon);
    }

    /**
     * Rebuilds the bar while keeping its current selection; onConfigurationChanged calls it after
     * an orientation change.
     */
    private void reinitBottomNavigation() {
        bottomNavigation
                .setFirstSelectedPosition(bottomNavigation.getCurrentSelectedPosition())
                .initialise();
    }

    /**
     * Observes the whole app process rather than this activity, so ON_RESUME arrives when the app
     * returns to the foreground, not on every activity resume. Each return re-runs the remote
     * version check. On Android 12 and above it also restarts downloads when Wi-Fi is active.
     */
    private void registerLifecycleObserver() {
        processObserver = new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                        if (Lifecycle.Event.ON_RESUME.equals(event)) {
                            Logger.v("ID-0223 onStateChanged ON_RESUME:" + event);
                            checkMinAppVersion();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                if (AppUtils.isWifi(MiMacStudyApp.context)) {
                                    DownloadHelper.getInstance().restartDownload(MainActivity.this);
                                }
                            }

                        }
                    }
                };
        ProcessLifecycleOwner.get().getLifecycle().addObserver(processObserver);

    }

    /**
     * Listens for the app's own download-state action. RECEIVER_NOT_EXPORTED prevents broadcasts
     * sent by other apps from being delivered to it.
     */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ds.mimacstudy.smartnplayer.DownloadStateReceiver");
        registerReceiver(downloadStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Each broadcast carries a JSON string in the data extra describing one download. State 1
     * shows a started toast and state 2 a finished toast, with the lecture name passed through
     * FileUtils.replaceIllegalChar; other states are ignored. A missing or unparsable extra ends
     * in the empty catch, so no toast appears.
     */
    private BroadcastReceiver downloadStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ds.mimacstudy.smartnplayer.DownloadStateReceiver".equals(action)) {
                try {
                    String data = intent.getStringExtra("data");
                    DownloadStateData downloadStateData = (new GsonBuilder()).create().fromJson(data, DownloadStateData.class);
                    if (downloadStateData.state == 1) {
                        // 시작
                        AppUtils.toaster(context, FileUtils.replaceIllegalChar(downloadStateData.lecturename) + " 다운로드가 시작 되었습니다.");

                    } else if (downloadStateData.state == 2) {
                        // 완료
                        AppUtils.toaster(context, FileUtils.replaceIllegalChar(downloadStateData.lecturename) + " 다운로드가 완료 되었습니다.");

                    }

                } catch (Exception e) {
                }

            }
        }
    };

    /**
     * Opens the password-change page in WebviewActivity. The URL is the configured protocol prefix
     * followed by the constant path.
     */
    private void openChangePassword() {
        Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
        intent.putExtra("load_url", AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_CHANGE_PW);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_top);

    }

    /**
     * Starts CoachMarkActivity in walkthrough mode. onCreate and onNewIntent call this until
     * AppConfig reports the first launch as finished.
     */
    private void openCoachMark() {
        Intent intent = new Intent(MainActivity.this, CoachMarkActivity.class);
        intent.putExtra("mode", CoachMarkActivity.MODE_WALKTHROUGHS);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_top);

    }

    /**
     * Hands the raw push_ext payload unchanged to PushPendingActivity; only onCreate calls this.
     */
    private void openPushPending(String push_ext) {
        Intent intent = new Intent(MainActivity.this, PushPendingActivity.class);
        intent.putExtra("push_ext", push_ext);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_top);

    }

    /**
     * Asks the server for the push settings and shows PushSettingDialog when the user should be
     * prompted. The prompt appears when the reply is ok and either the first setting's smsType is
     * not P (ignoring case) or system notifications are off. A null or empty settings list counts
     * as not P. Failures, unsuccessful replies and exceptions such as a null body show nothing.
     */
    private void checkPushSetting() {

        AppConfig appConfig = AppConfig.getInstance();
        // The base URL is the configured protocol plus SERVER_URL. enqueue runs the call
        // asynchronously, so any dialog appears after onCreate has returned.
        Call<ResPushSetting> call = app.getNetworkInterface(appConfig.getUrlProtocol() + AppConstants.SERVER_URL).pushSettingListApi();
        call.enqueue(new Callback<ResPushSetting>() {
            @Override
            public void onFailure(Call<ResPushSetting> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<ResPushSetting> call, Response<ResPushSetting> response) {
                try {
                    if (response != null && response.isSuccessful()) {
                        ResPushSetting resPushSetting = response.body();
                        if (resPushSetting.ok) {
                            boolean smsPush = false;
                            if (resPushSetting.pushSetting != null && resPushSetting.pushSetting.size() > 0) {
                                if ("P".equalsIgnoreCase(resPushSetting.pushSetting.get(0).smsType)) {
                                    smsPush = true;
                                }
                            }
                            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(MainActivity.this);
                            // 푸시 Allow 상태를 알아야 함..
                            boolean isEnabled = notificationManagerCompat.areNotificationsEnabled();
                            // For example, smsType P with notifications allowed skips the dialog,
                            // while smsType P with notifications blocked in system settings still
                            // shows it.
                            if (!smsPush || !isEnabled) {
                                PushSettingDialog dialog = PushSettingDialog.getInstance();
                                dialog.show(getSupportFragmentManager(), dialog.getTag());
                            }
                        }

                    }
                } catch (Exception e) {
                }

            }
        });

    }

    /**
     * On Android 10 and above (SDK above P) this registers a NetworkCallback. Older versions fall
     * back to the connectivity broadcast receiver.
     */
    private void startNetworkStateReceiver() {
        Logger.v("ID-NETWORK startNetworkStateReceiver:" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Logger.v("ID-NETWORK startNetworkStateReceiver:" + Build.VERSION_CODES.M);
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // onAvailable runs on a ConnectivityManager thread, not the main thread, so the
                // restart is posted one second later through the bar's view handler; if the bar is
                // null, nothing is scheduled. On Android 12 and above the restart is skipped while
                // AppLifecycleObserver reports the background state. In that case the process
                // observer's ON_RESUME restarts downloads on Wi-Fi later.
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(@NonNull Network network) {
                        super.onAvailable(network);
                        if (bottomNavigation != null) {
                            bottomNavigation.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        if (!AppLifecycleObserver.Companion.getBackgroundState()) {
                                            DownloadHelper.getInstance().restartDownload(MainActivity.this);
                                        }
                                    } else {
                                        DownloadHelper.getInstance().restartDownload(MainActivity.this);
                                    }
                                }
                            }, 1000);

                        }
                    }

                    // Losing a network is only logged here.
                    @Override
                    public void onLost(@NonNull Network network) {
                        super.onLost(network);

                        Logger.v("ID-DDD onLost:");
                    }
                };
                NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
                // A network with any one of these transports matches, so a connection with only a
                // cellular transport never triggers a restart.
                requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
                requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH);
                NetworkRequest networkRequest = requestBuilder.build();
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
            }

        } else {
            registerWifiReceiver();
        }
    }

    /**
     * Returns early when a receiver already exists, so repeated calls register it once.
     * stopNetworkStateReceiver clears the field so it can be registered again.
     */
    private void registerWifiReceiver() {
        if (networkChangeReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver's onReceive acts only on CONNECTIVITY_ACTION, so these Wi-Fi state and
        // signal-strength broadcasts are delivered but ignored.
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.RSSI_CHANGED");
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, filter);
    }

    /**
     * Non-cancelable prompt that first dismisses any update dialog already showing. Its button
     * opens the store page through the market scheme and, if that start throws, falls back to the
     * web store page. Either way it then finishes this activity. Any exception while building the
     * dialog is swallowed, and then no prompt appears.
     */
    private void showUpdateRequiredDialog() {
        try {
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
            updateDialog = (new AlertDialog.Builder(MainActivity.this)).setCancelable(false).create();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.alert_title_one_button, (ViewGroup) findViewById(R.id.alert_layout));
            TextView messagetextview = (TextView) layout.findViewById(R.id.alert_message);
            String message = "필수 업데이트가 있습니다.\n앱 업데이트 후 이용 부탁드립니다.";
            messagetextview.setText(message);
            TextView okTextView = layout.findViewById(R.id.ok);
            okTextView.setText("확인");
            okTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateDialog.dismiss();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.ds.mimacstudy.smartnplayer")));
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=com.ds.mimacstudy.smartnplayer")));
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                    }
                    finish();

                }
            });
            updateDialog.setView(layout);
            // The animation style is set on the window attributes before show() so that the dialog
            // opens with DialogAnimation.
            WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();
            params.windowAnimations = R.style.DialogAnimation;
            updateDialog.show();
            DisplayMetrics display = getResources().getDisplayMetrics();
            // -2 is WRAP_CONTENT, so both width and height wrap the inflated layout.
            updateDialog.getWindow().setLayout(-2, -2);
        } catch (Exception ef) {

        }
    }

    /**
     * Uses the same version split as startNetworkStateReceiver so the mechanism that was
     * registered is the one removed. Clearing the fields lets a later start register again.
     */
    private void stopNetworkStateReceiver() {
        // 버전에 따라서도 분리가 필요함
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                connectivityManager = null;
            }
        } else {
            if (networkChangeReceiver != null) {
                unregisterReceiver(networkChangeReceiver);
                networkChangeReceiver = null;
            }
        }

    }

    /**
     * Any exception from unregistering is swallowed, so onDestroy always goes on to the remaining
     * cleanup.
     */
    private void unregisterDownloadReceiver() {
        try {
            MiMacStudyApp.context.unregisterReceiver(downloadStateReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Watcher used before Android 10. When a connectivity broadcast finds Wi-Fi connected while
     * the flag is false, it schedules a download restart one second later. The flag is set at
     * once, so further broadcasts within that second schedule nothing more. The delayed task
     * clears the flag again, so a later broadcast can schedule another restart.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //잘못된 인텐트일때 그냥 두
            } else {
                Logger.v("ID-NETWORK onReceive isWifiConnected:" + NetworkUtils.isWifiConnected(context));
                if (NetworkUtils.isWifiConnected(context)) {
                    if (!wifiConnected) {
                        bottomNavigation.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                wifiConnected = false; // 초기화
                                DownloadHelper.getInstance().restartDownload(MainActivity.this);
                            }
                        }, 1000);
                    }
                    wifiConnected = true;
                }
            }
        }
    }

    /**
     * Fetches remote config and compares min_version_aos with this app's version code; a larger
     * minimum opens the forced-update dialog. For example, a minimum of 120 against installed code
     * 115 shows it, while 115 against 115 does not. If the key is absent remotely, getLong falls
     * back to the XML defaults, or 0 when none, and 0 never triggers the dialog. Failures are only
     * logged.
     */
    private void checkMinAppVersion() {
        try {
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_default);
            // fetchAndActivate makes the fetched values active before the listener reads them.
            remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    try {
                        if (task.isSuccessful()) {
                            long minAppVersion = remoteConfig.getLong("min_version_aos");
                            // From Android 9 (SDK P) the long version code is read; older releases
                            // use the int versionCode field.
                            long curAppVersion = 1;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                curAppVersion = (MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).getLongVersionCode());
                            } else {
                                curAppVersion = (MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0).versionCode);
                            }
                            Logger.v("ID-0222 minAppVersion:" + minAppVersion + ", " + curAppVersion);

                            if (minAppVersion > curAppVersion) {
                                // 업데이트 모드 띄우고 현재 앱 종료
                                showUpdateRequiredDialog();
                            }

                        }
                    } catch (Exception e) {
                        Logger.v("ID-0223 checkMinAppVersion:" + e.toString());
                    }

                }
            });

        } catch (Exception e) {
            Logger.v("ID-0223 checkMinAppVersion:" + e.toString());
        }
    }

    /**
     * Sends the stored login id and device unique id to the login-status endpoint in
     * doubleloginchk mode. Only a successful reply whose result is change, ignoring case, has an
     * effect: a non-cancelable dialog whose button calls doLogin. Failures and any other result do
     * nothing.
     */
    public void checkAndRunLogin() {
        AppConfig appConfig = AppConfig.getInstance();
        String acctId = appConfig.getLoginId();
        String devUId = appConfig.getLoginUniqueId();
        Call<ResLoginStatus> call = app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL)
                .loginStatus("doubleloginchk", acctId, devUId);
        call.enqueue(new Callback<ResLoginStatus>() {
            @Override
            public void onFailure(Call<ResLoginStatus> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<ResLoginStatus> call, Response<ResLoginStatus> response) {
                if (response != null && response.isSuccessful()) {

                    ResLoginStatus resLoginStatus = response.body();
                    if ("change".equalsIgnoreCase(resLoginStatus.result)) {

                        String strBody = getString(R.string.do_login_msg);
                        final AlertDialog dialog = (new android.app.AlertDialog.Builder(MainActivity.this)).setCancelable(false).create();
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View layout = inflater.inflate(R.layout.alert_one_button, (ViewGroup) findViewById(R.id.alert_layout));
                        TextView messagetextview = (TextView) layout.findViewById(R.id.alert_message);
                        messagetextview.setText(strBody);
                        TextView okTextView = layout.findViewById(R.id.ok);
                        okTextView.setText("확인");
                        okTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // 로그인 다시 로그인으로 이동

                                doLogin();
                            }
                        });
                        dialog.setView(layout);
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.windowAnimations = R.style.DialogAnimation;
                        dialog.show();

                        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
                        // The width is 70% of the screen, e.g. (int)(1080 × 0.7) = 756 px on a
                        // 1080 px display; the height wraps the content.
                        dialog.getWindow().setLayout((int) (displaymetrics.widthPixels * 0.7), -2);
                    }

                }
            }
        });

    }

    /**
     * Delegates to onBackPressed, so on the lecture tab LectureListFragment decides what going
     * back does.
     */
    public void doCrclmList() {
        onBackPressed();
    }

    public void doLctrList() {
        app.removeLctrList(app.currentAuthNo);
    }

    /**
     * Opens LoginActivity with need_auto_login set to false, then finishes this activity so the
     * back stack no longer holds it.
     */
    public void doLogin() {
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        intent.putExtra("need_auto_login", false);
        startActivity(intent);
        finish();
    }

    /**
     * View-click entry point that behaves exactly like the system back button.
     */
    public void onBackBtn(View v) {
        Logger.d("ID-0225 MainActivity onBackBtn:");
        onBackPressed();
    }

    /**
     * On the lecture tab, the container's fragment is cast to LectureListFragment and handles back
     * itself. switchFragment sets position 1 and installs that fragment together. Every other tab
     * uses the double-press exit in onFinish.
     */
    @Override
    public void onBackPressed() {
        Logger.d("ID-0225 MainActivity onBackPressed:");
        if (currentPosition == ID_BOX_LCTR) {
            // 강좌목록 보고 있는건지 판단해서 처리
            ((LectureListFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).onBackPressed();

        } else {
            onFinish();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both orientations rebuild the bar with its selection kept; any other orientation value
        // leaves the bar alone.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
                reinitBottomNavigation();
                break;
        }
    }

    /**
     * Copies the app's databases directory into a SmartPlayerPlus folder on external storage
     * through FileUtils.copyFileOrDirectory.
     */
    public void onCopyDB(View v) {
        String inputPath = "/data/data/com.ds.mimacstudy.smartnplayer/databases/";
        String outputPath = Environment.getExternalStorageDirectory() + "/SmartPlayerPlus/";
        FileUtils.copyFileOrDirectory(inputPath, outputPath);
    }

    /**
     * Undoes the three registrations from onCreate. It also strips the routing extras from the
     * stored intent, so a later read of this same Intent object no longer routes to a lecture list
     * or a pending push.
     */
    @Override
    protected void onDestroy() {
        Logger.v("ID-LOGIN onDestroy " + MiMacStudyApp.isLogin);
        unregisterDownloadReceiver();
        stopNetworkStateReceiver();
        // The observer must be removed: the process lifecycle outlives this activity and would
        // otherwise keep calling into it.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(processObserver);
        try {
            getIntent().removeExtra("authNo");
        } catch (Exception e) {
        }
        try {
            getIntent().removeExtra("tname");
        } catch (Exception e) {
        }
        try {
            getIntent().removeExtra("relmName");
        } catch (Exception e) {
        }
        try {
            getIntent().removeExtra("push_ext");
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public void onDummyNoti(View v) {
        NotificationHelper.dummyNoti(mContext);
    }

    /**
     * Double-press exit: a call within 0 to 2000 ms of the one that showed the toast finishes the
     * activity. For example, presses at 10,000 and 11,500 ms give an interval of 1,500 and close
     * it. A press at 13,000 instead re-arms the timer and toasts again. A negative interval, as
     * after a clock change, also just toasts.
     */
    public void onFinish() {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - lastBackPressTime;

        if (0 <= intervalTime && 2000 >= intervalTime) {
            finish();
        } else {
            lastBackPressTime = tempTime;
            Toast.makeText(getApplicationContext(), "뒤로 버튼을 한번 더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * setIntent replaces the stored intent, so every later getIntent read sees the new extras,
     * including the tname lookups in the tab dialogs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        Logger.v("ID-LOGIN onNewIntent " + MiMacStudyApp.isLogin);
        // Routing differs from onCreate. With no extras, the home tab is shown rather than the
        // restored one. push_ext and the push-setting check are not handled. A favorites label
        // gets no special case and goes to the lecture list like any other extras.
        if (MiMacStudyApp.isLogin) {
            String authNo = "";
            try {
                authNo = getIntent().getStringExtra("authNo");
            } catch (Exception e) {
                authNo = "";
            }
            String tname = "";
            try {
                tname = getIntent().getStringExtra("tname");
            } catch (Exception e) {
                tname = "";
            }
            String relmName = "";
            try {
                relmName = getIntent().getStringExtra("relmName");
            } catch (Exception e) {
                relmName = "";
            }

            Logger.v("ID-0228 onNewIntent authNo:" + authNo + ", tname:" + tname + ", relmName:" + relmName);
            if (TextUtils.isEmpty(authNo)
                    && TextUtils.isEmpty(tname)
                    && TextUtils.isEmpty(relmName)) {
                switchFragment(ID_BOX_HOME, null);
                AppConfig appConfig = AppConfig.getInstance();
                if (!appConfig.isFirstLaunchFinished()) {
                    openCoachMark();
                }
                if ("Y".equalsIgnoreCase(getIntent().getStringExtra("need_pw_Change"))) {
                    openChangePassword();
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("authNo", authNo);
                bundle.putString("tname", tname);
                bundle.putString("relmName", relmName);
                switchFragment(ID_BOX_LCTR, bundle);
            }

        } else {
            Bundle bundle = null;
            try {
                String tname = "";
                tname = getIntent().getStringExtra("tname");
                Logger.v("ID-0415 tname:" + tname);
                if (!TextUtils.isEmpty(tname)) {
                    bundle = new Bundle();
                    try {
                        bundle.putString("tname", tname);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
            switchFragment(ID_BOX_LCTR, bundle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-applies the fixed or auto-hide bar setting on every resume, so a changed AppConfig value
     * takes effect when this activity returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();

        showBottomNavigationBar();

    }

    /**
     * Stores the login flag and tab index that onCreate reads back. super.onSaveInstanceState
     * additionally saves the fragment state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            outState.putBoolean(SAVE_INSTANCE_ISLOGIN, MiMacStudyApp.isLogin);
            outState.putInt("currentPosition", currentPosition);
            super.onSaveInstanceState(outState);

            Logger.v("ID-LOGIN onSaveInstanceState " + MiMacStudyApp.isLogin);

        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.v("ID-LOGIN onStop " + MiMacStudyApp.isLogin);
    }

    @Override
    public void onTabReselected(int position) {

    }

    /**
     * Tab clicks are gated by login state and connectivity. Logged in and online, any tab
     * switches. Logged in and offline, home, favorites and timeline are blocked behind a dialog
     * offering a relaunch or the lecture tab, while lecture and my page still switch.
     */
    @Override
    public void onTabSelected(int position) {

        Logger.v("ID-LOGIN onTabSelected isLogin:" + MiMacStudyApp.isLogin + ", position:" + position);
        if (MiMacStudyApp.isLogin) {
            boolean blockPosition = false;
            if (NetworkUtils.isNeworkConnected(MiMacStudyApp.context)) { // 네트워크 연결 체크
                blockPosition = false;

            } else {
                // 네트워크 비연결 상태
                // 홈,북마크,타임라인 - download 만 가능한 케이스 보완 처리
                if (position == ID_BOX_HOME ||
                        position == ID_BOX_TIMELINE ||
                        position == ID_BOX_FAVORITES) {
                    // Non-cancelable choice dialog. The cancel-side button relaunches the app from
                    // its launcher intent with CLEAR_TOP, and the ok-side button switches to the
                    // lecture tab.
                    final AlertDialog dialog = (new android.app.AlertDialog.Builder(MainActivity.this)).setCancelable(false).create();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.alert_two_button, (ViewGroup) findViewById(R.id.alert_layout));
                    TextView messagetextview = (TextView) layout.findViewById(R.id.alert_message);
                    messagetextview.setText(R.string.network_disconnect_02);

                    TextView cancelTextView = layout.findViewById(R.id.cancel);
                    cancelTextView.setText("새로고침");
                    cancelTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // 앱 재실행
                            Intent i = getBaseContext().getPackageManager().
                                    getLaunchIntentForPackage(getBaseContext().getPackageName());
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);

                        }
                    });
                    TextView okTextView = layout.findViewById(R.id.ok);
                    okTextView.setText("다운로드함으로 이동");
                    okTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();
                            // Reuses the tname the activity was opened with, as onCreate does for
                            // logged-out users. The bar is re-initialised on the lecture tab so
                            // its highlight matches the fragment shown.
                            Bundle bundle = null;
                            try {
                                String tname = "";
                                tname = getIntent().getStringExtra("tname");
                                Logger.v("ID-0415 tname:" + tname);
                                if (!TextUtils.isEmpty(tname)) {
                                    bundle = new Bundle();
                                    try {
                                        bundle.putString("tname", tname);
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                            }
                            switchFragment(ID_BOX_LCTR, bundle);
                            bottomNavigation.setFirstSelectedPosition(ID_BOX_LCTR).initialise();
                        }
                    });
                    dialog.setView(layout);
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.windowAnimations = R.style.DialogAnimation;
                    dialog.show();
                    DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
                    dialog.getWindow().setLayout((int) (displaymetrics.widthPixels * 0.7), -2);

                    // Marks the click as handled by the dialog, so the requested tab's fragment is
                    // not shown.
                    blockPosition = true;
                } else {
                    blockPosition = false;
                }

            }

            if (!blockPosition) {
                switchFragment(position, null);
            }

        } else {
            // Logged out and online, every tab opens a dialog instead of switching. One button
            // starts LoginActivity and finishes this one; the other goes to the lecture tab.
            // Logged out and offline, home, favorites and timeline show a toast, while lecture and
            // my page switch.
            if (NetworkUtils.isNeworkConnected(MiMacStudyApp.context)) { // 네트워크 연결 체크
                // 네트워크 연결 상태
                final AlertDialog dialog = (new android.app.AlertDialog.Builder(MainActivity.this)).setCancelable(false).create();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.alert_two_button, (ViewGroup) findViewById(R.id.alert_layout));
                TextView messagetextview = (TextView) layout.findViewById(R.id.alert_message);
                messagetextview.setText(R.string.network_connect);
                TextView cancelTextView = layout.findViewById(R.id.cancel);
                cancelTextView.setText("로그인");
                cancelTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // 로그인 다시 로그인으로 이동
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
                        finish();
                    }
                });
                TextView okTextView = layout.findViewById(R.id.ok);
                okTextView.setText("다운로드함으로 이동");
                okTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                        Bundle bundle = null;
                        try {
                            String tname = "";
                            tname = getIntent().getStringExtra("tname");
                            Logger.v("ID-0415 tname:" + tname);
                            if (!TextUtils.isEmpty(tname)) {
                                bundle = new Bundle();
                                try {
                                    bundle.putString("tname", tname);
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception e) {
                        }
                        switchFragment(ID_BOX_LCTR, bundle);
                        bottomNavigation.setFirstSelectedPosition(ID_BOX_LCTR).initialise();
                    }
                });
                dialog.setView(layout);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.windowAnimations = R.style.DialogAnimation;
                dialog.show();
                DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
                dialog.getWindow().setLayout((int) (displaymetrics.widthPixels * 0.7), -2);

            } else {
                // 네트워크 비연결 상태
                if (position == ID_BOX_HOME ||
                        position == ID_BOX_TIMELINE ||
                        position == ID_BOX_FAVORITES) {
                    Toast.makeText(MiMacStudyApp.context, R.string.network_disconnect_02, Toast.LENGTH_LONG).show();
                    // Moves the bar's highlight back to the tab still shown, since the requested
                    // screen was not opened.
                    selectTab(currentPosition);
                } else {
                    switchFragment(position, null);
                }

            }

        }
    }

    @Override
    public void onTabUnselected(int position) {

    }

    /**
     * Switches the bar between fixed and auto-hide mode. Fixed mode gives the fragment container a
     * bottom margin of bottom_navigation_height so content is not covered; auto-hide mode removes
     * the margin. Each branch acts only when the bar is in the other mode, so repeated calls
     * change nothing. The cast needs a CoordinatorLayout parent; otherwise the exception is
     * logged.
     */
    public void showBottomNavigationBar() {
        try {
            FrameLayout frameLayout = findViewById(R.id.fragmentContainer);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) frameLayout.getLayoutParams();
            AppConfig appConfig = AppConfig.getInstance();
            if (appConfig.isFixedBottomBar()) {
                if (bottomNavigation.isAutoHideEnabled()) {
                    float bottomMarginPx = getResources().getDimension(R.dimen.bottom_navigation_height);
                    params.setMargins(0, 0, 0, (int) bottomMarginPx);
                    bottomNavigation.show();
                    bottomNavigation.setAutoHideEnabled(false);
                }
            } else {
                if (!bottomNavigation.isAutoHideEnabled()) {
                    params.setMargins(0, 0, 0, 0);
                    bottomNavigation.show();
                    bottomNavigation.setAutoHideEnabled(true);
                }

            }
        } catch (Exception e) {
            Logger.e("ID-1202 showBottomNavigationBar:" + e.toString());
        }

    }

    /**
     * Maps a tab index to a new fragment and replaces the container's content. Only the lecture
     * tab reads the bundle, defaulting each missing value to an empty string; the other tabs
     * ignore it. currentPosition changes only for the five known indices.
     */
    public void switchFragment(int position, Bundle bundle) {
        Fragment fragment = null;
        Logger.v("ID-LOGIN switchFragment:" + position);
        switch (position) {
            case ID_BOX_HOME:
                currentPosition = position;
                fragment = new HomeFragment();
                break;
            case ID_BOX_LCTR:
                currentPosition = position;
                String relmNm = "";
                String authNo = "";
                String tname = "";
                if (bundle != null) {
                    authNo = bundle.getString("authNo", "");
                    tname = bundle.getString("tname", "");
                    relmNm = bundle.getString("relmName", "");
                }
                Logger.v("ID-0415 ID_BOX_LCTR tname:" + tname);
                fragment = LectureListFragment.newInstance(authNo, tname, relmNm);
                break;
            case ID_BOX_FAVORITES:
                currentPosition = position;
                fragment = new FavoritesFragment();
                break;
            case ID_BOX_TIMELINE:
                currentPosition = position;
                fragment = new TimelineFragment();
                break;
            case ID_BOX_MYPAGE:
                currentPosition = position;
                fragment = new MyPageFragment();
                break;
        }

        // commitAllowingStateLoss lets this run after onSaveInstanceState, for example from a
        // dialog click or onNewIntent. The cost is that the change can be lost if the activity is
        // then recreated; currentPosition is saved separately.
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment);
        ft.commitAllowingStateLoss();

    }

}
