package com.ds.mimacstudy.smartnplayer.cdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ds.mimacstudy.smartnplayer.AppTestRule;
import com.ds.mimacstudy.smartnplayer.DownloadedDetailActivity;
import com.ds.mimacstudy.smartnplayer.LctrExplanationDetailActivity;
import com.ds.mimacstudy.smartnplayer.LctrListDetailActivity;
import com.ds.mimacstudy.smartnplayer.LoginActivity;
import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.cdn.popup.PopupVideoWindow;
import com.ds.mimacstudy.smartnplayer.network.gson.ResBookmarkList;
import com.ds.mimacstudy.smartnplayer.network.gson.ResCrclmList;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLogin;
import com.ds.mimacstudy.smartnplayer.zone.OrientationHelper;
import com.ds.mimacstudy.smartnplayer.zone.PlayerGuideActivity;
import com.ds.mimacstudy.smartnplayer.zone.download.DownloadService4;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import common.AppConfig;
import common.AppConstants;
import db.ContentDb;
import download.DownloadHelper;
import lms.LmsDatabase;
import model.LctrItem;
import player.PlayData;
import settings.NativeSettings;

/**
 * The lecture player and its side jobs as a member runs them: the players are opened with the
 * intents that their callers build (the course screen, the downloads box, the exam explanations),
 * play the server stand-in's media on the host setup's media player (README: "Host setup") and
 * talk to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    private static final String KOREAN = "20240001001";  // lectures of 12, 10 and 6 s
    private static final String MATH = "20240001002";    // one lecture of 8 s, after an intro of 3 s

    @Rule
    public AppTestRule app = new AppTestRule();

    private MiMacStudyApp context;

    @Before
    public void signIn() throws Exception {
        context = (MiMacStudyApp) RuntimeEnvironment.getApplication();
        network(true);
        OrientationHelper.setFirstPlayerGuide(context, false);
        ResLogin res = context.getNetworkInterface(server()).login(null, null, null, null, null, null, null, null, null,
                "student1", "pass1234", "device-student1", "3.1.0", "13").execute().body();
        AppConfig.getInstance().setLoginId(res.mbrId);
        AppConfig.getInstance().setLoginUniqueId(res.loginUniqueId);
        MiMacStudyApp.isLogin = true;
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void lecturePlaysPausesSeeksChangesRateAndRecordsTheStudy() throws Exception {
        SmartPlayerFragmentActivity player = open(playFromCourse(KOREAN, 0));
        PlayerFragment fragment = fragment(player);
        assertTrue(fragment.getVideoView().isPlaying());

        idle(2000);
        click(fragment, R.id.AQUAN_TAG_BTN_PLAY);
        double paused = fragment.getVideoView().getCurrentPosition();
        idle(2000);
        assertFalse(fragment.getVideoView().isPlaying());
        assertEquals(paused, fragment.getVideoView().getCurrentPosition(), 1);

        CheckBox setting = panelBox(fragment, R.string.player_box_setting);
        int[] at = new int[2];
        setting.getLocationOnScreen(at);
        assertTrue(at[0] + setting.getWidth() <= player.getWindow().getDecorView().getWidth());  // the last box on the screen
        panelBox(fragment, R.string.player_box_index).performClick();
        row(player.findViewById(R.id.indexRecyclerView), 1).findViewById(R.id.indexLayout).performClick();  // 문학의 갈래, 00:05
        idle(100);
        assertEquals(5000, fragment.getVideoView().getCurrentPosition(), 100);
        panelBox(fragment, R.string.player_box_setting).performClick();
        player.findViewById(R.id.rateX14).performClick();
        assertEquals(1.4, fragment.getVideoView().getPlaybackRate(), 0.01);

        click(fragment, R.id.AQUAN_TAG_BTN_PLAY);
        idle(7500);  // to the end (Robolectric's player keeps to x1.0)
        AppTestRule.settle();
        ResCrclmList.CrclmListBean studied = lectures(KOREAN).get(0);
        assertEquals("100", studied.pLctrTime);
        assertEquals("00:00:12", studied.lastTime);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void endOfLectureMovesToTheNextOneAfterTheLoginCheck() throws Exception {
        SmartPlayerFragmentActivity player = open(playFromCourse(KOREAN, 0));
        idle(12_500);

        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestRule.settle();

        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(SmartPlayerFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("crclmIndex", -1));
        assertEquals("2강 비문학 독해", ((PlayData) next.getSerializableExtra("playData")).playtitle);
        assertTrue(player.isFinishing());
        assertEquals(10_000, fragment(open(next)).getVideoView().getDuration(), 1);
    }

    @Test
    public void bookmarksOfTheLectureAreTheMembersOnTheServer() throws Exception {
        PlayerFragment fragment = fragment(open(playFromCourse(KOREAN, 0)));
        BookmarkRows list = new BookmarkRows(fragment.getView().findViewById(R.id.AQUA_TAG_BOOKMARKLIST));
        assertEquals(1, list.count());  // the one in the server's data, at 00:05

        idle(3000);
        click(fragment, R.id.AQUA_TAG_BTN_ADD_BOOKMARK);
        AppTestRule.settle();
        assertEquals(2, list.count());
        List<ResBookmarkList.BookmarkBean> kept = bookmarks("29885");
        assertEquals("00:00:03", kept.get(kept.size() - 1).time);

        list.row(0).findViewById(R.id.bookmark_delete).performClick();  // 00:03 comes first
        AppTestRule.settle();
        kept = bookmarks("29885");
        assertEquals(1, kept.size());
        assertEquals("00:00:05", kept.get(0).time);
    }

    @Test
    public void questionWithAnAttachmentIsSentFromThePlayer() throws Exception {
        SmartPlayerFragmentActivity player = open(playFromCourse(KOREAN, 0));
        panelBox(fragment(player), R.string.player_box_qna).performClick();
        AppTestRule.settle();
        assertTrue(player.findViewById(R.id.qna_layout).isShown());

        for (int spinner : new int[] {R.id.mbr_grade_spinner, R.id.mbr_ser_spinner, R.id.subject_grade_spinner}) {
            ((Spinner) player.findViewById(spinner)).setSelection(1);
        }
        ((EditText) player.findViewById(R.id.qna_title_et)).setText("갈래 질문");
        ((EditText) player.findViewById(R.id.qna_content_et)).setText("서정과 서사는 어떻게 나누나요?");
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        player.findViewById(R.id.upload_file_btn).performClick();
        File photo = new File(context.getCacheDir(), "note.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[2048]);
        }
        Intent chooser = shadowOf(player).getNextStartedActivityForResult().intent;
        shadowOf(player).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(" X note.jpg", text(player, R.id.upload_file_tv));

        player.findViewById(R.id.confirm_btn).performClick();
        AppTestRule.settle();
        assertEquals("질문이 등록되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("파일첨부", text(player, R.id.upload_file_tv));
        assertTrue(player.findViewById(R.id.myqna_layout).isShown());
    }

    @Test
    public void introPlaysBeforeTheLectureThenHandsOverToIt() throws Exception {
        Intent intent = playFromCourse(MATH, 0);
        assertEquals(IntroPlayerFragmentActivity.class.getName(), intent.getComponent().getClassName());
        IntroPlayerFragmentActivity intro = Robolectric.buildActivity(IntroPlayerFragmentActivity.class, intent).setup().get();
        AppTestRule.settle();
        assertEquals(3000, fragment(intro).getVideoView().getDuration(), 1);

        idle(3500);
        Intent lecture = shadowOf(intro).getNextStartedActivity();
        assertEquals(SmartPlayerFragmentActivity.class.getName(), lecture.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertEquals(8000, fragment(open(lecture)).getVideoView().getDuration(), 1);
    }

    @Test
    public void simplePlayerDownloadsTheSubtitlesOfAStreamedLecture() throws Exception {
        String media = app.server().url() + "media/29885";
        String param = "MasterKey=MASTER_KEY_PLACEHOLDER&userid=student1&WebServerTime="
                + System.currentTimeMillis() / 1000 + "&AquaAuth=0&timeout=60&url="
                + URLEncoder.encode(media + ".wav", "EUC-KR") + "&smi=" + URLEncoder.encode(media + ".smi", "EUC-KR");
        Intent intent = new Intent(context, SimpleSmartPlayer.class)
                .putExtra("url", "ds-mimacplayer://cddr_dnp/webstream?param=" + context.getSystemMgr().encryptStr(param));
        Robolectric.buildActivity(SimpleSmartPlayer.class, intent).setup();
        AppTestRule.settle();

        File smi = new File(context.getFilesDir(), "subTitle/29885.smi");
        assertTrue(new String(Files.readAllBytes(smi.toPath()), StandardCharsets.UTF_8).contains("안녕하세요, 1강입니다."));
    }

    @Test
    public void examExplanationPlaysInTheSimplePlayerAndMovesToThePopupAndBack() throws Exception {
        SimpleSmartPlayer player = openExplanation();
        assertTrue(player.getVideoView().isPlaying());
        assertEquals(6000, player.getVideoView().getDuration(), 1);

        idle(2000);
        View popupButton = player.getVideoView().getMediaController().findViewById(R.id.AQUAN_TAG_BTN_POPUP);
        popupButton.performClick();  // not allowed over other apps yet: the player asks for it
        idle(0);
        assertEquals(player.getString(R.string.zone_dialog_overlay), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(context).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        popupButton.performClick();
        double left = player.getVideoView().getCurrentPosition();
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(PopupVideoWindow.class.getName(), started.getComponent().getClassName());
        assertFalse(player.getVideoView().isPlaying());

        PopupVideoWindow popup =
                Robolectric.buildService(PopupVideoWindow.class, started).create().startCommand(0, 1).get();
        idle(1000);
        View window = (View) ReflectionHelpers.getField(popup, "window");
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(500);
        assertTrue(player.getVideoView().isPlaying());
        assertEquals(left + 1500, player.getVideoView().getCurrentPosition(), 300);  // on from where the popup was
    }

    @Test
    public void playerGuideOpensOnTheFirstLectureOnly() throws Exception {
        OrientationHelper.setFirstPlayerGuide(context, true);
        SmartPlayerFragmentActivity player = open(playFromCourse(KOREAN, 0));
        Intent guide = shadowOf(player).getNextStartedActivity();
        assertEquals(PlayerGuideActivity.class.getName(), guide.getComponent().getClassName());

        Activity pages = Robolectric.buildActivity(PlayerGuideActivity.class, guide).setup().get();
        assertTrue(((ViewPager) pages.findViewById(R.id.pager)).getAdapter().getCount() > 0);
        pages.findViewById(R.id.iv_close).performClick();
        assertTrue(pages.isFinishing());

        assertNull(shadowOf(open(playFromCourse(KOREAN, 1))).getNextStartedActivity());
    }

    @Test
    public void controlsSwitchRepeatLockRotationAndDecoder() throws Exception {
        SmartPlayerFragmentActivity player = open(playFromCourse(KOREAN, 0));
        PlayerFragment fragment = fragment(player);

        click(fragment, R.id.AQUAN_TAG_BTN_ABREPEAT);
        assertTrue(fragment.getVideoView().isABRepeatMode());

        click(fragment, R.id.AQUAN_TAG_BTN_LOCK_UI);
        assertTrue(fragment.getView().findViewById(R.id.AQUAN_TAG_LOCK_UI_LAYOUT).isShown());

        panelBox(fragment, R.string.player_box_setting).performClick();
        player.findViewById(R.id.rotateVertical).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
        player.findViewById(R.id.decoderSw).performClick();
        assertEquals(1, AppConfig.getInstance().getDecorderType());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void secondLoginElsewhereStopsTheNextLecture() throws Exception {
        SmartPlayerFragmentActivity player = open(playFromCourse(KOREAN, 0));
        String form = "mbrId=student1&mbrPw=pass1234&device_id=device-student1&app_version=3.1.0&os_version=13";
        HttpURLConnection other = (HttpURLConnection) new URL(app.server().url() + "mobile/app/mem/setLoginProcess.ds").openConnection();
        other.setDoOutput(true);
        other.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        other.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, other.getResponseCode());

        idle(12_500);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestRule.settle();
        AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.do_login_msg), ((TextView) stop.findViewById(R.id.alert_message)).getText().toString());
        stop.findViewById(R.id.ok).performClick();

        Intent login = shadowOf(player).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(shadowOf(player).getNextStartedActivity());
        assertTrue(player.isFinishing());
    }

    @Test
    public void lectureOfAnEndedSessionIsRefusedAndTheQuestionBoxClosed() throws Exception {
        SmartPlayerFragmentActivity player = open(playFromCourse(KOREAN, 0));
        MiMacStudyApp.getCookieJar().clear();  // the server's session is gone

        CheckBox qna = panelBox(fragment(player), R.string.player_box_qna);
        qna.performClick();
        AppTestRule.settle();
        assertEquals("[1]접근할 수 있는 권한이 없습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(qna.isChecked());

        idle(12_500);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestRule.settle();
        assertEquals("서버 응답 에러", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void studyRecordMadeOfflineIsKeptForTheNextLogin() throws Exception {
        SmartPlayerFragmentActivity player = open(playFromCourse(KOREAN, 0));
        idle(3000);
        network(false);
        fragment(player).forceClose();

        List<LmsDatabase.LmsRecord> kept = LmsDatabase.getInstance().queryLms();
        assertEquals(1, kept.size());
        assertEquals(app.server().url() + "mobile/zonePlayerCallback/LMSProcess.ds", kept.get(0).url);
        assertTrue(kept.get(0).params, kept.get(0).params.contains("ext-info=20240001001:20240573000:1:L:29885:187&duration-time=12&play-cur-time=3"));
        assertTrue(kept.get(0).params, kept.get(0).params.contains("&normal-time=3&rate-time=3"));
    }

    @Test
    public void downloadedLecturePlaysButAnExpiredOneIsRefused() throws Exception {
        File first = download("29885");
        File second = download("29886");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(ContentDb.CONTENTS_DB).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("UPDATE file_info SET downloaded_date=?, recent_study_date=? WHERE file_path=?",
                new Object[] {"2020-01-01 00:00:00", "", second.getPath()});
        db.close();

        Intent box = new Intent(context, DownloadedDetailActivity.class).putExtra("course-id", "20240573000_" + KOREAN)
                .putExtra("tname", "국어/박선생").putExtra("prodName", "수능 국어 기본");
        DownloadedDetailActivity downloads = Robolectric.buildActivity(DownloadedDetailActivity.class, box).setup().get();
        idle(1000);
        row(downloads.findViewById(R.id.crclm_recycler), 0).findViewById(R.id.row_lecture).performClick();
        Intent intent = shadowOf(downloads).getNextStartedActivity();
        assertEquals(first.getPath(), intent.getStringExtra("filepath"));
        SmartPlayerFragmentActivity player = open(intent);
        assertTrue(fragment(player).getVideoView().isPlaying());
        assertEquals(12_000, fragment(player).getVideoView().getDuration(), 1);

        panelBox(fragment(player), R.string.player_box_crclm).performClick();
        row(player.findViewById(R.id.crclmRecyclerView), 1).findViewById(R.id.crclm_layout).performClick();
        assertEquals("사용이 제한된 콘텐츠입니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    private static String server() {
        return AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL;
    }

    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The player's intent as the course screen starts it with the play button of a lecture. */
    private Intent playFromCourse(String authNo, int row) throws Exception {
        LctrItem course = new LctrItem();
        course.authNo = authNo;
        course.pid = KOREAN.equals(authNo) ? "20240573000" : "20240574000";
        course.relm = KOREAN.equals(authNo) ? "KOR" : "MATH";
        course.relmName = KOREAN.equals(authNo) ? "국어" : "수학";
        course.tcd = KOREAN.equals(authNo) ? "T1001" : "T1002";
        course.prodName = "강좌";
        Bundle bundle = new Bundle();
        bundle.putParcelable(LctrListDetailActivity.ARG_LCTR_INFO, course);
        LctrListDetailActivity list = Robolectric.buildActivity(LctrListDetailActivity.class,
                new Intent(context, LctrListDetailActivity.class).putExtra(LctrListDetailActivity.ARG_LCTR_BUNDLE, bundle)).setup().get();
        idle(600);  // the screen asks for its lectures half a second after it shows
        AppTestRule.settle();
        row(list.findViewById(R.id.crclm_recycler), row).findViewById(R.id.crclm_play_btn).performClick();
        AppTestRule.settle();
        return shadowOf(list).getNextStartedActivity();
    }

    private static View row(RecyclerView rows, int position) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static SmartPlayerFragmentActivity open(Intent intent) {
        SmartPlayerFragmentActivity player = Robolectric.buildActivity(SmartPlayerFragmentActivity.class, intent).setup().get();
        AppTestRule.settle();
        return player;
    }

    private SimpleSmartPlayer openExplanation() throws Exception {
        Intent intent = new Intent(context, LctrExplanationDetailActivity.class)
                .putExtra("pid", "20240600001").putExtra("title", "2024년 6월 모의고사");
        Activity list = Robolectric.buildActivity(LctrExplanationDetailActivity.class, intent).setup().get();
        AppTestRule.settle();
        ((TabLayout) list.findViewById(R.id.tab_layout)).getTabAt(0).select();  // 국어
        assertEquals("1", text(list, R.id.cnt_tv));
        View teacher = row(list.findViewById(R.id.tname_recyclerview), 1);
        AppTestRule.settle();
        assertEquals("박선생", ((TextView) teacher.findViewById(R.id.tname_tv)).getText().toString());
        assertNotNull(((ImageView) teacher.findViewById(R.id.thumb_iv)).getDrawable());  // the teacher's photo
        row(list.findViewById(R.id.detail_recycler_view), 0).findViewById(R.id.root_layout).performClick();
        SimpleSmartPlayer player = Robolectric.buildActivity(SimpleSmartPlayer.class, shadowOf(list).getNextStartedActivity()).setup().get();
        AppTestRule.settle();
        return player;
    }

    private static PlayerFragment fragment(FragmentActivity activity) {
        return (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.video_container);
    }

    private static void click(PlayerFragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }

    /** A side panel's box in the title's row of the controller's top bar, by its label. */
    private static CheckBox panelBox(PlayerFragment fragment, int label) {
        ViewGroup bar = (ViewGroup) fragment.getView().findViewById(R.id.AQUAN_TAG_TEXT_FILE_NAME).getParent();
        String text = fragment.getString(label);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof CheckBox && text.equals(((CheckBox) bar.getChildAt(i)).getText().toString())) {
                return (CheckBox) bar.getChildAt(i);
            }
        }
        throw new AssertionError("no box " + text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<ResCrclmList.CrclmListBean> lectures(String authNo) throws Exception {
        return context.getNetworkInterface(server()).myCrclmList("", "", authNo, "2").execute().body().crclmList;
    }

    private List<ResBookmarkList.BookmarkBean> bookmarks(String mid) throws Exception {
        return context.getNetworkInterface(server()).getBookmarkList(KOREAN, mid).execute().body().bookmarkList;
    }

    /** Downloads a lecture of the Korean course as the course screen asks for it; gives its file. */
    private File download(String mid) throws Exception {
        ShadowStatFs.registerStats(NativeSettings.getStoageRootPath(context), 100_000, 100_000, 100_000);
        DownloadService4 service = Robolectric.buildService(DownloadService4.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, DownloadService4.class), service.onBind(null));
        String data = String.format("mimac-player://download?site-id=59&prod-type=3:1:1&relm=KOR&relm-name=국어"
                + "&slogan=x&info-url=%s&data=D;L;%s;20240573000;%s;student1;187", server() + "mobile/zonePlayer/mediaPlayerInfoProcess.ds", KOREAN, mid);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", Intent.parseUri(data, Intent.URI_INTENT_SCHEME));
        DownloadHelper.getInstance(bundle).startDownloadManager(Robolectric.buildActivity(Activity.class).create().get());
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end && shadowOf(context).getNextStoppedService() == null) {
            idle(100);
            Thread.sleep(20);
        }
        File file = new File(NativeSettings.getStoageRootPath(context), "mimacstudy/20240573000_" + KOREAN + "/" + mid + ".wav");
        assertTrue(file.exists());
        return file;
    }

    /** The rows of the controller's bookmark list (a ListView). */
    private static final class BookmarkRows {
        private final ListView list;

        BookmarkRows(ListView list) {
            this.list = list;
        }

        int count() {
            return list.getAdapter().getCount();
        }

        View row(int position) {
            return list.getAdapter().getView(position, null, list);
        }
    }
}
