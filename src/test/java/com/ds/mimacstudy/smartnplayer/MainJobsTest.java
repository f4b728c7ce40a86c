package com.ds.mimacstudy.smartnplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ds.mimacstudy.smartnplayer.data.api.GomiNetworkInterface;
import com.ds.mimacstudy.smartnplayer.fcm.PushPendingActivity;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLctrList;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLogin;
import com.ds.mimacstudy.smartnplayer.network.gson.ResPushSetting;
import com.ds.mimacstudy.smartnplayer.zone.download.DownloadService4;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import common.AppConfig;
import common.AppConstants;
import db.ContentDb;
import fragment.FavoritesFragment;
import fragment.HomeFragment;
import fragment.LectureListFragment;
import fragment.MyPageFragment;
import fragment.PushSettingDialog;
import fragment.TimelineFragment;
import settings.NativeSettings;

/**
 * The main screen's jobs (MainActivity and its tabs) as a member runs them after the login, against
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    @Rule
    public AppTestRule app = new AppTestRule();

    private final MiMacStudyApp context = ApplicationProvider.getApplicationContext();

    private GomiNetworkInterface api() {
        return context.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL);
    }

    /** Signs student1 in, coach marks already seen. */
    private void signIn() throws Exception {
        logIn();
        AppConfig.getInstance().setFirstLaunchFinished();
    }

    /** Signs student1 in at the server and keeps what LoginActivity keeps of a login. */
    private void logIn() throws Exception {
        ResLogin login = api().login("", "", "", "", "", "", "", "", "", "student1", "pass1234",
                "device-student1", "3.1.0", "13").execute().body();
        AppConfig config = AppConfig.getInstance();
        config.setLoginType("idpw");
        config.setLoginId("student1");
        config.setLoginName(login.mbrName);
        config.setLoginUniqueId(login.loginUniqueId);
        MiMacStudyApp.isLogin = true;
        MiMacStudyApp.initData();
    }

    /** Opens the main screen as LoginActivity.moveToMain does, with extras as name/value pairs. */
    private MainActivity openMain(String... extras) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("need_pw_Change", "N");
        intent.putExtra("isSlearn", false);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppTestRule.settle();
        return main;
    }

    private MainActivity tab(MainActivity main, int position) {
        main.selectTab(position);
        AppTestRule.settle();
        return main;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The texts of the shown tab's rows, the list laid out tall enough for all of them. */
    private static List<String> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.tab_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the row that shows the text, or its action word when action is given. */
    private static void tap(Activity activity, String text, boolean action) {
        rows(activity);
        RecyclerView list = activity.findViewById(R.id.tab_recycler);
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        (action ? row.findViewById(R.id.row_action) : row).performClick();
        AppTestRule.settle();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString() : null;
    }

    private static void clickDialog(int id) {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
        AppTestRule.settle();
    }

    private void goOffline() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    // ------------------------------------------------------------------ the tabs

    @Test
    public void homeAndLectureTabsShowTheServersDataAndOpenACourse() throws Exception {
        signIn();
        MainActivity main = openMain();

        assertTrue(shown(main) instanceof HomeFragment);
        List<String> home = rows(main);
        assertTrue(home.toString(), home.contains("2031학년도 수능"));   // exam to come
        assertTrue(home.contains("교재 할인 이벤트"));                    // banner shown today
        assertFalse(home.contains("지난 겨울 특강"));                     // banner of the past
        assertTrue(home.contains("앱 업데이트 안내"));                    // notice

        tab(main, MainActivity.ID_BOX_LCTR);
        tap(main, "국어", false);
        assertEquals("박선생 · 진도 0% (0/3강) · ~2030-12-31", rows(main).get(1));
        tap(main, "수능 국어 기본", false);
        Intent course = shadowOf(main).getNextStartedActivity();
        assertEquals(LctrListDetailActivity.class.getName(), course.getComponent().getClassName());
        model.LctrItem item = course.getBundleExtra(LctrListDetailActivity.ARG_LCTR_BUNDLE)
                .getParcelable(LctrListDetailActivity.ARG_LCTR_INFO);
        assertEquals("20240001001", item.authNo);
        assertEquals("3", context.lctrList.lctrListMap.get("20240001001").totCnt);

        // back goes from a field's courses to the fields, then twice leaves the app
        main.onBackPressed();
        assertEquals(List.of("수학", "강좌 1개 · 최선생", "국어", "강좌 1개 · 박선생"), rows(main));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void favouritesListAndUnfavourite() throws Exception {
        signIn();
        api().fvMyLctrProcessApi("20240001002", "Y").execute();
        MainActivity main = tab(openMain(), MainActivity.ID_BOX_FAVORITES);

        assertTrue(shown(main) instanceof FavoritesFragment);
        assertEquals(List.of("즐겨찾는 선생님", "박선생", "국어", "해제", "즐겨찾는 강좌", "수능 수학 실전", "수학 · 최선생", "해제"),
                rows(main));

        tap(main, "수능 수학 실전", true);
        tap(main, "박선생", true);
        assertEquals("즐겨찾기가 해제되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.favorites_empty),
                ((TextView) main.findViewById(R.id.tab_empty_tv)).getText().toString());
        ResLctrList courses = api().myLctrList(null, null, null).execute().body();
        assertFalse(courses.lctrList.get(1).favor);
        assertTrue(api().myFavoriteTcherListApi().execute().body().llst.isEmpty());
    }

    @Test
    public void timelineAndMyPageShowTheStudyAndKeepAMemo() throws Exception {
        signIn();
        // the player's study record of lecture 29885: 10 s
        context.getPlayerNetworkInterface(app.server().url()).sendLms(app.server().url()
                + "mobile/zonePlayerCallback/LMSProcess.ds?user-id=student1"
                + "&ext-info=20240001001:20240573000:1:L:29885:187&play-cur-time=10&progress-time=10").execute();
        MainActivity main = tab(openMain(), MainActivity.ID_BOX_TIMELINE);

        assertTrue(shown(main) instanceof TimelineFragment);
        List<String> timeline = rows(main);
        assertEquals("1강 문학의 이해", timeline.get(1));
        tap(main, "1강 문학의 이해", false);
        assertEquals(LctrListDetailActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tab(main, MainActivity.ID_BOX_MYPAGE);
        assertTrue(shown(main) instanceof MyPageFragment);
        assertTrue(rows(main).contains("0시간 0분 · 강의 1개"));
        tap(main, "오늘의 메모를 남겨 보세요.", false);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) shadowOf(ask).getView()).setText("단어 20개 외우기");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestRule.settle();
        assertTrue(rows(main).contains("단어 20개 외우기"));
    }

    // ------------------------------------------------------------------ coach marks

    @Test
    public void coachMarksShowOnTheFirstLaunchOnly() throws Exception {
        logIn();
        MainActivity main = openMain();
        Intent coach = shadowOf(main).getNextStartedActivity();
        assertEquals(CoachMarkActivity.class.getName(), coach.getComponent().getClassName());

        Activity marks = Robolectric.buildActivity(CoachMarkActivity.class, coach).setup().get();
        assertEquals(context.getString(R.string.coach_mark_walkthroughs),
                ((TextView) marks.findViewById(R.id.coachmark_view)).getText().toString());
        marks.findViewById(R.id.btn_coach).performClick();
        assertTrue(marks.isFinishing());

        assertNull(shadowOf(openMain()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ push prompt

    private static PushSettingDialog prompt(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PushSettingDialog) {
                return (PushSettingDialog) f;
            }
        }
        return null;
    }

    private static void allow(PushSettingDialog prompt) {
        ((androidx.appcompat.app.AlertDialog) prompt.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestRule.settle();
    }

    @Test
    public void pushPromptAtLaunchTurnsPushOnAtTheServer() throws Exception {
        signIn();
        api().pushSettingApi("N").execute();
        MainActivity main = openMain();

        allow(prompt(main));
        ResPushSetting setting = api().pushSettingListApi().execute().body();
        assertEquals("P", setting.pushSetting.get(0).smsType);
        assertNull(prompt(openMain()));
    }

    @Test
    public void pushPromptOnlyWhenPushIsOffAtTheServerOrInTheSystem() throws Exception {
        signIn();
        assertNull(prompt(openMain()));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        MainActivity main = openMain();
        allow(prompt(main));
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                shadowOf(main).getNextStartedActivity().getAction());
    }

    // ------------------------------------------------------------------ push payload

    @Test
    public void pushPayloadOpensThePageItNames() throws Exception {
        signIn();
        String page = AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_MSG;
        MainActivity main = openMain("push_ext", page);

        Intent pending = shadowOf(main).getNextStartedActivity();
        assertEquals(PushPendingActivity.class.getName(), pending.getComponent().getClassName());
        Activity push = Robolectric.buildActivity(PushPendingActivity.class, pending).setup().get();
        Intent web = shadowOf(push).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("load_url"));
        assertTrue(push.isFinishing());
    }

    // ------------------------------------------------------------------ download notices

    @Test
    public void downloadResumesWhenTheNetworkComesBackWithItsNotices() throws Exception {
        signIn();
        MainActivity main = openMain();
        // a download that the network's loss stopped: still asked for in download_req_info
        String request = String.format("mimac-player://download?site-id=59&prod-type=3:1:1&relm=KOR&relm-name=국어"
                + "&slogan=x&info-url=%s&data=D;L;20240001001;20240573000;29886;student1;187",
                AppConfig.getInstance().getUrlProtocol() + AppConstants.INFO_URL);
        ContentDb.getInstance(context).addDownloadRequest("59", "student1", "20240573000_20240001001", "29886",
                "2강 비문학 독해", request);
        ShadowStatFs.registerStats(NativeSettings.getStoageRootPath(context), 100_000, 100_000, 100_000);
        DownloadService4 service = Robolectric.buildService(DownloadService4.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(context, DownloadService4.class), service.onBind(null));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end && ContentDb.getInstance(context).getFirstDownloadRequest("student1") >= 0) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        AppTestRule.settle();
        assertTrue(ShadowToast.showedToast("2강 비문학 독해 다운로드가 시작 되었습니다."));
        assertTrue(ShadowToast.showedToast("2강 비문학 독해 다운로드가 완료 되었습니다."));

        // the download box of the course tab lists it
        tab(main, MainActivity.ID_BOX_LCTR);
        main.findViewById(R.id.tab_menu_tv).performClick();
        assertEquals(List.of("수능 국어 기본", "국어 · 박선생 · 강의 1개"), rows(main));
    }

    // ------------------------------------------------------------------ debug helpers

    @Test
    public void dummyNotificationOpensTheLoginWithItsPage() throws Exception {
        signIn();
        MainActivity main = openMain();
        main.findViewById(R.id.dummy_noti_tv).performClick();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_MSG, tap.getStringExtra("push_ext"));
    }

    // ------------------------------------------------------------------ gating and error replies

    @Test
    public void launchExtrasOpenTheirTab() throws Exception {
        signIn();
        MainActivity main = openMain("authNo", "20240001002");
        assertTrue(shown(main) instanceof LectureListFragment);
        Intent course = shadowOf(main).getNextStartedActivity();
        model.LctrItem item = course.getBundleExtra(LctrListDetailActivity.ARG_LCTR_BUNDLE)
                .getParcelable(LctrListDetailActivity.ARG_LCTR_INFO);
        assertEquals("20240001002", item.authNo);

        assertEquals("수능 국어 기본", rows(openMain("tname", "박선생")).get(0));
        main = openMain();
        main.onNewIntent(new Intent(context, MainActivity.class).putExtra("tname", "박선생"));
        AppTestRule.settle();
        assertTrue(shown(main) instanceof LectureListFragment);
        assertEquals("수능 국어 기본", rows(main).get(0));
        assertTrue(shown(openMain("relmName", "즐겨찾기")) instanceof FavoritesFragment);

        Intent change = shadowOf(openMain("need_pw_Change", "Y")).getNextStartedActivity();
        assertEquals(AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_CHANGE_PW, change.getStringExtra("load_url"));
    }

    @Test
    public void loggedOutTabsAskToLogInOrOpenTheDownloadBox() {
        AppConfig.getInstance().setFirstLaunchFinished();
        MainActivity main = openMain("tname", "다운로드");
        assertTrue(shown(main) instanceof LectureListFragment);
        assertEquals("다운로드함", ((TextView) main.findViewById(R.id.tab_title_tv)).getText().toString());

        tab(main, MainActivity.ID_BOX_HOME);
        assertEquals(main.getString(R.string.network_connect), dialogMessage());
        assertTrue(shown(main) instanceof LectureListFragment);
        clickDialog(R.id.cancel);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // offline: home, timeline and favourites only say so; my page opens
        goOffline();
        main = openMain("tname", "다운로드");
        tab(main, MainActivity.ID_BOX_FAVORITES);
        assertEquals(main.getString(R.string.network_disconnect_02), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof LectureListFragment);
        tab(main, MainActivity.ID_BOX_MYPAGE);
        assertTrue(shown(main) instanceof MyPageFragment);
    }

    @Test
    public void offlineMemberIsSentToTheDownloadBoxFromOnlineTabs() throws Exception {
        signIn();
        MainActivity main = openMain();
        goOffline();

        tab(main, MainActivity.ID_BOX_TIMELINE);
        assertEquals(main.getString(R.string.network_disconnect_02), dialogMessage());
        assertTrue(shown(main) instanceof HomeFragment);
        clickDialog(R.id.ok);
        assertTrue(shown(main) instanceof LectureListFragment);
        assertEquals("다운로드함", ((TextView) main.findViewById(R.id.tab_title_tv)).getText().toString());

        tab(main, MainActivity.ID_BOX_MYPAGE);
        assertTrue(shown(main) instanceof MyPageFragment);
    }

    @Test
    public void expiredSessionSendsToTheLoginOnceAndServerFailureIsSaid() throws Exception {
        signIn();
        MiMacStudyApp.getCookieJar().clear();
        MainActivity main = openMain();

        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra("need_auto_login", true));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());

        signIn();
        main = openMain();
        app.server().close();
        tab(main, MainActivity.ID_BOX_FAVORITES);
        assertEquals(main.getString(R.string.tab_server_error), ShadowToast.getTextOfLatestToast());
    }
}
