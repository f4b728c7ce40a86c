/*
 * Drives lecture downloads end to end. setUp() signs student1 in on Wi-Fi, registers storage
 * figures and binds DownloadService4 by hand. askForDownloads() picks rows in the course screen's
 * download dialog and waits for the queue, and runDownloads() lets the service work until the
 * helper stops it. Results are read from ContentDb's request queue (queued()), the stored file
 * rows (stored()), the helper's state broadcasts (broadcast()) and the server's record of reported
 * lectures (reported()). The server's stopMidFile switch makes transfers break off for the resume
 * and size-check tests.
 */
package com.ds.mimacstudy.smartnplayer;

import static com.ds.mimacstudy.smartnplayer.CourseJobsTest.COURSE;
import static com.ds.mimacstudy.smartnplayer.CourseJobsTest.application;
import static com.ds.mimacstudy.smartnplayer.CourseJobsTest.network;
import static com.ds.mimacstudy.smartnplayer.CourseJobsTest.openCourse;
import static com.ds.mimacstudy.smartnplayer.CourseJobsTest.row;
import static com.ds.mimacstudy.smartnplayer.CourseJobsTest.shown;
import static com.ds.mimacstudy.smartnplayer.CourseJobsTest.signIn;
import static com.ds.mimacstudy.smartnplayer.CourseJobsTest.tap;
import static com.ds.mimacstudy.smartnplayer.CourseJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ds.mimacstudy.smartnplayer.cdn.SmartPlayerFragmentActivity;
import com.ds.mimacstudy.smartnplayer.zone.download.DownloadService4;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import common.AppConfig;
import db.ContentDb;
import drm.ErrorCode;
import download.DownloadHelper;
import model.ContentFileInfo;
import settings.NativeSettings;

