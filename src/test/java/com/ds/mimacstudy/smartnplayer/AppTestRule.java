/*
 * A JUnit rule, used as a @Rule field, so its steps wrap every test method. before() clears
 * AppCompat's delegate list and nulls the app singletons' instance fields. It then resets the
 * login flag, the lifecycle flag, static activity contexts, cookies and the social-login accounts.
 * Finally it starts a LectureServer and publishes its URL as the server.url system property.
 * after() removes the property and closes the server. Tests reach the server through server(), and
 * settle() lets replies from other threads be handled on the main looper.
 */
package com.ds.mimacstudy.smartnplayer;

import androidx.appcompat.app.AppCompatDelegate;

import com.kakao.sdk.user.UserApiClient;
import com.navercorp.nid.NaverIdLoginSDK;

import java.lang.reflect.Field;
import java.util.Collection;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import server.LectureServer;

/**
 * For tests of the app's jobs: the lecture server stand-in on 127.0.0.1 with the server setting
 * pointing at it, and the process-wide singletons of the app dropped, as a new process would have
 * them (Robolectric keeps static fields from one test to the next).
 */
public class AppTestRule extends ExternalResource {

    private LectureServer server;

    public LectureServer server() {
        return server;
    }

    @Override
    protected void before() throws Throwable {
        // AppCompat's list of running activities still holds those of earlier tests, which a
        // night-mode change (the theme setting) would recreate in this test's application.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // Each named class must have a static field called instance; a missing class or field
        // throws and fails the test before it starts.
        reset("common.AppConfig", "db.ContentDb", "bookmark.BookmarkDatabase", "lms.LmsDatabase",
                "storage.FileManager", "download.DownloadHelper");
        MiMacStudyApp.isLogin = false;
        // a new process is in the foreground; an earlier test's process stop would stay
        Field background = AppLifecycleObserver.class.getDeclaredField("inBackground");
        background.setAccessible(true);
        background.setBoolean(null, false);
        // Static activity references left by an earlier test are dropped.
        MainActivity.mContext = null;
        LctrListDetailActivity.mContext = null;
        // Session cookies from an earlier sign-in are discarded, so each test signs in afresh.
        MiMacStudyApp.getCookieJar().clear();
        UserApiClient.setAccount(null);
        NaverIdLoginSDK.setAccount(null);
        // A fresh server for each test; its url() is the value server.url is set to below.
        server = new LectureServer(0);
        System.setProperty("server.url", server.url());
    }

    @Override
    protected void after() {
        System.clearProperty("server.url");
        server.close();
    }

    private static void reset(String... classes) throws ReflectiveOperationException {
        for (String name : classes) {
            Field field = Class.forName(name).getDeclaredField("instance");
            // setAccessible is needed for private fields such as FileManager's instance.
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until the server's replies, delivered on it, have been handled. */
    public static void settle() {
        // Twenty rounds of idling with a 50 ms sleep give about a second of wall time for replies
        // from other threads to be posted, and each round runs what has arrived.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps looping.
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs whatever was posted during the final sleep.
        ShadowLooper.idleMainLooper();
    }
}
