/*
 * Queues lecture downloads and feeds them to the download service one at a time. Lookups and
 * database work run on a single worker thread, while binding, starting and stopping the service
 * run on the main thread through mainHandler. The running field, guarded by the helper's lock, is
 * the one-at-a-time gate. When the service reports that a download ended, the callback frees the
 * gate and then either has the worker start the next request or stops the service.
 * startDownloadManager or restartDownload must run first, because they set the context that every
 * other method uses.
 */
package download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import androidx.core.content.ContextCompat;

import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.cdn.manager.CDNSystemManager;
import com.ds.mimacstudy.smartnplayer.network.gson.ResInfoUrlDL;
import com.ds.mimacstudy.smartnplayer.zone.download.DownloadCallback;
import com.ds.mimacstudy.smartnplayer.zone.download.DownloadListener2;
import com.ds.mimacstudy.smartnplayer.zone.download.DownloadService4;
import com.ds.mimacstudy.smartnplayer.zone.download.IDownloadService;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import common.AppConfig;
import common.AppConstants;
import content.DownloadItem;
import content.DownloadRequest;
import db.ContentDb;
import logging.Logger;
import model.DownloadStateData;
import settings.NativeSettings;

/**
 * Starts and tracks the app's lecture downloads. A download is asked for with the
 * "mimac-player://download?...&info-url=..&data=D;quality;authNo;pid;mid;loginId;ordNo" intent
 * that LctrListDetailActivity puts in the bundle. Its lecture is looked up on the server
 * (getDownloadInfo at info-url), kept in download_req_info until it is stored (or its file fails
 * the size check), and handed to DownloadService4, one download at a time, oldest first. The
 * screens hear of each start (state 1) and each stored lecture (state 2) through the
 * DownloadStateReceiver broadcast.
 */
public class DownloadHelper {

    /**
     * Sent only to this app's package, carrying a DownloadStateData as JSON under "data".
     */
    public static final String ACTION_DOWNLOAD_STATE = "com.ds.mimacstudy.smartnplayer.DownloadStateReceiver";

    /**
     * Created lazily under the class lock; every screen shares this one instance and its queue
     * state.
     */
    private static DownloadHelper instance;

    /**
     * A single thread means only one lookup runs at a time, and requests are stored in the order
     * in which they were asked for.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bundle bundle;
    /**
     * The application context, set by each start call; lookUp and build cast it to MiMacStudyApp.
     */
    private Context context;
    /**
     * Touched only on the main thread: the connection sets it, and stopService or a disconnect
     * clears it.
     */
    private IDownloadService service;
    /** The download that DownloadService4 is working on; null when it is idle. */
    private DownloadItem running;
    /** How far the download being received is: its id and percent (DownloadingActivity shows it). */
    private volatile int progressId = -1;
    /**
     * Volatile because the download listener writes these and getProgress reads them without
     * taking a lock.
     */
    private volatile int progressPercent;

    public static synchronized DownloadHelper getInstance() {
        if (instance == null) {
            instance = new DownloadHelper();
        }
        return instance;
    }

    /** The bundle holds the download intent under "intent". */
    public static DownloadHelper getInstance(Bundle bundle) {
        DownloadHelper helper = getInstance();
        // Stores the bundle on the shared instance for the next startDownloadManager call.
        helper.bundle = bundle;
        return helper;
    }

