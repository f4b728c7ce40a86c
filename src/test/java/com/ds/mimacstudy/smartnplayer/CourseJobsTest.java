/*
 * Drives the course screen end to end under Robolectric. Each test signs a member in against the
 * rule's server and opens the course with the same intent the lecture list builds. It then clicks
 * views and checks texts, toasts, dialogs and started intents. The static helpers (signIn,
 * network, openCourse, row, text, tap, shown) are shared with DownloadJobsTest. Replies that
 * arrive off the main thread are awaited with AppTestRule.settle(), and delayed main-looper work
 * with idleFor. student1 opens the courses ending in 001 and 002, and student4 the academy-only
 * course ending in 003.
 */
package com.ds.mimacstudy.smartnplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ds.mimacstudy.smartnplayer.cdn.SmartPlayerFragmentActivity;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLctrList;
import com.ds.mimacstudy.smartnplayer.view.CheckableFrameLayout;
import com.ixlefen.movieplayer.CDNPlay;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import common.AppConfig;
import common.AppConstants;
import fragment.LectureListFragment;
import player.PlayData;

/**
 * The course screen (LctrListDetailActivity) as a member uses it, against the server stand-in:
 * its lectures, favourite, streaming, attachments, web pages, side dialogs and focus mode, and the
 * course rules (academy-only courses, courses without downloads, Wi-Fi only).
 */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    /** student1's Korean course: three lectures, downloads allowed, a book and an attachment. */
    static final String COURSE = "20240001001";

    @Rule
    public AppTestRule app = new AppTestRule();

    /**
     * The Robolectric application, cast to the app's own class for its network interface and
     * folders.
     */
    static MiMacStudyApp application() {
        return (MiMacStudyApp) RuntimeEnvironment.getApplication();
    }

    /** Signs the member in on the server and in the app, as LoginActivity does. */
    static void signIn(String id, String password) throws Exception {
        // execute() runs the login synchronously on the test thread, so it has finished before the
        // course list is asked for.
        application().getNetworkInterface("https://m.lecture.example/").login("", "", "", "", "", "", "", "", "",
                id, password, "device-" + id, "3.1.0", "13").execute();
        // The app's own login state, which the screens read, is then set by hand.
        AppConfig.getInstance().setLoginId(id);
        MiMacStudyApp.isLogin = true;
    }

    /** The device's network: Wi-Fi or mobile data. */
    static void network(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected one of the chosen type; tests that never
        // call this keep Robolectric's default network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The course screen as the lecture list opens it (TabFragment.openCourse): the course of the member's list. */
    static LctrListDetailActivity openCourse(String authNo) throws Exception {
        // Fetches the member's course list from the server, then builds the intent from the
        // matching entry.
        ResLctrList list = application().getNetworkInterface("https://m.lecture.example/").myLctrList(null, null, null).execute().body();
        Intent intent = null;
        // If no entry matches, the intent stays null; with duplicates the last match wins.
        for (ResLctrList.LctrListBean bean : list.lctrList) {
            if (bean.authNo.equals(authNo)) {
                intent = LectureListFragment.courseIntent(application(), bean);
            }
        }
        // setup() takes the activity through create, start, resume and visible.
        LctrListDetailActivity activity = Robolectric.buildActivity(LctrListDetailActivity.class, intent).setup().get();
        // the screen loads its lectures half a second after it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After the 500 ms delay the lecture request has gone out, and settle() waits for its
        // reply.
        AppTestRule.settle();
        return activity;
    }

    /** The row at a position of a list, laid out. */
    static View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        // A RecyclerView creates its rows only after measure and layout: here 1080 px wide and at
        // most 4000 px tall.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // A position outside the laid-out rows has no holder, and the call fails with a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View row(Activity activity, int listId, int position) {
        return row(activity.getWindow().getDecorView(), listId, position);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A member's tap, a second after the one before (the app's buttons drop quicker taps). */
    static void tap(View view) {
        // Advancing the main clock one second lets a second tap on the same button count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    static String shown(Dialog dialog) {
        // Text of the dialog's views as StartApp.describe renders it, for contains() checks.
        return StartApp.describe(dialog.getWindow().getDecorView());
    }

    @Test
    public void courseScreenListsTheCourseLectures() throws Exception {
        signIn("student1", "pass1234");
        LctrListDetailActivity activity = openCourse(COURSE);

        // The header counts the three lectures and the status reads 0/3; rows put "N강." before the
        // server's titles.
        assertEquals("3", text(activity, R.id.count_tv));
        assertEquals("0/3", text(activity, R.id.lctr_status));
        assertEquals("수능 국어 기본서", text(activity, R.id.book_title_tv));
        assertEquals("1강. 1강 문학의 이해", text(row(activity, R.id.crclm_recycler, 0), R.id.crclm_title_tv));
        assertEquals("3강. 3강 문법 정리", text(row(activity, R.id.crclm_recycler, 2), R.id.crclm_title_tv));
        // This course is allowed on the phone, unlike the academy-only one, so the screen stays
        // open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void favouriteIsSavedOnTheServerAndShownAgain() throws Exception {
        signIn("student1", "pass1234");
        LctrListDetailActivity activity = openCourse(COURSE);
        // For a fresh member the favourite starts unchecked.
        assertFalse(activity.<CheckableFrameLayout>findViewById(R.id.favor_btn).isChecked());

        // A plain click is enough, since this button has had no earlier tap.
        activity.findViewById(R.id.favor_btn).performClick();
        AppTestRule.settle();

        assertEquals("즐겨찾기가 추가되었습니다.", ShadowToast.getTextOfLatestToast());
        // A second screen opened afresh shows the favourite checked, so it was read back from the
        // server.
        assertTrue(openCourse(COURSE).<CheckableFrameLayout>findViewById(R.id.favor_btn).isChecked());
    }

    @Test
    public void playOpensThePlayerWithTheEncodedStream() throws Exception {
        signIn("student1", "pass1234");
        // On Wi-Fi the mobile-data confirmation seen in the last test is not asked.
        network(true);
        LctrListDetailActivity activity = openCourse(COURSE);

        // Row 1 is lecture 2, whose stream the server serves as media/29886.wav.
        row(activity, R.id.crclm_recycler, 1).findViewById(R.id.crclm_play_btn).performClick();
        AppTestRule.settle();

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmartPlayerFragmentActivity.class.getName(), player.getComponent().getClassName());
        String mrl = app.server().url() + "media/29886.wav";
        String url = player.getStringExtra("url");
        assertTrue(url.startsWith("ds-mimacplayer://cddr_dnp/webstream?param="));
        // The param value is decrypted back into the query string the player receives.
        String params = CDNPlay.decryptUrl(Uri.parse(url).getQueryParameter("param"));
        assertTrue(params, params.contains("&userid=student1&"));
        assertTrue(params, params.contains("&AquaAuth=1&"));
        // The stream URL comes last, encoded as EUC-KR.
        assertTrue(params, params.endsWith("&url=" + URLEncoder.encode(mrl, "EUC-KR")));
        assertEquals(mrl, ((PlayData) player.getSerializableExtra(LctrListDetailActivity.ARG_PLAY_DATA)).mrl);
        // The index of the tapped row is passed on to the player.
        assertEquals(1, player.getIntExtra(LctrListDetailActivity.ARG_CRCLM_INDEX, -1));
    }

    @Test
    public void attachmentIsDownloadedUnzippedAndOpened() throws Exception {
        signIn("student1", "pass1234");
        LctrListDetailActivity activity = openCourse(COURSE);

        activity.findViewById(R.id.attach_btn).performClick();
        // The attachments list opens as an AlertDialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // row 0 tells where attachments are kept, row 1 is lecture 1's zip
        row(dialog.getWindow().getDecorView(), R.id.recylerView, 1).performClick();

        // the system's download manager fetches the file (its host pointed at the stand-in) and reports it
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);  // the test's first download
        assertEquals("1강 자료.zip", shadowOf(request).getTitle().toString());
        File zip = new File(shadowOf(request).getDestination().getPath());
        // Robolectric's download manager only records the request, so the test fetches the file
        // from the server itself and writes it where the app expects it.
        try (InputStream in = new URL(AppConstants.serverUrl(shadowOf(request).getUri().toString())).openStream()) {
            Files.copy(in, zip.toPath());
        }
        // Marks download 0 as done and broadcasts its completion, as the system would.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        AppTestRule.settle();

        // After unzipping, the app removes the zip.
        assertFalse(zip.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View extracted = row(dialog.getWindow().getDecorView(), R.id.recylerView, 1);
        assertEquals("1강. 1강 자료.txt", text(extracted, R.id.file_name));
        extracted.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The file is shared through a content URI under app_downloads; decoding the URI makes the
        // Korean path comparable.
        assertEquals("content://com.ds.mimacstudy.smartnplayer/app_downloads/1강 자료/1강 자료.txt", Uri.decode(view.getData().toString()));
        File text = new File(application().getDownloadDir(), "1강 자료/1강 자료.txt");
        // The extracted file holds the text the server packed, read as UTF-8.
        assertEquals("1강 학습지: 문학의 갈래를 정리해 봅시다.", new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));
        // opened again, the dialog lists the extracted file
        dialog.dismiss();
        // tap() waits a second because this is the second click on the attachments button.
        tap(activity.findViewById(R.id.attach_btn));
        View again = row(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.recylerView, 1);
        assertEquals("1강. 1강 자료.txt", text(again, R.id.file_name));
    }

    @Test
    public void qnaAndReviewPagesOpenInTheWebView() throws Exception {
        signIn("student1", "pass1234");
        LctrListDetailActivity activity = openCourse(COURSE);

        activity.findViewById(R.id.qna_btn).performClick();
        // Each click starts WebviewActivity, and the two intents are taken in the order started.
        Intent qna = shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.review_btn).performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();

        assertEquals(WebviewActivity.class.getName(), qna.getComponent().getClassName());
        // The Q&A page gets the teacher code; the review page also gets the course number, subject
        // and pid.
        assertEquals("https://m.lecture.example/mobile/tcher/studyQna.ds?tcd=T1001", qna.getStringExtra("load_url"));
        assertEquals(WebviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("https://m.lecture.example/mobile/tcher/regLctrReviewPop.ds?authNo=20240001001&relm=KOR&tcd=T1001&pid=20240573000",
                review.getStringExtra("load_url"));
    }

    @Test
    public void bookBookmarkAndDownloadStatusOpenFromTheCourse() throws Exception {
        signIn("student1", "pass1234");
        LctrListDetailActivity activity = openCourse(COURSE);

        activity.findViewById(R.id.payment_btn).performClick();
        // The book info comes from the server, so the dialog is read after settle().
        AppTestRule.settle();
        assertTrue(shown(ShadowDialog.getLatestDialog()).contains("수능 국어 기본서"));
        activity.findViewById(R.id.bookmark_btn).performClick();
        AppTestRule.settle();
        Dialog bookmarks = ShadowDialog.getLatestDialog();
        // Laying out row 1 of the bookmarks puts its text among the dialog's views.
        row(bookmarks.getWindow().getDecorView(), R.id.bookmark_recycler, 1);
        assertTrue(shown(bookmarks), shown(bookmarks).contains("시험 전에 다시 보기"));
        activity.findViewById(R.id.status_btn).performClick();
        // The status button opens the download status screen directly.
        assertEquals(DownloadingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void focusModeStartsWithTheAccessibilityServiceAndBlocksApps() throws Exception {
        signIn("student1", "pass1234");
        // With the first focus run marked finished, the button starts FocusActivity, which the
        // test then builds from the started intent.
        AppConfig.getInstance().setFirstFocusFinished();
        LctrListDetailActivity course = openCourse(COURSE);
        course.findViewById(R.id.focus_mode_btn).performClick();
        Intent intent = shadowOf(course).getNextStartedActivity();
        ActivityController<FocusActivity> screen = Robolectric.buildActivity(FocusActivity.class, intent).setup();
        FocusActivity focus = screen.get();

        focus.findViewById(R.id.timer_tv).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A 30-minute timer.
        picker.updateTime(0, 30);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // without the app's accessibility service the member is sent to turn it on
        focus.findViewById(R.id.timer_start_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(focus).getNextStartedActivity().getAction());

        // Registers an enabled accessibility service in the app's package, so the second start
        // goes past the settings prompt.
        AccessibilityServiceInfo service = new AccessibilityServiceInfo();
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = focus.getPackageName();
        service.setResolveInfo(resolve);
        AccessibilityManager accessibility = (AccessibilityManager) focus.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(accessibility).setEnabledAccessibilityServiceList(Collections.singletonList(service));
        // tap() is used because the start button was clicked less than a second before.
        tap(focus.findViewById(R.id.timer_start_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The focus screen is left, and focus mode must stay on without it.
        screen.pause().stop();
        assertTrue(MyAccessibilityService.isFocusMode());

        // a blocked app that comes up brings the focus screen back
        AppConfig.getInstance().setFocusBlockedApps(Collections.singleton("com.example.game"));
        MyAccessibilityService blocker = Robolectric.setupService(MyAccessibilityService.class);
        // A window change from a blocked package is the event the service reacts to.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.game");
        blocker.onAccessibilityEvent(event);
        assertEquals(FocusActivity.class.getName(), shadowOf(blocker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void academyOnlyCourseIsClosedOnThePhone() throws Exception {
        signIn("student4", "pass3456");
        LctrListDetailActivity activity = openCourse("20240001003");

        // The toast gives the reason and the screen closes itself.
        assertEquals("예시학원 인강학습실 전용으로 모바일 재생 및 다운로드는 불가합니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void courseWithoutDownloadsOffersNone() throws Exception {
        signIn("student1", "pass1234");
        LctrListDetailActivity activity = openCourse("20240001002");

        activity.findViewById(R.id.menu_download_btn).performClick();

        assertEquals("해당 강좌는 다운로드를 제공하지 않습니다.", ShadowToast.getTextOfLatestToast());
        // No download dialog fragment was added.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void onMobileDataWifiOnlyRefusesAndOtherwiseTheMemberConfirms() throws Exception {
        signIn("student1", "pass1234");
        // Mobile data, with the Wi-Fi-only setting on.
        network(false);
        AppConfig.getInstance().setWiFiOnly(true);
        LctrListDetailActivity activity = openCourse(COURSE);

        row(activity, R.id.crclm_recycler, 0).findViewById(R.id.crclm_play_btn).performClick();
        Dialog refusal = ShadowDialog.getLatestDialog();
        // The refusal uses the LTE warning string, and its OK leads to the settings screen.
        assertEquals(activity.getString(R.string.dialog_message_lte_warning), text(refusal.getWindow().getDecorView(), R.id.alert_message));
        refusal.findViewById(R.id.ok).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AppConfig.getInstance().setWiFiOnly(false);
        // With the setting off, the play button asks first instead of starting the player.
        tap(row(activity, R.id.crclm_recycler, 0).findViewById(R.id.crclm_play_btn));
        AppTestRule.settle();
        // Nothing starts until the member confirms.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        AppTestRule.settle();
        assertEquals(SmartPlayerFragmentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
