/*
 * Runs the settings screen. It loads stored preferences from the AppConfig singleton into
 * checkboxes and labels, and writes each change back. A row click in onClick either toggles a
 * checkbox, which then reaches onCheckedChanged and persists the value, or opens a dialog or
 * another activity. Each list dialog preselects the stored index, and its OK handler stores the
 * checked position and refreshes the matching label. A media receiver is registered in onResume
 * and removed in onPause, and logout runs through a Retrofit call whose callback clears the stored
 * credentials.
 */
package com.ds.mimacstudy.smartnplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;

import com.ds.mimacstudy.smartnplayer.network.gson.ResLogin;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import dialogs.AttachInfoDialog;
import logging.Logger;
import common.AppConfig;
import common.AppConstants;
import common.FileUtils;
import common.StorageUtils;
import settings.NativeSettings;
import push.PushService;

/**
 * Implements both listener interfaces itself, so one onClick and one onCheckedChanged serve every
 * row, button and checkbox wired in initViews.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Preference toggles. Each one is paired with a row layout whose click flips it, and every
     * change of its checked state lands in onCheckedChanged, which persists it.
     */
    private CheckBox introSwitch;
    private CheckBox bottomMenuSwitch;
    private CheckBox youtubeSwitch;
    private CheckBox autoLoginSwitch;
    private CheckBox networkSwitch;
    private CheckBox playerSwitch;

    /**
     * Focus-mode button. Its background shows on or off from MyAccessibilityService.isFocusMode(),
     * and it is set to off directly when focus mode is cancelled from the dialog.
     */
    private View focusButton;
    private TextView versionText;

    /**
     * Application instance, cast in onCreate. It supplies the system manager for storage checks
     * and the Retrofit interface used for logout, and it holds the version strings set by
     * checkAppVersion.
     */
    private MiMacStudyApp app;

    /**
     * Registered on the application context only while the activity is resumed. Both mount and
     * unmount actions pass the filter, but only unmount changes state: it turns off external
     * storage use and redraws the storage labels.
     */
    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                AppConfig.getInstance().setUseExtSDCard(false, app.getSystemMgr());
                refreshStorageViews();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        app = (MiMacStudyApp) getApplication();

        // initViews must run first because checkAppVersion writes into versionText, which
        // initViews looks up.
        initViews();
        checkAppVersion();
        refreshStorageViews();
        refreshDecoderName();
        refreshThemeMode();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with registerMediaReceiver in onResume. Unregistering a receiver that is not
        // registered throws, so these two calls must stay balanced across the lifecycle.
        unregisterMediaReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the focus state right away, then checks it again after 1000 ms. Any exception in
        // the delayed update is ignored.
        focusButton.setBackgroundResource(MyAccessibilityService.isFocusMode() ? R.drawable.btn_set_on : R.drawable.btn_set_off);

        focusButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            focusButton.setBackgroundResource(MyAccessibilityService.isFocusMode() ? R.drawable.btn_set_on : R.drawable.btn_set_off);
                        } catch(Exception ex) {}
                    }
                });
            }
        }, 1000);

        registerMediaReceiver();
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the fade-in and slide-out-right transition whenever this screen closes, including
        // when it closes through the back button.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_slide_out_right);
    }

    /**
     * Routes the back button through onBackPressed, whose default handling ends in the overridden
     * finish and its exit animation.
     */
    public void onBackBtn(View v) {
        onBackPressed();
    }

    /**
     * Persists a toggle as soon as it changes, whether the change comes from a direct tap or from
     * setChecked in onClick or initViews. The network switch is inverted: checked means Wi-Fi-only
     * is off, so checking it stores setWiFiOnly(false).
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();

        if(id == R.id.intro_switch) {
            AppConfig.getInstance().setIntro(introSwitch.isChecked());
        }else if(id == R.id.bottom_menu_switch) {
            AppConfig.getInstance().setFixedBottomBar(bottomMenuSwitch.isChecked());
        }else if(id == R.id.youtubu_switch) {
            AppConfig.getInstance().setYoutube(youtubeSwitch.isChecked());
        }else if(id == R.id.auto_login_switch) {
            AppConfig.getInstance().setAutoLogin(autoLoginSwitch.isChecked());
        }else if(id == R.id.network_switch) {
            AppConfig.getInstance().setWiFiOnly(!networkSwitch.isChecked());
        }else if(id == R.id.player_switch) {
            AppConfig.getInstance().setDefaultPlyaer(playerSwitch.isChecked());
        }
    }

    /**
     * Row taps only toggle their checkbox and do not write config, so persistence stays in
     * onCheckedChanged. The other rows open dialogs or activities, and several settings wire both
     * a row id and a button id to the same branch.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.intro_layout) {
            introSwitch.setChecked(!introSwitch.isChecked());
        } else if (id == R.id.bottom_menu_layout) {
            bottomMenuSwitch.setChecked(!bottomMenuSwitch.isChecked());
        } else if (id == R.id.youtubu_layout) {
            youtubeSwitch.setChecked(!youtubeSwitch.isChecked());
        } else if (id == R.id.auto_login_layout) {
            autoLoginSwitch.setChecked(!autoLoginSwitch.isChecked());
        } else if (id == R.id.push_layout) {
            this.onPushClicked();
        } else if (id == R.id.network_layout) {
            networkSwitch.setChecked(!networkSwitch.isChecked());
        } else if (id == R.id.player_layout) {
            playerSwitch.setChecked(!playerSwitch.isChecked());
        } else if (id == R.id.logout_layout || id == R.id.logout_btn) {
            this.showLogoutDialog();
        } else if (id == R.id.focus_layout || id == R.id.focus_btn) {
            // When focus mode is already on, the user is offered cancellation; otherwise
            // FocusActivity opens with a slide-up transition.
            if (MyAccessibilityService.isFocusMode()) {
                showFocusCancelDialog();
            } else {
                Intent intent = new Intent(this, FocusActivity.class);
                startActivity(intent);

                overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_fade_out);
            }
        } else if (id == R.id.member_layout || id == R.id.member_btn) {
            // The member page URL is the configured protocol plus a fixed path. The terms and
            // policy rows below build their URLs the same way.
            String url = AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_MODIFY;
            startWebview(url);
        } else if (id == R.id.modify_layout || id == R.id.modify_btn) {
            this.showWithdrawDialog();
        } else if (id == R.id.decorder_layout) {
            this.showDecoderDialog();
        } else if (id == R.id.storage_layout) {
            this.showStorageDialog();
        } else if (id == R.id.mode_layout) {
            this.showThemeDialog();
        } else if (id == R.id.terms_tv) {
            startWebview(AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_TREMS);
        } else if (id == R.id.policy_tv) {
            startWebview(AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_POLICY);
        } else if (id == R.id.update_layout) {
            this.openAppInfo();
        } else if (id == R.id.guide_layout) {
            this.openGuide();
        } else if (id == R.id.attach_layout) {
            AttachInfoDialog dialog = new AttachInfoDialog();
            dialog.show(getSupportFragmentManager(), dialog.getTag());
        }
    }

    /**
     * With notifications enabled, the in-app push settings screen opens. Otherwise a dialog leads
     * to the system notification settings through notificationLauncher.
     */
    private void onPushClicked() {
        NotificationManagerCompat nm = NotificationManagerCompat.from(MiMacStudyApp.context);
        boolean bEnabled = nm.areNotificationsEnabled();
        if(bEnabled == true) {
            openPushSettings();
        } else {
            showPushPermissionDialog();
        }
    }

    /**
     * Builds a cancelable two-button confirmation that shows the remaining focus time. On OK it
     * turns focus mode off and zeroes the stored end and set times.
     */
    private void showFocusCancelDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .create();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.alert_two_button, (ViewGroup) findViewById(R.id.alert_layout));

        // Remaining time in milliseconds, taken from the stored end time. For example, an end time
        // 90000 ms after now gives 90000, which FileUtils.getDuration then formats.
        long lRemainSec = AppConfig.getInstance().getFocusEndTime() - System.currentTimeMillis();
        String strRemainTime = FileUtils.getDuration(lRemainSec);
        String strString = "집중학습 시간이 " + strRemainTime + " 남았습니다.\n해제하시겠습니까?";

        SpannableStringBuilder ssb = new SpannableStringBuilder(strString);
        // Colors characters 9 up to 20 in red. Index 9 is the first character after the
        // 9-character prefix, so the span starts at the formatted remaining time and covers a
        // fixed 11 characters.
        ssb.setSpan(new ForegroundColorSpan(Color.RED), 9, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Text size is set in pixels from a dimension resource. Any failure here leaves the
        // layout's default size, and the message is still appended below.
        try {
            TextView message = dialogView.findViewById(R.id.alert_message);
            float fSize = getResources().getDimension(R.dimen.alert_font_title);
            message.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
        } catch(Exception ex) {}

        ((TextView)dialogView.findViewById(R.id.alert_message)).append(ssb);
        TextView btn = dialogView.findViewById(R.id.cancel);
        btn.setText("취소");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn = dialogView.findViewById(R.id.ok);
        btn.setText("확인");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the focus flag and both stored times, and switches the button to off at
                // once instead of waiting for onResume.
                dialog.dismiss();
                focusButton.setBackgroundResource(R.drawable.btn_set_off);
                AppConfig.getInstance().setFocusMode(false);
                AppConfig.getInstance().setFocusEndTime(0);
                AppConfig.getInstance().setFocusSetTime(0);
            }
        });

        // The window animation is set on the attributes before show. The width is set after show,
        // to 70% of the screen width; for example, a 1080 px-wide display gives 756 px.
        dialog.setView(dialogView);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.DialogAnimation;
        dialog.show();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dialog.getWindow().setLayout((int)(dm.widthPixels * .7), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Wires every row and button to this activity as the click listener and loads each checkbox
     * from AppConfig. Each checkbox gets its listener before setChecked, so a stored true fires
     * onCheckedChanged, which writes back the value just read.
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Throws if no action bar is present after setSupportActionBar. Otherwise it hides the
        // toolbar title.
        Objects.requireNonNull(actionBar).setDisplayShowTitleEnabled(false);

        findViewById(R.id.intro_layout).setOnClickListener(this);
        introSwitch = findViewById(R.id.intro_switch);
        introSwitch.setButtonDrawable(R.drawable.selector_switch);
        introSwitch.setOnCheckedChangeListener(this);
        introSwitch.setChecked(AppConfig.getInstance().isIntro());

        findViewById(R.id.bottom_menu_layout).setOnClickListener(this);
        bottomMenuSwitch = findViewById(R.id.bottom_menu_switch);
        bottomMenuSwitch.setButtonDrawable(R.drawable.selector_switch);
        bottomMenuSwitch.setOnCheckedChangeListener(this);
        bottomMenuSwitch.setChecked(AppConfig.getInstance().isFixedBottomBar());

        findViewById(R.id.youtubu_layout).setOnClickListener(this);
        youtubeSwitch = findViewById(R.id.youtubu_switch);
        youtubeSwitch.setButtonDrawable(R.drawable.selector_switch);
        youtubeSwitch.setOnCheckedChangeListener(this);
        youtubeSwitch.setChecked(AppConfig.getInstance().isYoutube());

        findViewById(R.id.focus_layout).setOnClickListener(this);
        focusButton = findViewById(R.id.focus_btn);
        focusButton.setOnClickListener(this);

        findViewById(R.id.auto_login_layout).setOnClickListener(this);
        autoLoginSwitch = findViewById(R.id.auto_login_switch);
        autoLoginSwitch.setButtonDrawable(R.drawable.selector_switch);
        autoLoginSwitch.setOnCheckedChangeListener(this);
        autoLoginSwitch.setChecked(AppConfig.getInstance().isAutoLogin());

        // The logout row and button get a click listener only when the login flag is set at the
        // moment this screen is created.
        if(MiMacStudyApp.isLogin == true) {
            findViewById(R.id.logout_layout).setOnClickListener(this);
            findViewById(R.id.logout_btn).setOnClickListener(this);
        }

        findViewById(R.id.member_layout).setOnClickListener(this);
        findViewById(R.id.member_btn).setOnClickListener(this);

        findViewById(R.id.modify_layout).setOnClickListener(this);
        findViewById(R.id.modify_btn).setOnClickListener(this);

        findViewById(R.id.push_layout).setOnClickListener(this);

        findViewById(R.id.network_layout).setOnClickListener(this);
        networkSwitch = findViewById(R.id.network_switch);
        networkSwitch.setButtonDrawable(R.drawable.selector_switch);
        networkSwitch.setOnCheckedChangeListener(this);
        // The stored Wi-Fi-only flag is inverted for display, mirroring the inversion in
        // onCheckedChanged.
        networkSwitch.setChecked(!AppConfig.getInstance().isWifiOnly());

        findViewById(R.id.player_layout).setOnClickListener(this);
        playerSwitch = findViewById(R.id.player_switch);
        playerSwitch.setButtonDrawable(R.drawable.selector_switch);
        playerSwitch.setOnCheckedChangeListener(this);
        playerSwitch.setChecked(AppConfig.getInstance().isDefaultPlayer());

        findViewById(R.id.mode_layout).setOnClickListener(this);
        findViewById(R.id.decorder_layout).setOnClickListener(this);
        findViewById(R.id.storage_layout).setOnClickListener(this);

        findViewById(R.id.update_layout).setOnClickListener(this);
        findViewById(R.id.guide_layout).setOnClickListener(this);

        findViewById(R.id.terms_tv).setOnClickListener(this);
        findViewById(R.id.policy_tv).setOnClickListener(this);


        // The study info section and its attach row are shown and wired only on Android 11 (API
        // 30) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            findViewById(R.id.studyinfoLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.attach_layout).setOnClickListener(this);
        }

        versionText = findViewById(R.id.version_tv);
    }

    /**
     * List positions double as decoder type values. The stored type preselects its row and the
     * checked position is stored back on OK, so the order of decoderModeName defines those values.
     */
    private void showDecoderDialog() {

        final int decorderType = AppConfig.getInstance().getDecorderType();

        ArrayAdapter<String> origentationAdapter = new ArrayAdapter<>(this,
                R.layout.select_dialog_singlechoice);

        for(String s : MiMacStudyApp.decoderModeName) {
            origentationAdapter.add(s);
        }

        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.alert_list, (ViewGroup) findViewById(R.id.alert_layout));

        ((TextView)dialogView.findViewById(R.id.alert_title)).setText("재생디코더");

        final ListView list = dialogView.findViewById(R.id.alert_list);
        list.setAdapter(origentationAdapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(decorderType, true);

        TextView btn = dialogView.findViewById(R.id.cancel);
        btn.setText("취소");
        // Cancel only dismisses the dialog; nothing is stored.
        btn.setOnClickListener(v -> dismissFocusDialog(dialog, v));
        btn = dialogView.findViewById(R.id.ok);
        btn.setText("확인");
        btn.setOnClickListener(v -> applyDecoderSelection(dialog, list, v));

        dialog.setView(dialogView);
        WindowManager.LayoutParams params = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        params.windowAnimations = R.style.DialogAnimation;
        dialog.show();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dialog.getWindow().setLayout((int)(dm.widthPixels * .7), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static void dismissFocusDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Stores the checked row index as the decoder type, then redraws the label, which indexes
     * decoderModeName with that same value.
     */
    private void applyDecoderSelection(AlertDialog dialog, ListView list, View v) {
        dialog.dismiss();
        AppConfig.getInstance().setDecorderType(list.getCheckedItemPosition());
        refreshDecoderName();
    }

    /**
     * Non-cancelable, so only its two buttons close it.
     */
    private void showLogoutDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .create();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.alert_two_button, (ViewGroup) findViewById(R.id.alert_layout));

        ((TextView)dialogView.findViewById(R.id.alert_message)).setText("로그아웃 하시겠습니까?");
        TextView btn = dialogView.findViewById(R.id.cancel);
        btn.setText("취소");
        btn.setOnClickListener(v -> dismissLogoutDialog(dialog, v));
        btn = dialogView.findViewById(R.id.ok);
        btn.setText("확인");
        btn.setOnClickListener(v -> requestLogout(dialog, v));

        dialog.setView(dialogView);
        WindowManager.LayoutParams params = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        params.windowAnimations = R.style.DialogAnimation;
        dialog.show();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dialog.getWindow().setLayout((int)(dm.widthPixels * .7), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static void dismissLogoutDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Sends the logout request to the server URL built from the configured protocol. All clean-up
     * happens in LogoutCallback, and only once a successful response arrives.
     */
    private void requestLogout(AlertDialog dialog, View v) {
        dialog.dismiss();

        app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol()+ AppConstants.SERVER_URL).logout()
                .enqueue(new LogoutCallback(this));
    }

    /**
     * Confirmation shown before withdrawal. Confirming opens the member-leave page in the in-app
     * web view rather than calling the server directly.
     */
    private void showWithdrawDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .create();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.alert_two_button, (ViewGroup) findViewById(R.id.alert_layout));

        ((TextView)dialogView.findViewById(R.id.alert_message)).setText("탈퇴 전 이용 중인 서비스 및\n안내사항을 반드시 확인해 주세요");
        TextView btn = dialogView.findViewById(R.id.cancel);
        btn.setText("취소");
        btn.setOnClickListener(v -> dismissWithdrawDialog(dialog, v));
        btn = dialogView.findViewById(R.id.ok);
        btn.setText("탈퇴");
        btn.setOnClickListener(v -> withdrawMembership(dialog, v));

        dialog.setView(dialogView);
        WindowManager.LayoutParams params = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        params.windowAnimations = R.style.DialogAnimation;
        dialog.show();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dialog.getWindow().setLayout((int)(dm.widthPixels * .7), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static void dismissWithdrawDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void withdrawMembership(AlertDialog dialog, View v) {
        dialog.dismiss();

        String url = AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_MEMBERLEAVE;
        startWebview(url);
    }

    /**
     * Single-button notice, shown when the external option is picked while no card is found.
     */
    private void showNoExternalStorageDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .create();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.alert_one_button, (ViewGroup) findViewById(R.id.alert_layout));

        ((TextView)dialogView.findViewById(R.id.alert_message)).setText("발견된 외장메모리가 없습니다.");
        TextView btn = dialogView.findViewById(R.id.ok);
        btn.setText("확인");
        btn.setOnClickListener(v -> dismissOneButtonDialog(dialog, v));

        dialog.setView(dialogView);
        WindowManager.LayoutParams params = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        params.windowAnimations = R.style.DialogAnimation;
        dialog.show();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dialog.getWindow().setLayout((int)(dm.widthPixels * .7), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static void dismissOneButtonDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Offered when notifications are disabled. Its settings button hands off to
     * notificationLauncher.
     */
    private void showPushPermissionDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .create();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.alert_two_button, (ViewGroup) findViewById(R.id.alert_layout));

        ((TextView)dialogView.findViewById(R.id.alert_message)).setText("기기 설정에서 대성마이맥Player\n알림(PUSH)을 허용해주세요.");
        TextView btn = dialogView.findViewById(R.id.cancel);
        btn.setText("취소");
        btn.setOnClickListener(v -> dismissPushDialog(dialog, v));
        btn = dialogView.findViewById(R.id.ok);
        btn.setText("설정");
        btn.setOnClickListener(v -> openNotificationSettings(dialog, v));

        dialog.setView(dialogView);
        WindowManager.LayoutParams params = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        params.windowAnimations = R.style.DialogAnimation;
        dialog.show();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dialog.getWindow().setLayout((int)(dm.widthPixels * .7), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static void dismissPushDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity is started, as the Activity Result API requires. A true result opens push settings;
     * false shows a toast.
     */
    private ActivityResultLauncher<Void> notificationLauncher = registerResultLauncher(
            SettingActivity.this, new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    Logger.v("ID-0817 onActivityResult:" + result);
                    if(result == true) {
                        openPushSettings();
                    } else {
                        Toast.makeText(SettingActivity.this, "권한 요청에 동의하지 않으면 알림을 받을 수 없습니다.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
    );

    /**
     * Takes the caller registry as a parameter. The launcher it returns is bound to
     * NotificationSettingsContract and the given callback.
     */
    ActivityResultLauncher<Void> registerResultLauncher(ActivityResultCaller registry, ActivityResultCallback<Boolean> callback) {
        return registry.registerForActivityResult(new NotificationSettingsContract(), callback);
    }

    // Opens the system notification settings of this app and reports whether notifications are enabled afterwards
    final class NotificationSettingsContract extends ActivityResultContract<Void, Boolean> {
        private Context context;

        /**
         * Targets this app's notification page in system settings. NEW_TASK is added only for a
         * non-activity context, because starting an activity from such a context requires that
         * flag.
         */
        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Void unused) {
            this.context = context;
            final Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getApplicationContext().getPackageName());

            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            return intent;
        }

        /**
         * The result code is only logged. The answer is the notification permission state read
         * after the user returns, and any exception during that read yields false.
         */
        @Override
        public Boolean parseResult(int resultCode, Intent intent) {
            Logger.v("ID-0817 parseResult resultCode:" + resultCode);
            boolean bRet = false;

            try {
                NotificationManagerCompat nm = NotificationManagerCompat.from(MiMacStudyApp.context);
                bRet = nm.areNotificationsEnabled();
            } catch(Exception ex) {
                Logger.v("ID-0817 parseResult [ERR]:" + ex);
            }

            Logger.v("ID-0817 parseResult bRet:" + bRet);
            return bRet;
        }
    }

    private void openNotificationSettings(AlertDialog dialog, View v) {
        dialog.dismiss();

        // The input is null because the contract's input type is Void.
        notificationLauncher.launch(null);
    }

    /**
     * Position 1 is the external option. Picking it with no card present shows a notice and moves
     * the check back to internal, so OK then stores internal.
     */
    private void onStorageItemSelected(ListView list, AdapterView<?> adapterView, View view, int i, long l) {
        if(i == 1) {
            if(StorageUtils.isSDCardExist(app.getSystemMgr()) == false) {
                showNoExternalStorageDialog();
                list.setItemChecked(0, true);
            }
        }
    }

    /**
     * Positions 0 and 1 map to internal and external, and the current mode decides which one is
     * preselected.
     */
    private void showStorageDialog() {
        boolean bExt = StorageUtils.isSDCardMode(app.getSystemMgr());
        final int storageType = true == bExt ? 1 : 0;

        ArrayAdapter<String> storageAdapter = new ArrayAdapter<>(this,
                R.layout.select_dialog_singlechoice);
        storageAdapter.add("내장");
        storageAdapter.add("외장");

        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.alert_list, (ViewGroup) findViewById(R.id.alert_layout));

        ((TextView)dialogView.findViewById(R.id.alert_title)).setText("저장소 위치");

        final ListView list = dialogView.findViewById(R.id.alert_list);
        list.setAdapter(storageAdapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(storageType, true);
        // Each tap is checked immediately, so an external choice with no card is undone before OK
        // is pressed.
        list.setOnItemClickListener((adapterView, view, i, l) -> onStorageItemSelected(list, adapterView, view, i, l));

        TextView btn = dialogView.findViewById(R.id.cancel);
        btn.setText("취소");
        btn.setOnClickListener(v -> dismissStorageDialog(dialog, v));
        btn = dialogView.findViewById(R.id.ok);
        btn.setText("확인");
        btn.setOnClickListener(v -> applyStorageSelection(dialog, list, v));

        dialog.setView(dialogView);
        WindowManager.LayoutParams params = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        params.windowAnimations = R.style.DialogAnimation;
        dialog.show();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dialog.getWindow().setLayout((int)(dm.widthPixels * .7), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static void dismissStorageDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Only position 1 selects external storage. Any other position, including none checked,
     * selects internal.
     */
    private void applyStorageSelection(AlertDialog dialog, ListView list, View v) {
        dialog.dismiss();
        int pos = list.getCheckedItemPosition();
        boolean sel = pos == 1;

        AppConfig.getInstance().setUseExtSDCard(sel, app.getSystemMgr());
        refreshStorageViews();
    }

    /**
     * The theme list position is stored as the theme mode, so the order of AppConstants.THEME_MODE
     * defines the mode values.
     */
    private void showThemeDialog() {
        final int themeMode = AppConfig.getInstance().getThemeMode();

        ArrayAdapter<String> themeAdapter = new ArrayAdapter<>(this,
                R.layout.select_dialog_singlechoice);

        for(String s : AppConstants.THEME_MODE) {
            themeAdapter.add(s);
        }

        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.alert_list, (ViewGroup) findViewById(R.id.alert_layout));

        ((TextView)dialogView.findViewById(R.id.alert_title)).setText("모드설정");

        final ListView list = dialogView.findViewById(R.id.alert_list);
        list.setAdapter(themeAdapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setItemChecked(themeMode, true);

        TextView btn = dialogView.findViewById(R.id.cancel);
        btn.setText("취소");
        btn.setOnClickListener(v -> dismissThemeDialog(dialog, v));
        btn = dialogView.findViewById(R.id.ok);
        btn.setText("확인");
        btn.setOnClickListener(v -> applyThemeSelection(dialog, list, v));

        dialog.setView(dialogView);
        WindowManager.LayoutParams params = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        params.windowAnimations = R.style.DialogAnimation;
        dialog.show();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dialog.getWindow().setLayout((int)(dm.widthPixels * .7), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static void dismissThemeDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void applyThemeSelection(AlertDialog dialog, ListView list, View v) {
        dialog.dismiss();
        AppConfig.getInstance().setThemeMode(list.getCheckedItemPosition());
        // Applies the theme app-wide from the value just stored, then updates the label on this
        // screen.
        MiMacStudyApp.applyTheme(AppConfig.getInstance().getThemeMode());
        refreshThemeMode();
    }

    private void openAppInfo() {
        Intent intent = new Intent(this, AppInfoActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
    }

    /**
     * Uses the same slide-in transition as the other forward navigations on this screen.
     */
    private void openPushSettings() {
        Intent intent = new Intent(this, PushSettingActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
    }

    /**
     * Media broadcasts carry file URIs, so the filter needs the file scheme for them to match.
     * Registration goes to the application context and is undone in onPause.
     */
    private void registerMediaReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addDataScheme("file");

        MiMacStudyApp.context.registerReceiver(mediaReceiver, filter);
    }

    private void unregisterMediaReceiver() {
        MiMacStudyApp.context.unregisterReceiver(mediaReceiver);
    }

    /**
     * Opens the coach-mark screen in walkthrough mode, passed through the mode extra.
     */
    private void openGuide() {
        Intent intent = new Intent(this, CoachMarkActivity.class);
        intent.putExtra("mode", CoachMarkActivity.MODE_WALKTHROUGHS);
        startActivity(intent);

        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
    }

    /**
     * Indexes decoderModeName directly, so the stored type must be a valid index or this throws.
     */
    private void refreshDecoderName() {
        int decorderType = AppConfig.getInstance().getDecorderType();
        TextView decorderText = findViewById(R.id.decorder_tv);
        decorderText.setText(MiMacStudyApp.decoderModeName[decorderType]);
    }

    /**
     * The label shows internal or external from the current mode. The size line reads total and
     * available bytes from the same storage root path and joins them as total / available.
     */
    private void refreshStorageViews() {
        TextView textView = findViewById(R.id.storage_tv);
        textView.setText(StorageUtils.isSDCardMode(app.getSystemMgr()) ? "외장" : "내장");

        String strTotal = NativeSettings.getStoageRootPath(this);
        String strAvail = NativeSettings.getStoageRootPath(this);

        String strString = StorageUtils.getTotalBytesFormat(strTotal) + " / " + StorageUtils.getAvailableBytesFormat(strAvail);
        textView = findViewById(R.id.space_tv);
        textView.setText(strString);
    }

    /**
     * Reads THEME_MODE by index with the stored mode, which must be within the list's bounds.
     */
    private void refreshThemeMode() {
        final int themeMode = AppConfig.getInstance().getThemeMode();
        TextView textView = findViewById(R.id.mode_tv);
        textView.setText(AppConstants.THEME_MODE.get(themeMode));
    }

    /**
     * Stores both version strings on the application object. The badge appears only when a latest
     * version is stored and differs ignoring case; for example, current 2.1.0 against stored 2.1.1
     * shows it, while 2.1.0 against 2.1.0 or an empty value does not. Showing the badge is posted
     * to the view's message queue.
     */
    private void checkAppVersion() {
        app.currentAppVersion = FileUtils.getAppVersion();
        versionText.setText(app.currentAppVersion);

        app.marketAppVersion = AppConfig.getInstance().getLatestVersion();

        if(!TextUtils.isEmpty(app.marketAppVersion)) {
            if(!app.currentAppVersion.equalsIgnoreCase(app.marketAppVersion)) {
                versionText.post(() -> showUpdateBadge());
            }
        }
    }

    /**
     * Removes all cookies with no completion callback, then flushes the cookie store. Any
     * exception is ignored.
     */
    public static void clearCookies(Context context) {
        try {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } catch(Exception ex) {}
    }

    /**
     * Lists the entries of the cache directory's parent and logs each one with that directory's
     * absolute path; nothing is removed. requireNonNull throws if the listing returns null.
     */
    public static void clearApplicationData() {
        File cache = MiMacStudyApp.context.getCacheDir();
        File appDir = new File(cache.getParent());
        if(appDir.exists()){
            String[] children = appDir.list();
            for(String s : Objects.requireNonNull(children)) {
                Logger.v("ID-0217 " + appDir.getAbsolutePath() + ", " + s);
            }
        }
    }

    private void showUpdateBadge() {
        findViewById(R.id.update_new_iv).setVisibility(View.VISIBLE);
    }

    /**
     * Passes the URL to WebviewActivity in the load_url extra. Every web page opened from this
     * screen goes through here.
     */
    private void startWebview(String url) {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("load_url", url);
        startActivity(intent);

        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
    }

    /////////////////////////////
    /// 외장메모리 저장확인 텍스트 파일 만들기
    public static void saveExternalStrogeSig(String path) {
        // Appends the fixed name sdSig.txt to the given directory, creates the file and writes
        // fixed marker text into it. An IOException is only printed.
        String sigFileName = "sdSig.txt";
        path += "/" + sigFileName;
        File f = new File(path);
        FileWriter fw = null;
        try {
            Logger.i("SaveExternalStrogeSig Path=>" + path);
            f.createNewFile();
            fw = new FileWriter(f);
            String str = "SDCHECK";
            fw.write(str);
            fw.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the activity in a field because a static nested class has no outer reference. A
     * failure is ignored, so the user stays logged in and stays on this screen.
     */
    static final class LogoutCallback implements Callback<ResLogin> {
        final SettingActivity activity;

        LogoutCallback(SettingActivity v) {
            activity = v;
        }

        @Override
        public void onFailure(Call<ResLogin> call, Throwable t) {
        }

        @Override
        public void onResponse(Call<ResLogin> call, Response<ResLogin> response) {
            // A null or unsuccessful response leaves every stored value as it is.
            if(response == null)
                return;

            if(response.isSuccessful() == false)
                return;

            // finish only schedules closing, so the activity is still usable below for its context
            // and system services. The stored name, ids and password are cleared and the login
            // type is set back to idpw.
            activity.finish();
            AppConfig.getInstance().setLoginName("");
            AppConfig.getInstance().setLoginId("");
            AppConfig.getInstance().setLoginPw("");
            AppConfig.getInstance().setKakaoLoginId("");
            AppConfig.getInstance().setLoginType("idpw");

            // Push unregistration and cancelling shown notifications are best effort. An exception
            // skips the rest of this block.
            try {
                Context ctx = activity.getApplicationContext();
                PushService pushService = PushService.getInstance();
                pushService.unregisterPushService(ctx);

                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }catch(Exception ex) {

            }

            // Relies on MainActivity.mContext holding a MainActivity, since the cast throws
            // otherwise; doLogin is then called on it.
            MainActivity parent = (MainActivity) MainActivity.mContext;
            parent.doLogin();
        }
    }
}
