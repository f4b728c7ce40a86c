/*
 * Opens PushSettingActivity on its own under Robolectric, with a member signed in by
 * SettingJobsTest.signIn or with nobody, and checks that switch taps and the receive-time spinner
 * are kept by reopening the screen, which loads them again from the server. tap moves the main
 * looper's clock a second before each click, since the rows ignore a tap that follows the last too
 * soon, and every action ends with AppTestRule.settle. switchedElsewhere changes the push status
 * through the app's own session between steps, so the screen's next change meets a server state it
 * did not load.
 */
package com.ds.mimacstudy.smartnplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import common.AppConfig;
import common.AppConstants;

/** The push settings, opened as the settings screen opens them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingJobsTest {

    @Rule
    public AppTestRule app = new AppTestRule();

    private static PushSettingActivity open() {
        // Each call builds a new activity, so a second open shows only what the server kept.
        PushSettingActivity push = Robolectric.buildActivity(PushSettingActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), PushSettingActivity.class)).setup().get();
        AppTestRule.settle();
        return push;
    }

    /** A user's tap, a moment after the one before (the rows let one tap a second through). */
    private static void tap(PushSettingActivity push, int id) {
        // One second on the main looper's clock puts each tap past the rows' guard against quick
        // repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        push.findViewById(id).performClick();
        AppTestRule.settle();
    }

    private static boolean on(PushSettingActivity push, int id) {
        return ((CheckBox) push.findViewById(id)).isChecked();
    }

    /** The member's push switch changed by another device, through the app's own session. */
    private static void switchedElsewhere(String status) throws Exception {
        MiMacStudyApp application = ApplicationProvider.getApplicationContext();
        // The reply's ok must be true, so the status really changed before the screen acts again.
        assertTrue(application.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL)
                .pushSettingApi(status).execute().body().ok);
    }

    @Test
    public void switchesAndTimeAreSavedOnTheServer() throws Exception {
        SettingJobsTest.signIn();
        PushSettingActivity push = open();
        // A signed-in member starts with push on overall and on row 03, with ads off.
        assertTrue(on(push, R.id.push_all_switch) && on(push, R.id.push_03_switch));
        assertFalse(on(push, R.id.push_ad_switch));

        tap(push, R.id.push_03_layout);
        tap(push, R.id.push_ad_layout);
        // Turning the ad switch on shows a dialog whose content begins with the push consent line.
        assertEquals("  1-1. 앱 푸시 동의 완료", ((TextView) ShadowAlertDialog.getLatestDialog()
                .findViewById(R.id.pushContentTv)).getText().toString());
        ((Spinner) push.findViewById(R.id.push_rcv_time_spinner)).setSelection(2);
        AppTestRule.settle();

        PushSettingActivity again = open();
        assertFalse(on(again, R.id.push_03_switch));
        assertTrue(on(again, R.id.push_01_switch) && on(again, R.id.push_ad_switch));
        // With ads on, the receive-time label is visible.
        assertEquals(View.VISIBLE, again.findViewById(R.id.push_ad_rcv_time_tv).getVisibility());
        assertEquals(2, ((Spinner) again.findViewById(R.id.push_rcv_time_spinner)).getSelectedItemPosition());

        tap(again, R.id.push_all_layout);
        assertFalse(on(again, R.id.push_all_switch) || on(again, R.id.push_01_switch));
        tap(again, R.id.push_01_layout);  // all off: a row only asks for the master switch
        assertEquals("PUSH 수신 설정을 켜주세요.", ShadowToast.getTextOfLatestToast());
        // The master switch off is kept on the server as well.
        assertFalse(on(open(), R.id.push_all_switch));
    }

    @Test
    public void signedOutTheListLeadsToTheLogin() {
        PushSettingActivity push = open();
        // Signed out, loading the list shows the login-needed alert; its ok starts LoginActivity
        // without auto login and finishes the screen.
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_message);
        assertEquals(push.getString(R.string.do_login_msg), message.getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
        Intent login = shadowOf(push).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra("need_auto_login", true));
        assertTrue(push.isFinishing());
    }

    @Test
    public void aRefusedChangeIsShownAndUndone() throws Exception {
        SettingJobsTest.signIn();
        PushSettingActivity push = open();
        Spinner time = push.findViewById(R.id.push_rcv_time_spinner);
        time.setSelection(2);  // accepted
        AppTestRule.settle();
        switchedElsewhere("N");
        // Push is now off at the server, so this change is refused: the spinner goes back to 2, a
        // toast asks for push to be turned on, and the screen closes.
        time.setSelection(3);
        AppTestRule.settle();
        assertEquals(2, time.getSelectedItemPosition());
        assertEquals("PUSH 수신 설정을 켜주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(push.isFinishing());

        switchedElsewhere("Y");
        push = open();
        switchedElsewhere("N");
        // A row tap refused the same way leaves the switch back on and closes the screen too.
        tap(push, R.id.push_02_layout);
        assertTrue(on(push, R.id.push_02_switch));
        assertTrue(push.isFinishing());
    }
}
