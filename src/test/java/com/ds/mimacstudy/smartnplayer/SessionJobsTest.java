package com.ds.mimacstudy.smartnplayer;

import static com.ds.mimacstudy.smartnplayer.LoginJobsTest.alertMessage;
import static com.ds.mimacstudy.smartnplayer.LoginJobsTest.loginToMain;
import static com.ds.mimacstudy.smartnplayer.LoginJobsTest.pass;
import static com.ds.mimacstudy.smartnplayer.LoginJobsTest.post;
import static com.ds.mimacstudy.smartnplayer.LoginJobsTest.press;
import static com.ds.mimacstudy.smartnplayer.LoginJobsTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import common.AppConfig;
import common.AppConstants;
import push.PushService;

/**
 * What happens to a member's session after the login: the double-login check, the forced update
 * and password change, and the logout from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    @Rule
    public AppTestRule app = new AppTestRule();

    @Before
    public void startProcess() throws ReflectiveOperationException {
        LoginJobsTest.startProcessLifecycle();
    }

    @After
    public void endProcess() {
        LoginJobsTest.endProcessLifecycle();
        FirebaseRemoteConfig.setServerValue("min_version_aos", null);
    }

    @Test
    public void loginOfTheSameIdElsewhereSendsTheMemberBackToLogin() throws Exception {
        ActivityController<MainActivity> main = loginToMain("student1", "pass1234", "device-student1");
        assertNull(alertMessage());

        post("https://" + AppConstants.SERVER_URL + "mobile/app/mem/setLoginProcess.ds",
                "mbrId=student1&mbrPw=pass1234&device_id=device-student1");
        main.pause().resume();
        pass(1000);

        assertEquals(main.get().getString(R.string.do_login_msg), alertMessage());
        press(ShadowDialog.getLatestDialog(), R.id.ok);
        Intent login = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra("need_auto_login", true));
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void minimumVersionAboveTheAppsShowsTheUpdatePromptWhenTheAppComesBack() {
        FirebaseRemoteConfig.setServerValue("min_version_aos", "1");
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        int watchers = process.getObserverCount();
        ActivityController<MainActivity> main = loginToMain("student1", "pass1234", "device-student1");
        assertNull(alertMessage());

        main.pause().stop();
        pass(1000);
        FirebaseRemoteConfig.setServerValue("min_version_aos", "2");
        main.start().resume();
        pass(1000);

        assertEquals("필수 업데이트가 있습니다.\n앱 업데이트 후 이용 부탁드립니다.", alertMessage());
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        press(ShadowDialog.getLatestDialog(), R.id.ok);
        assertEquals("market://details?id=com.ds.mimacstudy.smartnplayer",
                shadowOf(main.get()).getNextStartedActivity().getDataString());
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();
        assertEquals(watchers, process.getObserverCount());
    }

    @Test
    public void memberWhoMustChangeThePasswordGetsItsPage() {
        ActivityController<MainActivity> main = loginToMain("student3", "pass9012", "device-student3");

        Intent page = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.lecture.example/mobile/mem/changePwForm.ds", page.getStringExtra("load_url"));
    }

    @Test
    public void logoutFromTheSettingsEndsTheSessionAndShowsLogin() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ActivityController<MainActivity> main = loginToMain("student1", "pass1234", "device-student1");
        assertEquals("student1", PushService.getInstance().getRegisteredUser(context));
        Intent open = new Intent(main.get(), SettingActivity.class);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();

        settings.findViewById(R.id.logout_layout).performClick();
        assertEquals("로그아웃 하시겠습니까?", alertMessage());
        press(ShadowDialog.getLatestDialog(), R.id.ok);
        pass(1000);

        assertTrue(settings.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AppConfig.getInstance().getLoginId());
        assertEquals("idpw", AppConfig.getInstance().getLoginType());
        assertNull(PushService.getInstance().getRegisteredUser(context));
        HttpUrl host = HttpUrl.get(AppConstants.serverUrl("https://" + AppConstants.SERVER_URL));
        assertTrue(MiMacStudyApp.getCookieJar().loadForRequest(host).isEmpty());
        assertEquals("EXP_NOT_LOGIN", server().myLctrList("0", "10", "").execute().body().errorState.code);
    }
}
