/*
 * Runs a whole lecture download from start to end. signIn starts a local LectureServer, points the
 * app at it through a system property, logs in and binds DownloadService4 by hand. download() then
 * fires the helper with a parsed download intent, pumps the main looper until the service is
 * stopped and returns the path the file should have. The test checks the file's size, its database
 * row, its DRM content info and the finished broadcast. stop() closes the server and clears the
 * property, so the next test starts with a new address.
 */
package com.ds.mimacstudy.smartnplayer.zone.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

import common.AppConfig;
import common.AppConstants;
import content.ContentInfo;
import db.ContentDb;
import download.DownloadHelper;
import model.ContentFileInfo;
import server.LectureServer;
import settings.NativeSettings;

/**
 * A lecture download as the course screen starts it (DownloadHelper with the mimac-player
 * download intent), done by DownloadService4 against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadService4Test {

    /**
     * Names the course folder under mimacstudy where download() expects the file. The row check
     * also expects it as the course ID.
     */
    private static final String COURSE = "20240573000_20240001001";

    private LectureServer server;
    private MiMacStudyApp app;

    @Before
    public void signIn() throws Exception {
        // The server's address is known only once the server runs, so it is set as the system
        // property before the app builds its network interface below.
        server = new LectureServer(0);
        System.setProperty(AppConstants.SERVER_URL_PROPERTY, server.url());
        app = (MiMacStudyApp) RuntimeEnvironment.getApplication();
        // Reports free and available blocks for the storage root, so a free-space check before the
        // download does not find the disk full.
        ShadowStatFs.registerStats(NativeSettings.getStoageRootPath(app), 100_000, 100_000, 100_000);
        app.getNetworkInterface("https://m.lecture.example/").login("", "", "", "", "", "", "", "", "",
                "student1", "pass1234", "device-student1", "3.1.0", "13").execute();
        AppConfig.getInstance().setLoginId("student1");
        // Android runs the service that the app binds; here its binder is handed over by hand.
        DownloadService4 service = Robolectric.buildService(DownloadService4.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService4.class), service.onBind(null));
    }

    @After
    public void stop() {
        server.close();
        System.clearProperty(AppConstants.SERVER_URL_PROPERTY);
    }

    /**
     * Asks for the download of lecture mid as LctrListDetailActivity does, runs it to its end, and
     * gives the file that it goes to.
     */
    private File download(String mid) throws Exception {
        // The mid goes into the data field, so the same helper call serves any lecture. The helper
        // finds the parsed intent in the bundle under the key intent.
        String data = String.format("mimac-player://download?site-id=59&prod-type=3:1:1&relm=KOR&relm-name=국어"
                + "&slogan=x&info-url=%s&data=D;L;20240001001;20240573000;%s;student1;187",
                AppConfig.getInstance().getUrlProtocol() + AppConstants.INFO_URL, mid);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", Intent.parseUri(data, Intent.URI_INTENT_SCHEME));
        // A created Activity that is not resumed is enough as the context that starts the download
        // manager.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        DownloadHelper.getInstance(bundle).startDownloadManager(activity);

        // the helper stops the service once no download is left
        long end = System.currentTimeMillis() + 20_000;
        // Loops until the helper has stopped the service or 20 s have passed. Each round advances
        // the main looper by 100 ms to run posted callbacks, then sleeps 20 ms so worker threads
        // can make progress. A timeout does not fail here; the asserts below fail instead.
        while (System.currentTimeMillis() < end && shadowOf(app).getNextStoppedService() == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The started service must be DownloadService4. A result of -1 from
        // getFirstDownloadRequest shows that no request is left queued for student1.
        assertEquals(DownloadService4.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(-1, ContentDb.getInstance(app).getFirstDownloadRequest("student1"));
        // The expected path is built without asking the app: the storage root, then mimacstudy,
        // the course folder, and the mid plus .wav.
        return new File(NativeSettings.getStoageRootPath(app), "mimacstudy/" + COURSE + "/" + mid + ".wav");
    }

    /**
     * True if any recorded download-state broadcast carries a data extra whose JSON has state 2.
     */
    private boolean finishedBroadcast() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (DownloadHelper.ACTION_DOWNLOAD_STATE.equals(i.getAction()) && i.getStringExtra("data").contains("\"state\":2")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void downloadStoresTheLectureAndRecordsIt() throws Exception {
        File file = download("29885");

        // the DRM header (4110 bytes) and the lecture's 12 s WAV (44 + 8000 * 12 bytes)
        assertEquals(4110 + 44 + 8000 * 12, file.length());
        ContentDb db = ContentDb.getInstance(app);
        // The row is found by file path, so this also checks that the path recorded in the
        // database matches the one download() built.
        ContentFileInfo row = db.getFileInfoDetail(db.getFileIndexByFilePath(file.getPath()));
        assertEquals("1강 문학의 이해", row.lectureName);
        assertEquals(COURSE, row.courseID);
        // contentInfo reads the DRM header back from the stored file. Content id 29885 with error
        // code 0 shows that the header belongs to this lecture.
        ContentInfo info = app.getSystemMgr().contentInfo(row.filePath);
        assertEquals("29885", info.getCid());
        assertEquals(0, info.getErrCode());
        assertTrue(finishedBroadcast());
    }
}
