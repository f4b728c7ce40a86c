/*
 * Holds process-wide state set up in onCreate: the static application context, the singleton
 * instance, a process lifecycle observer, the saved night mode and the CDN system manager. Network
 * services are built lazily for each interface and mapped server address, cached in services, and
 * all share GomiRetrofitClient's OkHttp client plus a URL-rewriting interceptor. Static helpers
 * decide offline expiry, theme, teacher codes and the SD card signature. The cached course lists
 * are plain public fields that screens read and write; initData clears them and removeLctrList
 * prunes them.
 */
package com.ds.mimacstudy.smartnplayer;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ds.mimacstudy.smartnplayer.cdn.manager.CDNSystemManager;
import com.ds.mimacstudy.smartnplayer.data.api.GomiNetworkInterface;
import com.ds.mimacstudy.smartnplayer.data.api.GomiPlayerNetworkInterface;
import com.ds.mimacstudy.smartnplayer.data.api.GomiRetrofitClient;
import com.ds.mimacstudy.smartnplayer.network.gson.ResCrclmList;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLctrList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import common.AppConfig;
import common.AppConstants;
import common.FileUtils;
import logging.Logger;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's Application: the shared context, the sign-in state, the server interfaces with their
 * cookie jar, the DRM manager, and the course lists that the screens share.
 */
public class MiMacStudyApp extends Application {

    /**
     * Set in onCreate, before any activity or receiver runs; other classes read it wherever no
     * Context is passed to them.
     */
    public static Context context;
    public static boolean isLogin = false;

    /**
     * The player's decoders, indexed by AppConfig.getDecorderType(): 0 hardware, 1 software.
     */
    public static final String[] decoderModeName = {"하드웨어", "소프트웨어"};

    /**
     * The night modes of AppConstants.THEME_MODE's entries: system, light, dark.
     */
    private static final int[] NIGHT_MODES = {AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
            AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES};

    /** Days that a downloaded lecture plays offline, counted from its download or the last study. */
    private static final int OFFLINE_DAYS = 30;

    private static MiMacStudyApp instance;
    /**
     * Static, so one session is kept for the whole process; every Retrofit service built here
     * reaches it through the shared client.
     */
    private static final MemoryCookieJar cookieJar = new MemoryCookieJar();

    /** The DRM manager's folder, under internal storage and on an SD card. */
    public final String CDN_EXTERNAL_PATH = "/.CDN";

    private CDNSystemManager systemMgr;
    /**
     * Keyed by interface name plus mapped base URL, so the same interface on two servers gets two
     * instances.
     */
    private final Map<String, Object> services = new HashMap<>();

    public ResCrclmList crclmList;
    public ResLctrList lctrList;
    public ResLctrList favorLctrList;
    public String currentAuthNo;
    public String currentAppVersion;
    public String marketAppVersion;

    /**
     * The server session's cookies; cleared when a member signs in again. Each cookie also goes to
     * the WebView's CookieManager, so the app's web pages (WebviewActivity) carry the session.
     */
    public static class MemoryCookieJar implements CookieJar {
        private final List<Cookie> cookies = new ArrayList<>();

