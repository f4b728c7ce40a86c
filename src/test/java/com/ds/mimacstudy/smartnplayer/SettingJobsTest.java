/*
 * Robolectric tests that drive SettingActivity and AppInfoActivity by clicking their rows and
 * dialog buttons, then check what landed in AppConfig, in the views of a freshly opened screen,
 * and in the intents the screens started. The static helpers here are shared with WebJobsTest. The
 * dialog helpers always read the most recently shown dialog, so each must run right after the
 * click that opens it. started() consumes the next started activity, so every click that starts a
 * screen needs exactly one matching read.
 */
package com.ds.mimacstudy.smartnplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.test.core.app.ApplicationProvider;

import com.ds.mimacstudy.smartnplayer.network.gson.ResLogin;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

import common.AppConfig;
import common.AppConstants;

/** The settings screen and the app info screen, opened as MyPageFragment opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    /**
     * JUnit applies this rule around every test method; its static settle() is called after
     * actions whose effects the asserts then read.
     */
    @Rule
    public AppTestRule app = new AppTestRule();

    /** Signs student1 in through the app's own server interface (its cookie jar keeps the session). */
    static void signIn() throws IOException {
        // The generic getter hands back the application object as MiMacStudyApp, the class whose
        // network interface and flags the tests use.
        MiMacStudyApp application = ApplicationProvider.getApplicationContext();
        // Only the user ID, password, device ID, app version and OS version are filled; the other
        // parameters are blank strings. execute() runs the call synchronously, so body() is ready
        // on the next line.
        ResLogin res = application.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL)
                .login("", "", "", "", "", "", "", "", "", "student1", "pass1234", "device-student1", "3.1.0", "13")
                .execute().body();
        // A refused login fails the test here, before the signed-in flag is set, rather than later
        // in a confusing screen state.
        assertEquals("true", res.result);
        // Screens read this static flag; signedInTheLogoutRowAsksFirst needs it true for the
        // logout row to ask anything.
        MiMacStudyApp.isLogin = true;
    }

    /**
     * Each call builds a new activity, so a second call reads the settings back from AppConfig.
     * setup() runs create, start, resume and visibility, so views exist and their listeners are
     * attached.
     */
    static SettingActivity openSettings() {
        Application context = ApplicationProvider.getApplicationContext();
        return Robolectric.buildActivity(SettingActivity.class, new Intent(context, SettingActivity.class)).setup().get();
    }

    /** Picks an entry of the list dialog on screen and confirms it. */
    static void pick(int position) {
        // This is whatever dialog was shown last, so calling pick before the row's dialog opens
        // would act on an older dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.alert_list);
        // The position is passed as both position and id, with no item view. The selection must
        // come before OK, because the OK handler reads the picked entry.
        list.performItemClick(null, position, position);
        dialog.findViewById(R.id.ok).performClick();
    }

    static String dialogMessage() {
        // Reads the message view of the latest dialog, which the screens' custom dialog layout
        // provides.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_message)).getText().toString();
    }

    @Test
    public void eachSettingIsSavedAndShownAgain() {
        SettingActivity settings = openSettings();
        // Each row click toggles its switch once from its default; the asserts below show intro
        // and mobile data ending off and the others on.
        for (int row : new int[]{R.id.intro_layout, R.id.bottom_menu_layout, R.id.youtubu_layout,
                R.id.auto_login_layout, R.id.network_layout, R.id.player_layout}) {
            settings.findViewById(row).performClick();
        }
        // The decoder row opens a list; pick(1) chooses the second entry, which is stored as
        // decoder type 1.
        settings.findViewById(R.id.decorder_layout).performClick();
        pick(1);
        // pick(2) selects the third theme entry, stored as theme mode 2, which the asserts tie to
        // MODE_NIGHT_YES.
        settings.findViewById(R.id.mode_layout).performClick();
        pick(2);
        // Lets posted work, such as the night-mode change, run before AppConfig and
        // AppCompatDelegate are read.
        AppTestRule.settle();

        AppConfig config = AppConfig.getInstance();
        assertFalse(config.isIntro());
        assertTrue(config.isFixedBottomBar() && config.isYoutube() && config.isAutoLogin() && config.isDefaultPlayer());
        assertTrue(config.isWifiOnly());  // "mobile data allowed" switched off
        assertEquals(1, config.getDecorderType());
        assertEquals(2, config.getThemeMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // A new activity shows only what was saved, so these checks prove the values persist
        // rather than being view state.
        SettingActivity again = openSettings();
        assertFalse(((CheckBox) again.findViewById(R.id.intro_switch)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.youtubu_switch)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.network_switch)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.player_switch)).isChecked());
        assertEquals("소프트웨어", ((TextView) again.findViewById(R.id.decorder_tv)).getText().toString());
        assertEquals("다크 모드", ((TextView) again.findViewById(R.id.mode_tv)).getText().toString());
    }

    /** A device into which a test puts an SD card: Android lists the app's folder on it second. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class SdCardSlot extends ShadowContextImpl {
        /**
         * Static so the test can change it while the shadow is live; null means no card. Tests
         * reset it first and last because it outlives a single test in the same JVM.
         */
        static File card;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // The first entry is Robolectric's own app folder; with a card set, the card's app
            // folder is returned as the second entry, as Android lists it.
            File own = super.getExternalFilesDirs(type)[0];
            return card == null ? new File[]{own}
                    : new File[]{own, new File(card, "Android/data/com.ds.mimacstudy.smartnplayer/files")};
        }
    }

    @Test
    @Config(shadows = SdCardSlot.class)
    public void externalStorageIsChosenWithItsSignatureFileAndRefusedWithoutCard() {
        // Starts with no card, whatever an earlier test left behind.
        SdCardSlot.card = null;
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.storage_layout).performClick();
        // Choosing the second storage entry with only one folder listed makes the screen refuse
        // with a message and leave the setting off.
        pick(1);
        assertEquals("발견된 외장메모리가 없습니다.", dialogMessage());
        assertFalse(AppConfig.getInstance().isUseExtSDCard());

        // The card directory is registered with ShadowEnvironment as mounted and removable, so
        // storage-state queries on it agree with the folder the shadow now lists.
        File card = ShadowEnvironment.addExternalDir("sdcard1");
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        SdCardSlot.card = card;
        settings.findViewById(R.id.storage_layout).performClick();
        // The same choice now succeeds: the storage root moves to the card, the label changes, and
        // the signature file is found at that root.
        pick(1);

        MiMacStudyApp application = (MiMacStudyApp) settings.getApplication();
        String root = AppConfig.getInstance().getStorageRoot();
        assertTrue(AppConfig.getInstance().isUseExtSDCard());
        assertEquals("외장", ((TextView) settings.findViewById(R.id.storage_tv)).getText().toString());
        assertTrue(MiMacStudyApp.CheckExternalStrogeSig(root));
        // The app's system manager returns 0 for the card root after the switch.
        assertEquals(0, application.getSystemMgr().getStorageCheck(root));

        // An unmount broadcast for the card's file URI; idling the main looper lets the registered
        // receiver run, and it falls back to internal storage and updates the label.
        settings.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(card)));
        shadowOf(settings.getMainLooper()).idle();
        assertFalse(AppConfig.getInstance().isUseExtSDCard());
        assertEquals("내장", ((TextView) settings.findViewById(R.id.storage_tv)).getText().toString());
        // Clears the card so later tests in the same JVM see no SD card.
        SdCardSlot.card = null;
    }

    /** The class and web page of the screen that the activity started last. */
    static String started(Activity activity) {
        // Pops the next started intent from the shadow's queue; each call consumes one, and a
        // missing start makes the next line throw.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String page = intent.getStringExtra("load_url");
        // getShortClassName yields ".ClassName" relative to the package; for a web screen the
        // load_url extra follows after a space.
        return intent.getComponent().getShortClassName() + (page == null ? "" : " " + page);
    }

    /** Makes an app on the device open the scheme's links (a store, a browser, a payment app). */
    static void install(String scheme) throws Exception {
        // A fake component per scheme, so several schemes can be installed side by side.
        ComponentName app = new ComponentName("test." + scheme, "test." + scheme + ".Main");
        ShadowPackageManager pm = shadowOf(ApplicationProvider.getApplicationContext().getPackageManager());
        pm.addActivityIfNotPresent(app);
        // ACTION_VIEW with DEFAULT and BROWSABLE categories and the scheme is what a view intent
        // for such a link resolves against. This matters once checkActivities(true) makes starting
        // an unresolvable intent throw.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(app, filter);
    }

    @Test
    public void rowsOpenGuideFocusPushAppInfoAndPages() {
        // Notifications are enabled first, so the push row opens its screen directly instead of
        // asking for permission, as the next test shows.
        shadowOf(ApplicationProvider.<Application>getApplicationContext().getSystemService(NotificationManager.class))
                .setNotificationsEnabled(true);
        SettingActivity settings = openSettings();
        String host = "https://" + AppConstants.SERVER_URL;
        // rows[i] must start screens[i]; the two arrays are read in step.
        int[] rows = {R.id.guide_layout, R.id.focus_layout, R.id.push_layout, R.id.update_layout,
                R.id.member_layout, R.id.terms_tv, R.id.policy_tv};
        String[] screens = {".CoachMarkActivity", ".FocusActivity", ".PushSettingActivity", ".AppInfoActivity",
                ".WebviewActivity " + host + "mobile/mem/modifyForm.ds", ".WebviewActivity " + host + "mobile/etc/terms.ds",
                ".WebviewActivity " + host + "mobile/etc/policy.ds"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i], started(settings));
        }

        // The modify row asks for confirmation first; only OK starts the leave-form page.
        settings.findViewById(R.id.modify_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        assertEquals(".WebviewActivity " + host + "mobile/mem/leaveForm.ds", started(settings));

        // Clears the latest dialog, so a null below proves the logout row showed nothing.
        ShadowAlertDialog.reset();
        settings.findViewById(R.id.logout_layout).performClick();  // signed out: the row does nothing
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void focusModeOffersToEndItAndPushAsksForNotificationsFirst() throws Exception {
        AppConfig.getInstance().setFocusMode(true);
        // One hour ahead, so the focus button sees an active focus mode with time left.
        AppConfig.getInstance().setFocusEndTime(System.currentTimeMillis() + 3600 * 1000);
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.focus_btn).performClick();
        assertTrue(dialogMessage().contains("남았습니다."));
        // OK ends focus mode and clears the stored end time to 0.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        assertFalse(MyAccessibilityService.isFocusMode());
        assertEquals(0, AppConfig.getInstance().getFocusEndTime());

        ShadowNotificationManager notifications = shadowOf(settings.getSystemService(NotificationManager.class));
        notifications.setNotificationsEnabled(false);
        // With notifications off, the push row shows a dialog asking the user to allow them, and
        // OK starts the system's app notification settings for a result.
        settings.findViewById(R.id.push_layout).performClick();
        assertTrue(dialogMessage().contains("알림(PUSH)을 허용해주세요."));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        Intent system = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());

        notifications.setNotificationsEnabled(true);  // the user allows them there
        // The result code is RESULT_CANCELED, yet the push screen opens: on return the activity
        // decides by the notification state it finds, not by the code.
        shadowOf(settings).receiveResult(system, Activity.RESULT_CANCELED, null);
        assertEquals(".PushSettingActivity", started(settings));
    }

    @Test
    public void signedInTheLogoutRowAsksFirst() throws Exception {
        signIn();
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.logout_btn).performClick();
        assertEquals("로그아웃 하시겠습니까?", dialogMessage());
    }

    @Test
    public void appInfoShowsTheVersionsAndSendsToTheStore() throws Exception {
        // the market version as stored (nothing in the app writes it yet)
        ApplicationProvider.getApplicationContext().getSharedPreferences("app_config", 0).edit()
                .putString("latest_version", "1.1").commit();
        SettingActivity settings = openSettings();
        // Runs the posted version check before the version label and badge are read.
        shadowOf(settings.getMainLooper()).idle();
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.version_tv)).getText().toString());
        // With 1.1 stored and 1.0 running, the new-version badge is visible.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.update_new_iv).getVisibility());

        settings.findViewById(R.id.update_layout).performClick();
        // Builds AppInfoActivity from the very intent the update row started.
        AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("현재 버전 1.0", ((TextView) info.findViewById(R.id.current_version_tv)).getText().toString());
        assertEquals("최신 버전 1.1", ((TextView) info.findViewById(R.id.market_version_tv)).getText().toString());

        info.findViewById(R.id.update_btn).performClick();
        assertEquals("1.1 버전 업데이트가 있습니다. 지금 업데이트하시겠습니까?", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        // With no check on resolvability, the store's market URI is started directly.
        assertEquals("market://details?id=com.ds.mimacstudy.smartnplayer",
                shadowOf(info).getNextStartedActivity().getDataString());

        // Unresolvable starts now throw, and no market app is installed, so the screen falls back
        // to the store's web address; installing an http handler lets that resolve.
        shadowOf(info.getApplication()).checkActivities(true);  // no store app: the store's web page
        install("http");
        info.findViewById(R.id.update_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.ds.mimacstudy.smartnplayer",
                shadowOf(info).getNextStartedActivity().getDataString());
    }
}