    /** Asks for the download of the bundle's intent; it starts at once if no other is running. */
    public void startDownloadManager(Activity activity) {
        // The application context rather than the activity, so the helper can outlive the screen
        // that started it.
        context = activity.getApplicationContext();
        Intent intent = bundle.getParcelable("intent");
        final String requestUri = intent.getDataString();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                ResInfoUrlDL info = lookUp(requestUri);
                if (info == null) {
                    return;
                }
                String userId = AppConfig.getInstance().getLoginId();
                // The request is recorded before it starts, so if another download is running this
                // one waits in the database for startNext.
                int id = ContentDb.getInstance(context).addDownloadRequest(siteId(requestUri), userId,
                        info.courseId, info.fileName, info.lectureName, requestUri);
                // The row id becomes the request's downloadID, which the service reports back in
                // valueChanged to delete the row.
                startIfIdle(build(id, requestUri, info));
            }
        });
    }

    /** Starts the member's oldest unfinished download, unless one is running. */
    public void restartDownload(Activity activity) {
        context = activity.getApplicationContext();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                startNext();
            }
        });
    }

    /** Runs on the worker. */
    private void startNext() {
        // This is only an early exit; startIfIdle checks again under the lock before it claims the
        // slot, because the lookup in between takes time.
        synchronized (this) {
            if (running != null) {
                return;
            }
        }
        ContentDb db = ContentDb.getInstance(context);
        // A negative id means the member has no queued request left, so the service is stopped on
        // the main thread.
        int id = db.getFirstDownloadRequest(AppConfig.getInstance().getLoginId());
        if (id < 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopService();
                }
            });
            return;
        }
        String requestUri = db.getDownloadRequestUri(id);
        // The stored URI is looked up again, so the lecture's download URL and policy come fresh
        // from the server on every start.
        ResInfoUrlDL info = lookUp(requestUri);
        // When the lookup fails the request stays queued, and nothing else starts until the next
        // restartDownload.
        if (info != null) {
            startIfIdle(build(id, requestUri, info));
        }
    }

    /** The lecture of a download intent, from the server; null if the server has none. */
    private ResInfoUrlDL lookUp(String requestUri) {
        Uri uri = Uri.parse(requestUri);
        try {
            // The data value is URL-encoded, so A;1 becomes A%3B1, and then appended to info-url;
            // a missing data parameter throws inside encode, and the catch turns that into null.
            String url = uri.getQueryParameter("info-url") + "?data=" + URLEncoder.encode(uri.getQueryParameter("data"), "UTF-8");
            MiMacStudyApp app = (MiMacStudyApp) context;
            // execute() makes a blocking network call, so lookUp may only run on the worker thread
            // and never on the main thread.
            ResInfoUrlDL info = app.getPlayerNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL)
                    .getDownloadInfo(url).execute().body();
            // A reply without ok, an empty body or an HTTP error (where Retrofit's body() is null)
            // all count as no download info.
            if (info != null && info.ok) {
                return info;
            }
            Logger.e("ID-DOWNLOAD no download info: " + (info == null || info.errorState == null ? null : info.errorState.msg));
        } catch (Exception e) {
            Logger.e("ID-DOWNLOAD getDownloadInfo " + e);
        }
        return null;
    }

    /** The percent received of the download with this id, or -1 while it is not being received. */
    public int getProgress(int downloadID) {
        // Example: while download 7 is at 40 percent, getProgress(7) is 40 and getProgress(8) is
        // -1; once valueChanged resets progressId, every id gives -1.
        return progressId == downloadID ? progressPercent : -1;
    }

    private static String siteId(String requestUri) {
        return Uri.parse(requestUri).getQueryParameter("site-id");
    }

    /** The queue entry of DownloadService4 for a lecture; the file goes under the storage root. */
    private DownloadItem build(int id, String requestUri, ResInfoUrlDL info) {
        CDNSystemManager cdnManager = ((MiMacStudyApp) context).getSystemMgr();
        // the policy's values by name; "" for those that the server leaves out
        Function<String, String> p = name -> info.drm.containsKey(name) ? info.drm.get(name) : "";
        DownloadContext dc = cdnManager.InitDownloadContext(false, p.apply("customer_id"), p.apply("user_id"),
                p.apply("masterkey"), info.downloadUrl, p.apply("offline_period"), p.apply("lms_url"),
                p.apply("mega_lms"), p.apply("lms_option"), p.apply("prevent_rooting"), p.apply("prevent_output"),
                p.apply("prevent_capture"), p.apply("wm_text"), p.apply("wm_size"), p.apply("wm_color"),
                p.apply("wm_shade_color"), p.apply("wm_image"), p.apply("wm_padding"), p.apply("wm_pos"),
                p.apply("dup_user"), p.apply("dup_scope"), p.apply("dup_cycle"), p.apply("dup_custom_key"),
                p.apply("dup_domain"));
        // Example: customer C1, course 55 and a download URL ending in /v/lec01.mp4 give
        // C1/55/lec01.mp4; the customer id comes from the built context, not directly from
        // info.drm.
        String contentPath = dc.getCustomerId() + "/" + info.courseId + "/" + Uri.parse(info.downloadUrl).getLastPathSegment();
        DownloadInfo file = cdnManager.MakeDownloadInfo(dc, contentPath, info.downloadUrl, info.cid,
                info.subtitleUrl, info.courseId);
        // Setting the root makes the file's toString() the full local path, with the root joined
        // to the content path.
        file.setRootPath(NativeSettings.getStoageRootPath(context));

        DownloadRequest req = new DownloadRequest();
        req.downloadID = id;
        req.info = file;
        req.siteID = siteId(requestUri);
        req.userID = AppConfig.getInstance().getLoginId();
        req.courseID = info.courseId;
        req.courseName = info.courseName;
        req.fileName = info.fileName;
        req.lectureID = info.lectureId;
        req.lectureName = info.lectureName;
        req.lectureSeq = info.lectureSeq;
        req.teacherName = info.teacherName;
        req.tcd = info.tcd;
        req.relm = info.relm;
        req.relmName = info.relmName;
        req.extInfo = info.extInfo;
        req.drmURL = info.drmUrl;
        req.drmTime = info.drmTime;
        req.lmsURL = info.lmsUrl;
        req.lmsTime = info.lmsTime;
        req.durationTime = info.durationTime;
        req.recentStudyDate = info.recentStudyDate;
        req.videoQualityName = info.videoQualityName;
        req.downURL = info.downUrl;
        req.courseImageURL = info.courseImageUrl;
        if (info.indexList != null) {
            req.arrayListIndex.addAll(info.indexList);
        }
        if (info.subtitleUrl != null && !info.subtitleUrl.isEmpty()) {
            DownloadRequest.Subtitle subtitle = new DownloadRequest.Subtitle();
            subtitle.subtitlesURL = info.subtitleUrl;
            req.arrayListSubtitles.add(subtitle);
        }
        // The item carries this helper's listener, so the service's progress reaches progressId
        // and progressPercent.
        return new DownloadItem(req, listener);
    }

    private void startIfIdle(final DownloadItem item) {
        synchronized (this) {
            // Claiming running under the lock is the one-at-a-time gate: an item built while
            // another runs is dropped here, and its row stays in the database for startNext.
            if (running != null) {
                return;
            }
            running = item;
        }
        broadcast(1, item.DOWNLOAD_REQ_DATA.lectureName);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the service is already bound the item goes straight in; otherwise the service
                // is started and bound, and onServiceConnected hands over running when the binder
                // arrives.
                if (service != null) {
                    handToService(item);
                } else {
                    Intent intent = new Intent(context, DownloadService4.class).setAction(DownloadService4.INTENT_ACTION);
                    // The service is both started and bound: the binding supplies
                    // IDownloadService, and the start keeps it running after unbinding until
                    // stopService.
                    ContextCompat.startForegroundService(context, intent);
                    context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                }
            }
        });
    }

    private void handToService(DownloadItem item) {
        try {
            service.setActiveDownload(item);
            service.startDownload();
        } catch (RemoteException e) {
            Logger.e("ID-DOWNLOAD startDownload " + e);
        }
    }

    private void stopService() {
        if (service != null) {
            try {
                // Unregistering happens before unbindService, while the interface is still
                // connected; a RemoteException is ignored so that the unbind and stop still run.
                service.unregisterCallback(callback);
            } catch (RemoteException e) {
            }
            context.unbindService(connection);
            service = null;
        }
        // stopService runs even when nothing is bound, so a service that was started but never
        // connected is stopped too.
        context.stopService(new Intent(context, DownloadService4.class));
    }

    private void broadcast(int state, String lectureName) {
        Intent intent = new Intent(ACTION_DOWNLOAD_STATE).setPackage(context.getPackageName());
        intent.putExtra("data", new Gson().toJson(new DownloadStateData(state, lectureName)));
        context.sendBroadcast(intent);
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Runs on the main thread after bindService. The interface is set before the callback
            // is registered and before the pending item is handed over, so valueChanged can arrive
            // for that item.
            service = IDownloadService.DownloadServiceStub.asInterface(binder);
            try {
                service.registerCallback(callback);
            } catch (RemoteException e) {
                Logger.e("ID-DOWNLOAD registerCallback " + e);
            }
            DownloadItem item;
            // running is read under the lock because the worker sets it in startIfIdle; any item
            // claimed while the service was binding is handed over here.
            synchronized (DownloadHelper.this) {
                item = running;
            }
            if (item != null) {
                handToService(item);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the interface is cleared and the binding stays; if the service comes back,
            // onServiceConnected hands running to it again.
            service = null;
        }
    };

    /**
     * DownloadService4's word that its download ended. A stored lecture (result 3) leaves
     * download_req_info, the screens hear that it is done, and the next download starts; so does
     * one whose file failed the service's size check (its info state -1), without the word that it
     * is done. One that the server or the network broke off, or a cancelled one, stays for
     * restartDownload.
     */
    private final DownloadCallback callback = new DownloadCallback.Stub() {
        @Override
        public void valueChanged(int downloadID, int downloadResult) {
            DownloadItem item;
            // The slot is freed under the lock whatever the result, so the next startIfIdle can
            // claim it.
            synchronized (DownloadHelper.this) {
                item = running;
                running = null;
            }
            progressId = -1;
            Logger.v("ID-DOWNLOAD valueChanged id:" + downloadID + ", result:" + downloadResult);
            // && binds tighter than ||, so the row is deleted on result 3, or on any result when
            // the running item's info state is -1. The deletion uses the id that the service
            // reports.
            if (downloadResult == 3 || item != null && item.DOWNLOAD_REQ_DATA.info.getStatus() == -1) {
                ContentDb.getInstance(context).deleteDownloadRequest(downloadID);
                if (item != null && downloadResult == 3) {
                    broadcast(2, item.DOWNLOAD_REQ_DATA.lectureName);
                }
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        startNext();
                    }
                });
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopService();
                    }
                });
            }
        }
    };

    private final DownloadListener2 listener = new DownloadListener2() {
        @Override
        public void onNotifyStatus(int downloadID, int downloadStatus, int downloadResult, String msg, int ret, String extra) {
            Logger.v("ID-DOWNLOAD status id:" + downloadID + ", result:" + downloadResult + ", " + msg);
        }

        @Override
        public void onGetFileInformation(int downloadID, int downloadStatus, int downloadResult, long fileSize,
                                         int arg1, int arg2, int arg3) {
            Logger.v("ID-DOWNLOAD size id:" + downloadID + ", " + fileSize);
        }

        @Override
        public void onUpdateProgress(int downloadID, long totalSize, long downloadedSize) {
            // Multiplying before dividing, in long, keeps whole percents, so 250 of 1000 bytes
            // gives 25; a total of 0 or less gives 0 instead of dividing by zero.
            progressPercent = totalSize > 0 ? (int) (downloadedSize * 100 / totalSize) : 0;
            // The id is written after the percent, so a getProgress call that sees the new id also
            // sees its percent.
            progressId = downloadID;
        }
    };
}