        @Override
        public synchronized void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> list) {
            for (Cookie cookie : list) {
                // A new cookie replaces any earlier one with the same name, domain and path, so
                // renewed session ids do not pile up.
                Iterator<Cookie> it = cookies.iterator();
                while (it.hasNext()) {
                    Cookie old = it.next();
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        it.remove();
                    }
                }
                cookies.add(cookie);
                // The cookie is also written to the WebView cookie store under the URL of the
                // response that set it.
                CookieManager.getInstance().setCookie(url.toString(), cookie.toString());
            }
        }

        @NonNull
        @Override
        public synchronized List<Cookie> loadForRequest(@NonNull HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie cookie = it.next();
                // Expired cookies are removed here, at load time, and are never sent.
                if (cookie.expiresAt() < System.currentTimeMillis()) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }

        public synchronized void clear() {
            cookies.clear();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // ProcessLifecycleOwner reports the whole app moving to the foreground or background, not
        // single activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
        // The saved theme is applied before any activity exists, so the first screen already draws
        // in it.
        applyTheme(AppConfig.getInstance().getThemeMode());

        systemMgr = new CDNSystemManager(this);
        // An init failure is only logged and startup continues; getSystemMgr still returns the
        // manager.
        try {
            systemMgr.init(this, CDN_EXTERNAL_PATH);
        } catch (Exception e) {
            Logger.e("CDNSystemManager init " + e);
        }
    }

    public static MemoryCookieJar getCookieJar() {
        return cookieJar;
    }

    /** Forgets the course lists of the member before, once a member has signed in. */
    public static void initData() {
        // instance is null only before onCreate has run, and then there is nothing to clear.
        if (instance != null) {
            instance.crclmList = null;
            instance.lctrList = null;
            instance.favorLctrList = null;
            instance.currentAuthNo = null;
        }
    }

    /**
     * Whether a downloaded lecture may no longer play offline: OFFLINE_DAYS after the later of its
     * download and the member's last study of the course. A download date that can't be read
     * counts as expired.
     */
    public static boolean isExpired(String downloadedDate, String recentStudyDate) {
        Date from = FileUtils.parseDate(downloadedDate);
        if (from == null) {
            return true;
        }
        Date recent = FileUtils.parseDate(recentStudyDate);
        // Example: a lecture downloaded on the 1st and last studied on the 20th plays offline
        // until 30 days after the 20th.
        if (recent != null && recent.after(from)) {
            from = recent;
        }
        // The 24L makes the product a long: 30 days is 2,592,000,000 ms, which is above the
        // largest int.
        return System.currentTimeMillis() > from.getTime() + OFFLINE_DAYS * 24L * 60 * 60 * 1000;
    }

    /**
     * Puts the app in the theme mode of AppConstants.THEME_MODE at that index (0 follows the
     * system, 1 light, 2 dark); another index follows the system.
     */
    public static void applyTheme(int themeMode) {
        // Example: 2 gives MODE_NIGHT_YES, while -1 or 3 fall back to following the system.
        AppCompatDelegate.setDefaultNightMode(themeMode >= 0 && themeMode < NIGHT_MODES.length
                ? NIGHT_MODES[themeMode] : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Whether a course's teacher takes no study questions or reviews: a course without a teacher
     * code (tcd, or the player's tcd_relm).
     */
    public static boolean isExceptionTcd(String tcd) {
        // A null code, a blank one and one that starts with an underscore all count as having no
        // teacher.
        return tcd == null || tcd.trim().isEmpty() || tcd.startsWith("_");
    }

    /**
     * Whether the SD card folder carries the signature file that marks it as the app's own card:
     * sdSig.txt with a line "SDCHECK" (case ignored).
     */
    public static boolean CheckExternalStrogeSig(String path) {
        // A missing file throws FileNotFoundException, which is an IOException, so the method
        // returns false. The try also closes the Scanner.
        try (Scanner scan = new Scanner(new File(path, "sdSig.txt"))) {
            while (scan.hasNextLine()) {
                // Each whole line is compared, so a line with spaces around the word does not
                // match.
                if (scan.nextLine().equalsIgnoreCase("SDCHECK")) {
                    return true;
                }
            }
        } catch (IOException e) {
            Logger.i("CheckExternalStrogeSig " + e);
        }
        return false;
    }

    public GomiNetworkInterface getNetworkInterface(String baseUrl) {
        return service(baseUrl, GomiNetworkInterface.class);
    }

    public GomiPlayerNetworkInterface getPlayerNetworkInterface(String baseUrl) {
        return service(baseUrl, GomiPlayerNetworkInterface.class);
    }

    /**
     * A server API on baseUrl, built as GomiRetrofitClient builds its services (its client, so
     * its cookie jar), with its replies on the main thread as Retrofit gives them on Android (on a
     * plain JVM, as under the tests, it would give them on the client's threads). The server
     * setting (AppConstants.serverUrl) points the base URL, and each absolute URL that a call is
     * given, at the server that it names.
     */
    private synchronized <T> T service(String baseUrl, Class<T> type) {
        // The mapped URL is both the cache key and Retrofit's base URL; Retrofit rejects a base
        // URL that does not end with "/".
        String url = AppConstants.serverUrl(baseUrl);
        Object service = services.get(type.getName() + " " + url);
        if (service == null) {
            OkHttpClient client = GomiRetrofitClient.INSTANCE.getOkHttpClient().newBuilder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        String mapped = AppConstants.serverUrl(request.url().toString());
                        return chain.proceed(request.newBuilder().url(mapped).build());
                    })
                    .build();
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(type);
            services.put(type.getName() + " " + url, service);
        }
        // The method is synchronized, so two threads cannot each build and cache their own copy
        // for the same key.
        return type.cast(service);
    }

    public CDNSystemManager getSystemMgr() {
        return systemMgr;
    }

    /** Where lecture attachments are downloaded (the DownloadManager's destination). */
    public File getDownloadDir() {
        // From API 30 this is the app's own external Downloads folder; before that it is the
        // shared public Downloads folder.
        return Build.VERSION.SDK_INT >= 30
                ? getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Drops a course from the cached course lists, e.g. after it was put on rest. */
    public void removeLctrList(String authNo) {
        // Both cached lists are pruned; a list that is null or has no entries is skipped.
        for (ResLctrList list : new ResLctrList[]{lctrList, favorLctrList}) {
            if (list != null && list.lctrList != null) {
                Iterator<ResLctrList.LctrListBean> it = list.lctrList.iterator();
                while (it.hasNext()) {
                    if (it.next().authNo.equals(authNo)) {
                        it.remove();
                    }
                }
                // The map keyed by authNo is updated together with the list so the two stay in
                // step.
                list.lctrListMap.remove(authNo);
            }
        }
    }
}