/**
 * Lecture downloads as a member makes them from the course screen (DownloadDialog, DownloadHelper,
 * DownloadService4), against the server stand-in, and the downloaded lectures' screens
 * (DownloadingActivity, DownloadedDetailActivity): progress, completion, playing, deleting, the
 * size check, a download that breaks off and an expired lecture.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /** The download box's id of student1's Korean course: pid_authNo. */
    private static final String COURSE_ID = "20240573000_" + COURSE;
    /** The DRM header (4110 bytes) and lecture 1's 12 s WAV. */
    private static final long LECTURE1_SIZE = 4110 + 44 + 8000 * 12;

    @Rule
    public AppTestRule app = new AppTestRule();

    @Before
    public void setUp() throws Exception {
        signIn("student1", "pass1234");
        network(true);
        // Registers 100 000 total, free and available blocks for the storage root, so the app's
        // StatFs lookups there find room.
        ShadowStatFs.registerStats(NativeSettings.getStoageRootPath(application()), 100_000, 100_000, 100_000);
        // Android runs the service that the app binds; here its binder is handed over by hand.
        DownloadService4 service = Robolectric.buildService(DownloadService4.class).create().get();
        shadowOf(application()).setComponentNameAndServiceForBindService(
                new ComponentName(application(), DownloadService4.class), service.onBind(null));
    }

    /**
     * Picks the lectures at these rows in the course screen's download dialog and starts them,
     * then waits until the helper has put them in the download queue.
     */
    private static LctrListDetailActivity askForDownloads(String authNo, int... rows) throws Exception {
        LctrListDetailActivity course = openCourse(authNo);
        course.findViewById(R.id.menu_download_btn).performClick();
        // Lets the download dialog fragment be shown.
        shadowOf(Looper.getMainLooper()).idle();
        // The download dialog is taken to be the screen's only fragment.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) course.getSupportFragmentManager().getFragments().get(0)).getDialog();
        for (int position : rows) {
            // Each click selects one lecture row.
            row(dialog.getWindow().getDecorView(), R.id.download_recycler, position).performClick();
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to 10 s of wall time; the loop never idles the main looper, so it waits on work
        // done elsewhere, and both checks cover the whole test so far, not only this call.
        long end = System.currentTimeMillis() + 10_000;
        while ((queued().size() < rows.length || !broadcast(1)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return course;
    }

    /** The member's requests in the download queue (download_req_info), oldest first. */
    private static List<String> queued() {
        List<String> names = new java.util.ArrayList<>();
        // Only rows of the logged-in member, ordered by file_id.
        try (android.database.Cursor c = ContentDb.getInstance(application()).rawQuery(ContentDb.REQUEST_DB,
                "SELECT lecture_name FROM download_req_info WHERE user_id=? ORDER BY file_id", new String[]{AppConfig.getInstance().getLoginId()})) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /** Lets the downloads run until the helper stops the service (nothing left, or one failed). */
    private static void runDownloads() throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        // Each round advances the main clock 100 ms and sleeps 20 ms, for at most 20 s of wall
        // time; a stopped service ends the wait.
        while (System.currentTimeMillis() < end && shadowOf(application()).getNextStoppedService() == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        AppTestRule.settle();
    }

    /** Whether the helper told the screens of a download's start (1) or of a stored lecture (2). */
    private static boolean broadcast(int state) {
        for (Intent i : shadowOf(application()).getBroadcastIntents()) {
            // The data extra carries JSON, and a plain text search for "state":N decides.
            if (DownloadHelper.ACTION_DOWNLOAD_STATE.equals(i.getAction()) && i.getStringExtra("data").contains("\"state\":" + state)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the server heard, within 5 s, that student1 stored this lecture of the course. */
    private boolean reported(String mid) throws InterruptedException {
        long end = System.currentTimeMillis() + 5_000;
        // The report can come after the download, so the server is polled every 20 ms.
        while (!app.server().downloadReported("student1", COURSE, mid) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return app.server().downloadReported("student1", COURSE, mid);
    }

    private static List<ContentFileInfo> stored(String courseId) {
        // The stored file rows of the course, as the download box reads them.
        return ContentDb.getInstance(application()).getAllFileInfoDetail("59", courseId);
    }

    /** The download box's course screen as the lecture list opens it (LectureListFragment). */
    private static DownloadedDetailActivity openDownloaded(String courseId, String prodName, String relmAndTeacher) {
        Intent intent = new Intent(application(), DownloadedDetailActivity.class)
                .putExtra("course-id", courseId).putExtra("prodName", prodName).putExtra("tname", relmAndTeacher);
        DownloadedDetailActivity activity = Robolectric.buildActivity(DownloadedDetailActivity.class, intent).setup().get();
        // the screen reads its lectures half a second after it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    @Test
    public void lectureDownloadedFromTheCourseScreenIsStoredAndReported() throws Exception {
        // Row 0 is lecture 1.
        LctrListDetailActivity course = askForDownloads(COURSE, 0);
        course.findViewById(R.id.status_btn).performClick();
        // The status screen is built from the intent the button started.
        Activity downloading = Robolectric.buildActivity(DownloadingActivity.class,
                shadowOf(course).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // waiting: the course screen's badge and the download status screen show it
        assertEquals("1", text(course, R.id.download_cnt));
        assertEquals("1강 문학의 이해", text(row(downloading, R.id.downloading_recycler, 0), R.id.crclm_title_tv));

        runDownloads();

        List<ContentFileInfo> files = stored(COURSE_ID);
        assertEquals(1, files.size());
        assertEquals("1강 문학의 이해", files.get(0).lectureName);
        // The exact length: 4110 + 44 + 96 000 = 100 154 bytes.
        assertEquals(LECTURE1_SIZE, new File(files.get(0).filePath).length());
        // State 2 means the helper announced the stored lecture.
        assertTrue(broadcast(2));
        assertTrue(queued().isEmpty());
        assertEquals("0", text(downloading, R.id.count_tv));
        // The course screen hides its downloading panel once the queue is empty.
        assertEquals(View.GONE, course.findViewById(R.id.downloading_layout).getVisibility());
        // 29885 is lecture 1's id on the server.
        assertTrue(reported("29885"));
    }

    @Test
    public void downloadedLectureIsListedPlayedAndDeleted() throws Exception {
        askForDownloads(COURSE, 0);
        runDownloads();
        File file = new File(stored(COURSE_ID).get(0).filePath);

        DownloadedDetailActivity box = openDownloaded(COURSE_ID, "수능 국어 기본", "국어/박선생");
        assertEquals("1", text(box, R.id.count_tv));
        View lecture = row(box, R.id.crclm_recycler, 0);
        // The box puts "N." before the lecture name.
        assertEquals("1. 1강 문학의 이해", text(lecture, R.id.crclm_title_tv));

        lecture.findViewById(R.id.row_lecture).performClick();
        Intent player = shadowOf(box).getNextStartedActivity();
        assertEquals(SmartPlayerFragmentActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the local file, its cid and the member, not a stream.
        assertTrue(player.getBooleanExtra("file", false));
        assertEquals(file.getPath(), player.getStringExtra("filepath"));
        assertEquals(application().getSystemMgr().cdnPlayerUrl(file.getPath()), player.getStringExtra("url"));
        assertEquals("29885", player.getStringExtra("cid"));
        assertEquals("student1", player.getStringExtra("userId"));

        // tap() spaces the clicks a second apart.
        tap(box.findViewById(R.id.edit_tv));
        row(box, R.id.crclm_recycler, 0).findViewById(R.id.delete_cbox).performClick();
        tap(box.findViewById(R.id.delete_btn));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        long end = System.currentTimeMillis() + 5_000;
        // Polls up to 5 s for the box to finish after the delete.
        while (!box.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertTrue(box.isFinishing());
        assertFalse(file.exists());
        assertTrue(stored(COURSE_ID).isEmpty());
    }

    @Test
    public void expiredLectureIsNotPlayed() throws Exception {
        askForDownloads(COURSE, 0);
        runDownloads();
        // downloaded 31 days ago, and not studied since
        ContentValues old = new ContentValues();
        // 31 days back, in local time and in the format the table stores.
        old.put("downloaded_date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                .format(new Date(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000)));
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(application().getDatabasePath(ContentDb.CONTENTS_DB).getPath(),
                null, SQLiteDatabase.OPEN_READWRITE)) {
            // No WHERE clause, so every file row is aged; exactly one exists.
            assertEquals(1, db.update("file_info", old, null, null));
        }

        DownloadedDetailActivity box = openDownloaded(COURSE_ID, "수능 국어 기본", "국어/박선생");
        row(box, R.id.crclm_recycler, 0).findViewById(R.id.row_lecture).performClick();

        assertTrue(shown(ShadowDialog.getLatestDialog()).contains("사용이 제한된 콘텐츠입니다."));
        // The expired-content dialog is shown and no player starts.
        assertNull(shadowOf(box).getNextStartedActivity());
    }

    @Test
    public void lectureFailingTheSizeCheckIsDeletedAndLeavesTheQueue() throws Exception {
        // lecture 3 (the rights give 60000 bytes, the server's file is shorter) and lecture 1,
        // asked for behind it, both break off
        app.server().stopMidFile(true);
        // Row 2 is lecture 3.
        LctrListDetailActivity course = askForDownloads(COURSE, 2);
        runDownloads();
        askForDownloads(COURSE, 0);
        runDownloads();
        // Both stay queued, in the order asked for.
        assertEquals(Arrays.asList("3강 문법 정리", "1강 문학의 이해"), queued());

        // back on Wi-Fi lecture 3 fails the size check and leaves the queue, and lecture 1 goes on
        app.server().stopMidFile(false);
        // Asks the helper to resume the queued downloads.
        DownloadHelper.getInstance().restartDownload(course);
        runDownloads();

        // Lecture 3's partial file is removed from the course folder.
        assertFalse(new File(NativeSettings.getStoageRootPath(application()), "mimacstudy/" + COURSE_ID + "/29887.wav").exists());
        assertTrue(queued().isEmpty());
        assertEquals(1, stored(COURSE_ID).size());
        assertEquals("1강 문학의 이해", stored(COURSE_ID).get(0).lectureName);
        assertTrue(reported("29885"));
        // Only lecture 1 was reported to the server.
        assertFalse(app.server().downloadReported("student1", COURSE, "29887"));
    }

    @Test
    public void downloadThatBreaksOffStaysQueuedAndResumes() throws Exception {
        app.server().stopMidFile(true);
        LctrListDetailActivity course = askForDownloads(COURSE, 0);
        runDownloads();

        // The broken transfer stored nothing and announced no stored lecture.
        assertFalse(broadcast(2));
        assertTrue(stored(COURSE_ID).isEmpty());
        assertEquals("1강 문학의 이해", queued().get(0));

        // back on Wi-Fi the main screen asks the helper to go on (MainActivity's network callback)
        app.server().stopMidFile(false);
        DownloadHelper.getInstance().restartDownload(course);
        runDownloads();

        assertTrue(broadcast(2));
        assertTrue(queued().isEmpty());
        // Resumed, the file reaches the full 100 154 bytes.
        assertEquals(LECTURE1_SIZE, new File(stored(COURSE_ID).get(0).filePath).length());
    }

    @Test
    public void lectureBeforeItsDrmTimeWindowIsNotPlayed() throws Exception {
        // student4's course (and so its files' DRM header) starts in 2031
        signIn("student4", "pass3456");
        // The download itself succeeds; only playing is refused.
        askForDownloads("20240001004", 0);
        runDownloads();
        DownloadedDetailActivity box = openDownloaded("20240576000_20240001004", "2031 과학 예습", "과학/한선생");
        row(box, R.id.crclm_recycler, 0).findViewById(R.id.row_lecture).performClick();

        // the download box hands it on; the player refuses it
        Robolectric.buildActivity(SmartPlayerFragmentActivity.class, shadowOf(box).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog names ErrorCode.CDDR_DL_CONTENT_HEADER_TIME_NOT_START.
        assertTrue(shown(ShadowDialog.getLatestDialog()).contains("(오류 코드 " + ErrorCode.CDDR_DL_CONTENT_HEADER_TIME_NOT_START + ")"));
    }
}
