/*
 * Runs a bound Android service in the foreground that downloads one content file at a time from a
 * CDN. After the transfer it checks the file's size, fetches subtitles and a course image, records
 * the file in ContentDb and reports the outcome. Clients bind, register DownloadCallback objects,
 * set the active DownloadItem and call startDownload. The binder posts START_DOWNLOAD_TASK to
 * MessageHandler, which builds a DownloadTask and runs it on a new single-thread executor. The
 * static mApproveDownload flag is the shared gate: the task sets it, stopDownload clears it, and
 * the transfer loop and fetch helpers poll it to stop early. When the task ends,
 * broadcastDownloadState runs on the main looper, sends the item's ID and result code to each
 * callback, and clears the flag and activeDownload so a new start can be accepted.
 */
package com.ds.mimacstudy.smartnplayer.zone.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.cdn.manager.CDNSystemManager;
import com.ds.mimacstudy.smartnplayer.zone.AppUtils;
import com.ds.mimacstudy.smartnplayer.zone.OwnerHandler;
import com.ds.mimacstudy.smartnplayer.zone.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executors;

import logging.Logger;

import session.DownloadSession;

import common.AppConfig;
import common.AppConstants;
import common.FileUtils;

import db.ContentDb;
import model.ContentFileInfo;
import content.DownloadItem;
import content.DownloadRequest;

import download.DownloadInfo;
import settings.NativeSettings;

/**
 * The code writes these result codes to downloadResult: 1 on a failure, 2 when the download was
 * not approved or was cancelled, 4 while file information is reported, and 3 after a verified and
 * stored download. Every one of these paths also sets downloadStatus to 3.
 */
public class DownloadService4 extends Service {

    private CDNSystemManager cdnManager;
    private MiMacStudyApp app;

    private final int CONNECT_TIMEOUT = 5000;
    private final int BUFFER_SIZE = 1024;
    private final String HEADER_CLIENT_ID = "Client-Id";
    private final String HEADER_USER_ID = "User-Id";
    private final String HEADER_USER_PW = "User-Pw";
    private final String HEADER_USER_KEY = "User-Key";
    private final String HEADER_FILENAME = "Filename";
    private final String HEADER_ETC_INFO = "Etcinfo";
    private final String HEADER_DEVICE_INFO = "Device-Info";
    private final String HEADER_APPLICATION = "Application";
    private final String HEADER_AUTH_VERSION = "Auth-Version";

    /**
     * Static, so every service instance and thread shares it. It is true from DownloadTask
     * construction until a cancel or broadcastDownloadState clears it, and while it is true
     * startDownload and resumeDownload schedule nothing.
     */
    private static boolean mApproveDownload = false;
    /**
     * Holds the client callbacks registered through the binder. Because it is static,
     * registrations outlive a single service instance.
     */
    private static RemoteCallbackList callbacks = new RemoteCallbackList();
    /**
     * The most recently started task. DownloadTask.run compares itself against this field so that
     * only the latest task broadcasts its end state.
     */
    private static DownloadTask downloadTask;

    public static final String INTENT_ACTION = "intent.action.com.ds.mimacstudy.smartnplayer.DownloadService4";

    /**
     * Receives the start, cancel and send-callback messages posted by the binder and the worker.
     * The binder reaches it through getHandler.
     */
    Handler handler = new MessageHandler(this);
    private Handler mainHandler = new Handler();

    /**
     * Message codes dispatched by MessageHandler.
     */
    private static final int CANCEL_DOWNLOAD_TASK = 2;
    private static final int START_DOWNLOAD_TASK = 3;
    private static final int SEND_CALLBACK = 4;

    /**
     * Dispatches service messages to the owning instance. When getOwner returns null, the message
     * is dropped.
     */
    private static class MessageHandler extends OwnerHandler<DownloadService4> {
        MessageHandler(DownloadService4 owner) {
            super(owner);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            DownloadService4 owner = getOwner();
            if (owner == null)
                return;

            switch (msg.what) {
                case CANCEL_DOWNLOAD_TASK:
                    owner.cancelDownloadTask();
                    break;
                case START_DOWNLOAD_TASK:
                    owner.startDownloadTask();
                    break;
                // Unpacks the four values that doInBackground put in the Bundle under these same
                // key strings.
                case SEND_CALLBACK:
                    owner.sendDownloadCallback(
                            msg.getData().getString("key-callback-url"),
                            msg.getData().getString("key-callback-site-id"),
                            msg.getData().getString("key-callback-user-id"),
                            msg.getData().getString("key-callback-ext-info")
                    );
                default:
                    break;
            }
        }
    }

    /**
     * Sends the download-complete notice to the server on a new thread, so the handler's thread
     * never waits on the network. The query is built from the configured protocol plus
     * AppConstants.URL_DOWN_URL, followed by the site, user and extra values. Any exception is
     * only logged, so a failed notice leaves the stored download result unchanged.
     */
    private void sendDownloadCallback(String url, String siteId, String userId, String extInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sessionId = AppConfig.getInstance().getUrlProtocol() + AppConstants.URL_DOWN_URL;
                String queryString = null;
                queryString = buildUrl(sessionId, siteId, userId, extInfo);
                try {
                    app.getPlayerNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL)
                            .downloadComplete(queryString).execute();
                } catch (Exception e) {
                    Logger.v("ID-S0519 sendDownloadCallback ERR:" + e.toString());
                }
            }
        }).start();
    }

    /**
     * Reports the active item's final result to each registered callback, then clears the approval
     * flag and activeDownload. It is synchronized because it is called from the worker thread
     * through handleCancel and also from the main looper after the task ends. A RemoteException
     * from one callback is logged and the loop moves on to the next. If activeDownload is already
     * null, as after a cancel that already broadcast, no callback is invoked but the flag is still
     * cleared.
     */
    private synchronized void broadcastDownloadState() {
        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                if (activeDownload != null) {
                    ((DownloadCallback) callbacks.getBroadcastItem(i)).valueChanged(activeDownload.DOWNLOAD_REQ_DATA.downloadID, activeDownload.DOWNLOAD_REQ_DATA.downloadResult);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // These fields are cleared after the loop because the loop reads activeDownload for every
        // callback.
        mApproveDownload = false;
        activeDownload = null;
        // Each beginBroadcast must be paired with finishBroadcast before another broadcast can
        // begin.
        callbacks.finishBroadcast();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The application object supplies the CDN manager, which handles folder setup, session
        // preparation, request authentication and verification.
        app = (MiMacStudyApp) getApplication();
        cdnManager = app.getSystemMgr();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the foreground notification together with the service.
        stopForeground(true);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Each start command re-creates the channel and promotes the service to the foreground with
     * notification ID 1024. This runs only when the service is started, not when it is only bound.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createNotificationChannel();
        Notification notification =
                new NotificationCompat.Builder(this, getString(R.string.channel_id_downloading))
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_download_normal)
                        .setContentTitle(getString(R.string.downloading))
                        .setPriority(NotificationManager.IMPORTANCE_HIGH)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
        // androidx.core 1.5 has no setForegroundServiceBehavior: set it on the platform builder (API 31+).
        if (android.os.Build.VERSION.SDK_INT >= 31)
            notification = Notification.Builder.recoverBuilder(this, notification).setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE).build();

        startForeground(1024, notification);

        // The compatibility form of sticky restart, which does not guarantee that onStartCommand
        // runs again after the process is killed.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Every client receives the same binder instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Re-creating a channel with an existing ID does not add a second channel, so this can run on
     * every start command. The channel's display name is its ID string.
     */
    private void createNotificationChannel() {
        String id = getString(R.string.channel_id_downloading);
        String name = id;
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_NONE);

        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Runs one download on an executor thread. Construction sets the approval flag. run performs
     * the transfer and post-processing in doInBackground, then hands control back to the main
     * looper for the broadcast. The cancel flag and RANGE_HEADER belong to the task, so each new
     * task starts without a Range value.
     */
    private class DownloadTask implements Runnable {
        /**
         * Bound to the main looper so the end-of-task broadcast runs on the main thread.
         */
        Handler handler = new Handler(Looper.getMainLooper());
        boolean cancel;

        private int TIME_OUT = 10 * 1000;
        /**
         * Range value from cdnManager.makeDownloadRange. It is computed on the first pass and
         * reused when download calls itself after a 302. Error paths reset it to null so a later
         * pass computes it again.
         */
        private String RANGE_HEADER = null;

        DownloadItem current;

        public DownloadTask(DownloadItem downloadItem) {
            // The flag is already true before the task is submitted, so further start requests are
            // ignored from this point on.
            mApproveDownload = true;
            cancel = false;
            current = downloadItem;

        }

        @Override
        public void run() {
            doInBackground(current);
            // Posting instead of calling directly moves the broadcast onto the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A task replaced by a newer startDownloadTask call skips the broadcast, so it
                    // cannot clear the newer task's activeDownload or approval.
                    if (downloadTask == DownloadTask.this) {
                        broadcastDownloadState();
                    }
                }
            });
        }

        /**
         * Runs the transfer and verifies the file; on success it stores and announces the
         * download. On failure it notifies the listener only while the download is still approved,
         * so a cancelled download sends no failure status. It always returns null, because results
         * travel through the item's fields and listener.
         */
        @SuppressLint("SdCardPath")
        protected Void doInBackground(DownloadItem... params) {
            // A null item, as when startDownloadTask ran with no active download set, ends the
            // task without any notification.
            if (params[0] == null) {
                return null;
            }
            int ret = -1;
            try {
                // The item's info string serves as the target file path. An IOException from the
                // connection leaves ret at -1.
                ret = download(params[0], params[0].DOWNLOAD_REQ_DATA.info.toString(), null);
            } catch (IOException e) {
            }

            Logger.v("ID-DOWNLOAD ret:" + ret);

            // A file failing the size verification ends as a failed download. A verified one gets
            // its subtitles and course image, then the "completed" notification with result 3 and
            // the ContentDb write. The fetch methods return early once approval is cleared.
            if (ret == 0 && !verifyDownloadedFile(params[0].DOWNLOAD_REQ_DATA.info)) { // 코스무결성 검사
                // The failure codes are set here because verifyDownloadedFile itself only deletes
                // the file and marks the info state.
                params[0].DOWNLOAD_REQ_DATA.downloadStatus = 3;
                params[0].DOWNLOAD_REQ_DATA.downloadResult = 1;
                params[0].DOWNLOAD_REQ_DATA.downloadMsg = "콘텐츠 무결성 검사 오류";
                ret = -1;
            }
            if (ret == 0) {
                fetchSubtitles(params[0]);

                fetchCourseImage(params[0]);

                params[0].DOWNLOAD_REQ_DATA.downloadResult = 3;
                try {
                    params[0].DOWNLOAD_LISTENER.onNotifyStatus(params[0].DOWNLOAD_REQ_DATA.downloadID,
                            params[0].DOWNLOAD_REQ_DATA.downloadStatus,
                            params[0].DOWNLOAD_REQ_DATA.downloadResult,
                            "콘텐츠 저장 완료",
                            ret,
                            null);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // -2 marks that no database call has run yet; addFileInfo or updateFileInfo
                // replaces it.
                int nResult = -2;
                ContentDb contentDb = ContentDb.getInstance(getApplicationContext());
                params[0].DOWNLOAD_REQ_DATA.filePath = params[0].DOWNLOAD_REQ_DATA.info.toString();
                // Looks up an existing row by path, so downloading the same file again updates
                // that row instead of adding another. A negative index means no row exists. For
                // example, if the path has index 7, updateFileInfo(7, ...) runs and fileID becomes
                // 7.
                int tempFleId = contentDb.getFileIndexByFilePath(params[0].DOWNLOAD_REQ_DATA.filePath);
                if (tempFleId < 0) {
                    // The return value of addFileInfo becomes the new file ID.
                    nResult = contentDb.addFileInfo(params[0].DOWNLOAD_REQ_DATA);
                    params[0].DOWNLOAD_REQ_DATA.fileID = nResult;
                    params[0].DOWNLOAD_REQ_DATA.lmsID = contentDb.getLMSIDofCurrentFileID();
                } else {
                    nResult = contentDb.updateFileInfo(tempFleId, params[0].DOWNLOAD_REQ_DATA);
                    params[0].DOWNLOAD_REQ_DATA.fileID = tempFleId;
                    params[0].DOWNLOAD_REQ_DATA.lmsID = contentDb.getLMSIDofCurrentFileID();
                }

                // On this path ret is 0, so the toast text starts with 0.
                if (nResult < 0) {
                    AppUtils.toaster(getApplicationContext(), ret + " :데이터베이스 저장에 실패하였습니다. 고객센터에 문의바랍니다.");
                }

                // The server completion notice is sent only when the request carried a downURL.
                // The work goes to the service handler, which starts its own thread for it.
                if (StringUtils.isNotBlank(params[0].DOWNLOAD_REQ_DATA.downURL)) {
                    Message message = DownloadService4.this.handler.obtainMessage(SEND_CALLBACK);
                    Bundle bundle = new Bundle();
                    bundle.putString("key-callback-url", params[0].DOWNLOAD_REQ_DATA.downURL);
                    bundle.putString("key-callback-site-id", params[0].DOWNLOAD_REQ_DATA.siteID);
                    bundle.putString("key-callback-user-id", params[0].DOWNLOAD_REQ_DATA.userID);
                    bundle.putString("key-callback-ext-info", params[0].DOWNLOAD_REQ_DATA.extInfo);
                    message.setData(bundle);
                    DownloadService4.this.handler.sendMessage(message);

                }

            } else {
                // Reached when the transfer failed or was cancelled, when the output file could
                // not be opened, or when verification failed.
                Logger.v("ID-DOWNLOAD Fail mApproveDownload:" + mApproveDownload);
                // After a cancel the approval flag is false, so no failure status is sent here.
                // The cancel was already reported through broadcastDownloadState.
                if (mApproveDownload) {
                    try {
                        params[0].DOWNLOAD_LISTENER.onNotifyStatus(params[0].DOWNLOAD_REQ_DATA.downloadID,
                                params[0].DOWNLOAD_REQ_DATA.downloadStatus,
                                params[0].DOWNLOAD_REQ_DATA.downloadResult,
                                params[0].DOWNLOAD_REQ_DATA.downloadMsg,
                                ret,
                                null);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        /**
         * Performs one HTTP transfer that appends to FILE_PATH. It returns 0 only when the stream
         * ends normally; every other exit returns -1 and leaves failure codes on the item.
         * tid_session is null on the first call and carries the session when the method calls
         * itself after a 302 redirect.
         */
        private int download(DownloadItem downloadItem, String FILE_PATH, DownloadSession tid_session) throws IOException {
            Logger.v("FILE_PATH : [ " + FILE_PATH + " ]");
            Logger.v("FILE_SET " + downloadItem.DOWNLOAD_REQ_DATA.info.getContentPath());
            Logger.v("ID-DOWNLOAD tid_session:" + tid_session);
            // When the approval flag is clear, as after a stop, this returns result 2 without
            // touching the network.
            if (!mApproveDownload) {
                downloadItem.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                downloadItem.DOWNLOAD_REQ_DATA.downloadResult = 2;
                return -1;
            }

            if (!app.getSystemMgr().isNetworkEnable(MiMacStudyApp.context)) {
                downloadItem.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                downloadItem.DOWNLOAD_REQ_DATA.downloadResult = 1;
                downloadItem.DOWNLOAD_REQ_DATA.downloadMsg = "네트워크 오류";
                return -1;
            }

            try {
                // Failures while preparing the folder and file are only logged. A missing file
                // shows up later, when the output stream is opened.
                cdnManager.setMakeFolder(MiMacStudyApp.context, new File(downloadItem.DOWNLOAD_REQ_DATA.info.toString()).getParent());
                cdnManager.setMakeFile(MiMacStudyApp.context, downloadItem.DOWNLOAD_REQ_DATA.info.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            File file = new File(FILE_PATH);

            long headersize = 0;

            int redirectRet = 0;

            DownloadSession session = tid_session;

            Logger.v("ID-DOWNLOAD downLoad[" + tid_session);


            // The returned map holds a long under "return" and, on the first pass, a
            // DownloadSession under "session". Unboxing "return" throws if that entry is absent.
            HashMap<String, Object> m = cdnManager.PreparedownloadContentFile(downloadItem.DOWNLOAD_REQ_DATA.info, tid_session, file);
            // Values 1, 2 and 3 are handled below as error codes. 0 and anything from 4 up becomes
            // the starting byte count and is passed to makeDownloadRange. For example, 4096 starts
            // both the Range value and wSize at 4096.
            headersize = (long) m.get("return");

            // A non-null tid_session means this is the follow-up call after a redirect, so the
            // session is not created again.
            if (tid_session != null) {
                Logger.v("302 process");
            } else {
                session = (DownloadSession) m.get("session");
                if (session == null) {
                    Logger.v("ID-DOWNLOAD Session Create fail : [ " + FILE_PATH + " ]");
                    downloadItem.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                    downloadItem.DOWNLOAD_REQ_DATA.downloadResult = 1;
                    downloadItem.DOWNLOAD_REQ_DATA.downloadMsg = "세션 생성 오류";
                    return -1;
                }

                session = (DownloadSession) m.get("session");
            }


            Logger.v("headersize:" + headersize);

            if (headersize < 4) {
                if (headersize == 1) {
                    downloadItem.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                    downloadItem.DOWNLOAD_REQ_DATA.downloadResult = 1;
                    downloadItem.DOWNLOAD_REQ_DATA.downloadMsg = downloadItem.DOWNLOAD_REQ_DATA.info.getErrmsg();
                    Logger.v("ID-DOWNLOAD headersize==1:" + downloadItem.DOWNLOAD_REQ_DATA.downloadMsg);
                    return -1;
                } else if (headersize == 2) {
                    // Code 2 returns failure without changing the item's status, result or
                    // message, so the values already set there are what gets reported.
                    Logger.v("ID-DOWNLOAD headersize==2:" + downloadItem.DOWNLOAD_REQ_DATA.downloadMsg + ", -1");
                    return -1;
                } else if (headersize == 3) {
                    downloadItem.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                    downloadItem.DOWNLOAD_REQ_DATA.downloadResult = 1;
                    downloadItem.DOWNLOAD_REQ_DATA.downloadMsg = downloadItem.DOWNLOAD_REQ_DATA.info.getErrmsg();
                    Logger.v("ID-DOWNLOAD headersize==3:" + downloadItem.DOWNLOAD_REQ_DATA.downloadMsg + ", -1");
                    return -1;
                }
            }
            if (RANGE_HEADER == null) {
                RANGE_HEADER = cdnManager.makeDownloadRange(session, headersize);
            }


            URL url = new URL(downloadItem.DOWNLOAD_REQ_DATA.info.getDownloadListUrl());

            // Redirects are turned off both globally and on this connection, so a 302 reaches the
            // code below. There cdnManager handles it with the session before the next request.
            HttpURLConnection.setFollowRedirects(false);
            Logger.v("getFollowRedirects : [" + HttpURLConnection.getFollowRedirects() + "]");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            Logger.v("getInstanceFollowRedirects : [" + conn.getInstanceFollowRedirects() + "]");

            conn.setInstanceFollowRedirects(false);
            // The read timeout is set to 0 before setDownloadAuth and to TIME_OUT after it, so the
            // transfer itself uses the 10-second value.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(0);
            conn.setUseCaches(false);

            // Adds the session's authentication headers and the Range value to the request.
            cdnManager.setDownloadAuth(conn, session, RANGE_HEADER);

            conn.setReadTimeout(TIME_OUT);
            conn.setRequestMethod("GET");


            // getResponseCode opens the connection and sends the request.
            int responseCode = conn.getResponseCode();
            Logger.v("RESPONSE_CODE : [" + responseCode + "]");

            Logger.v("ID-DOWNLOAD downLoad[" + responseCode + "]" + downloadItem.DOWNLOAD_REQ_DATA.info.getDownloadListUrl());
            // Any code of 400 or above fails the download. Codes below 400 other than 302 go on to
            // the transfer.
            if (responseCode >= 400) {
                downloadItem.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                downloadItem.DOWNLOAD_REQ_DATA.downloadResult = 1;
                downloadItem.DOWNLOAD_REQ_DATA.downloadMsg = "responseCode 오류 :" + responseCode;
                Logger.v("ID-DOWNLOAD responseCode:" + responseCode + ", -1");
                return -1;
            } else if (responseCode == 302) {
                // cdnManager resolves the redirect against the session. On success the method
                // calls itself with that session and keeps the same RANGE_HEADER.
                redirectRet = cdnManager.processRedirectDownload(conn, downloadItem.DOWNLOAD_REQ_DATA.info, session);
                conn.disconnect();
                if (redirectRet < 0) {
                    downloadItem.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                    downloadItem.DOWNLOAD_REQ_DATA.downloadResult = 1;
                    downloadItem.DOWNLOAD_REQ_DATA.downloadMsg = "processRedirectDownload 오류";
                    Logger.v("ID-DOWNLOAD redirectRet:" + redirectRet + ", -1");
                    return -1;
                }
                return download(downloadItem, FILE_PATH, session);
            } else {
                String header = null;
                header = "" + conn.getLastModified();
                if (header != null) {
                    header = header.trim();
                }
                Logger.d("Last-Modified : [" + header + "]");

                // The server's Date header becomes the downloaded date, formatted as
                // yyyy-MM-dd'T'HH:mm:ss.SSS in the device's default time zone. Without the header,
                // the current device time is used. For example, a header time of 09:30:00 GMT on a
                // device at GMT+9 is stored as 18:30:00.000.
                header = conn.getHeaderField("Date");
                if (header != null) {
                    Date date = new Date(header);
                    SimpleDateFormat firstFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                    downloadItem.DOWNLOAD_REQ_DATA.downloadedDate = firstFormat.format(date);
                } else {
                    SimpleDateFormat firstFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                    downloadItem.DOWNLOAD_REQ_DATA.downloadedDate = firstFormat.format(new Date());
                }
            }

            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            int readCount = 0;
            // The running byte count starts at headersize, the same offset passed to
            // makeDownloadRange.
            long wSize = headersize;
            Logger.v("W_SIZE: [ " + wSize + " ]");
            long percent = 0;
            byte[] data = new byte[4048];


            // Called before the transfer starts; verifyDownloadedFile later compares the file
            // length with info.getRightSize().
            cdnManager.setDownloadFileRightSize(downloadItem.DOWNLOAD_REQ_DATA.info, session);

            Logger.v("#### DOWNLOAD START ####");
            // The session's total size is sent to the listener as both fileSize and totalSize, and
            // it is the divisor for progress.
            long contentTotalSize = cdnManager.getContentTotalSize(session); // 전체크기
            try {
                downloadItem.DOWNLOAD_REQ_DATA.fileSize = contentTotalSize;
                downloadItem.DOWNLOAD_REQ_DATA.totalSize = contentTotalSize;
                downloadItem.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                downloadItem.DOWNLOAD_REQ_DATA.downloadResult = 4;
                // Result 4 with the file size is sent once, before any bytes are read.
                downloadItem.DOWNLOAD_LISTENER.onGetFileInformation(downloadItem.DOWNLOAD_REQ_DATA.downloadID,
                        downloadItem.DOWNLOAD_REQ_DATA.downloadStatus,
                        downloadItem.DOWNLOAD_REQ_DATA.downloadResult,
                        downloadItem.DOWNLOAD_REQ_DATA.fileSize,
                        -1,
                        -1,
                        -1
                );
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            FileOutputStream fos = null;
            boolean stop = false;
            // 정상 종료 시에만 0
            int ret = -1;
            try {
                // The file is opened in append mode, so new bytes follow whatever it already
                // holds. If it cannot be opened, the loop is skipped and ret stays -1.
                fos = new FileOutputStream(file, true);
            } catch (Exception e) {
                // 다운로드 실패로 처리
                Logger.e("ID-DOWNLOAD doInBackground : " + e);
                RANGE_HEADER = null;
                Logger.e("========= [ TimeOutProcess Out Error count ] ========");
                cdnManager.setDownloadError(downloadItem.DOWNLOAD_REQ_DATA.info, R.string.server_fail);
                downloadItem.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                downloadItem.DOWNLOAD_REQ_DATA.downloadResult = 1;
                downloadItem.DOWNLOAD_REQ_DATA.downloadMsg = "네트워크 오류";
                stop = true;
            }

            // Each pass reads up to 4048 bytes, checks for cancel and for the info error state,
            // appends the chunk and reports progress. A chunk read after a cancel or an error stop
            // is discarded without being written.
            while (!stop) {
                try {
                    readCount = bis.read(data);
                    // End of stream. ret is set to 0 further down, after the cancel check, so a
                    // cancel that arrives with the last read still takes effect.
                    if (readCount == -1) {
                        Logger.v(">>>> READ BUFFER ERROR");
                        stop = true;
                    }
                    if (isCancelled() || !mApproveDownload) {
                        Logger.v("[ doInBackground 2] cancle=>" + downloadItem.DOWNLOAD_REQ_DATA.info.getContentPath());
                        Logger.e("ID-DOWNLOAD >>>> CANCEL");
                        // handleCancel reports result 2 to the callbacks and clears activeDownload
                        // and approval at once, before the task ends.
                        handleCancel(); // 코스중지 제어
                        stop = true;
                        break;
                    }

                    if (readCount != -1) {
                        // An info status of -1 ends the transfer with ret -1 and leaves the item's
                        // result fields unchanged.
                        if (downloadItem.DOWNLOAD_REQ_DATA.info.getStatus() == -1) {
                            Logger.e("ID-DOWNLOAD >>>> DownLoadInfo.ERROR:" + downloadItem.DOWNLOAD_REQ_DATA.info.getStatus());
                            stop = true;
                            break;
                        }

                        fos.write(data, 0, readCount);
                        fos.flush();

                        wSize += readCount;

                        // If contentTotalSize is 0, this division throws ArithmeticException, and
                        // the catch below turns it into the network-error failure.
                        percent = (wSize * 100) / contentTotalSize; // 퍼센트
                        int allDownSize = (int) (contentTotalSize / (1024 * 100));
                        int currentDownSize = (int) (wSize / (1024 * 100));

                        // More than one byte beyond the expected total fails the download and
                        // deletes the file. For example, with a total of 1000, a count of 1001
                        // continues and 1002 fails.
                        if (wSize > contentTotalSize + 1) {
                            fos.close();
                            file.delete();
                            stop = true;
                            downloadItem.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                            downloadItem.DOWNLOAD_REQ_DATA.downloadResult = 1;
                            downloadItem.DOWNLOAD_REQ_DATA.downloadMsg = "processRedirectDownload 오류";
                            break;
                        } else {
                            try {
                                // Progress is sent after every chunk as the total and written byte
                                // counts, not as a percentage.
                                downloadItem.DOWNLOAD_LISTENER.onUpdateProgress(downloadItem.DOWNLOAD_REQ_DATA.downloadID, contentTotalSize, wSize);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Logger.v("ID-DOWNLOAD >>>> readCount == -1");
                        ret = 0;
                        stop = true;
                    }
                } catch (Exception e) {
                    // Any read, write or listener exception ends the transfer as a network error.
                    // It also resets RANGE_HEADER so a later pass computes the range again.
                    Logger.e("ID-DOWNLOAD doInBackground : " + e);
                    RANGE_HEADER = null;
                    Logger.e("========= [ TimeOutProcess Out Error count ] ========");
                    cdnManager.setDownloadError(downloadItem.DOWNLOAD_REQ_DATA.info, R.string.server_fail);
                    downloadItem.DOWNLOAD_REQ_DATA.downloadStatus = 3;
                    downloadItem.DOWNLOAD_REQ_DATA.downloadResult = 1;
                    downloadItem.DOWNLOAD_REQ_DATA.downloadMsg = "네트워크 오류";
                    ret = -1;
                    stop = true;
                }
            }

            if (fos != null) {
                fos.close();
            }
            bis.close();
            conn.disconnect(); // HTTP
            Logger.v("ID-DOWNLOAD #### DOWNLOAD END ####");

            return ret;
        }

        /**
         * Only sets the flag; the transfer loop sees it after its next read.
         */
        public void cancel(boolean b) {
            this.cancel = b;
        }

        public boolean isCancelled() {
            return cancel;
        }

        /**************************************************
         * 다운로드 체크 정보
         */
        @SuppressLint("SdCardPath")
        public boolean isRightContentFileCheck(String filePath, DownloadInfo info) {
            // The check passes only when the file length equals the expected size exactly. A
            // missing file has length 0, so it passes only if the expected size is also 0.
            boolean nResult = false;
            long endsize = info.getRightSize();

            File file = new File(filePath);

            long t_size = file.length();
            Logger.v("FILE LENGTH : FILE [ " + t_size + " ], TOTAL [" + endsize + "]");

            if (t_size == endsize) {
                nResult = true;
            } else {
                nResult = false;
            }
            return nResult;
        }

        /**
         * Checks the finished file and finalises its session. A size match releases the session
         * URL when the session is null or not DRM; for a DRM session it calls downloadFinish with
         * the NativeSettings interface flag. An exception in that call records its message on the
         * info and fails the check. A size mismatch deletes the file and sets the info state to
         * -1.
         */
        private boolean verifyDownloadedFile(DownloadInfo downloadInfo) {
            Logger.v("COMPLETERIGHTFILECHECK");
            boolean nResult = isRightContentFileCheck(downloadInfo.toString(), downloadInfo);
            Logger.v("ID-DPLAY downloadFinish result:" + nResult);
            Logger.v("ID-DPLAY downloadFinish info.getSession():" + downloadInfo.getSession());
            if (downloadInfo.getSession() != null) {
                Logger.v("ID-DPLAY downloadFinish info.getIsDRM():" + downloadInfo.getSession().getIsDRM());
            }

            if (nResult) {
                if (downloadInfo.getSession() == null) {
                    cdnManager.deleteSessionUrl(downloadInfo.getDownloadListUrl(), downloadInfo.getSession());
                } else if (downloadInfo.getSession() != null && downloadInfo.getSession().getIsDRM() == false) {
                    cdnManager.deleteSessionUrl(downloadInfo.getDownloadListUrl(), downloadInfo.getSession());
                } else {
                    try {
                        // The interface setting is passed through as the last argument of
                        // downloadFinish.
                        if (NativeSettings.getUseInterface(MiMacStudyApp.context) == true) {
                            Logger.v("ID-DPLAY downloadFinish true:" + downloadInfo.getSession());
                            cdnManager.downloadFinish(downloadInfo.toString(), downloadInfo.getSession(), true);
                        } else {
                            Logger.v("ID-DPLAY downloadFinish false:" + downloadInfo.getSession());
                            cdnManager.downloadFinish(downloadInfo.toString(), downloadInfo.getSession(), false);
                        }
                    } catch (Exception e) {
                        Logger.v("completeRightFileCheck [ ERROR ]" + e);
                        downloadInfo.setErrmsg(e.getMessage());
                        return false;
                    }
                }
            } else {
                Logger.v("FILE LENGTH : FILE [ " + new File(downloadInfo.toString()).length() + " ], TOTAL [" + downloadInfo.getRightSize() + "]");
                try {
                    // Deletion failures are only logged, and the method still returns false.
                    cdnManager.deleteFile(MiMacStudyApp.context, downloadInfo.toString()); // 삭제
                    downloadInfo.setState(-1);
                } catch (Exception e) {
                    Logger.v("completeRightFileCheck [ ERROR ]" + e);
                }
            }
            return nResult;
        }

        /**
         * Called from the worker thread inside the transfer loop. It reads activeDownload rather
         * than the task's own item, so activeDownload must still be set at this point.
         */
        private void handleCancel() {
            activeDownload.DOWNLOAD_REQ_DATA.downloadResult = 2;
            broadcastDownloadState();
        }

    }

    /**
     * The item that clients set through the binder before starting. startDownloadTask reads it,
     * and broadcastDownloadState reports it and then clears it.
     */
    private static DownloadItem activeDownload;

    public static DownloadItem getActiveDownload() {
        return activeDownload;
    }

    /**
     * The binder given to every client. Only callback registration, start, stop, resume and the
     * active-item accessors act on the service; the other methods return fixed values.
     */
    private final IDownloadService.DownloadServiceStub binder = new IDownloadService.DownloadServiceStub() {
        @Override
        public int startDownloadData(ContentFileInfo fileInfo, DownloadListener2 listener) throws RemoteException {
            return -1;
        }

        @Override
        public void startDownloadReqData(DownloadRequest downloadRequest, DownloadListener2 processStatusObj) throws RemoteException {

        }

        @Override
        public boolean cancelAllDownload() throws RemoteException {
            return true;
        }

        @Override
        public boolean registerCallback(DownloadCallback cb) throws RemoteException {
            // Registration goes to the static list, so a callback stays registered across service
            // instances until it is unregistered or its process dies.
            return DownloadService4.callbackList() != null && DownloadService4.callbackList().register(cb);
        }

        @Override
        public boolean unregisterCallback(DownloadCallback cb) throws RemoteException {
            return DownloadService4.callbackList() != null && DownloadService4.callbackList().unregister(cb);
        }

        @Override
        @Deprecated
        public int getDownloadCount() throws RemoteException {
            return -1;
        }

        @Override
        @Deprecated
        public long getDownloadTotalSize() throws RemoteException {
            return -1;
        }


        @Override
        @Deprecated
        public boolean cancelDownload(int downID) throws RemoteException {
            return false;
        }

        // Ignored while a download is approved. Otherwise any pending start message is removed
        // before a new one is posted 200 ms later, so several quick calls collapse into a single
        // task start.
        @Override
        public void startDownload() throws RemoteException {
            if (!DownloadService4.isApproved()) {
                DownloadService4.getHandler(DownloadService4.this).removeMessages(START_DOWNLOAD_TASK);
                DownloadService4.getHandler(DownloadService4.this).sendEmptyMessageDelayed(START_DOWNLOAD_TASK, 200);
            }
        }

        @Override
        public void stopDownload() throws RemoteException {
            // Cancellation runs on the service handler. It clears approval, flags the task and
            // drops the foreground notification.
            DownloadService4.getHandler(DownloadService4.this).sendEmptyMessage(CANCEL_DOWNLOAD_TASK);
        }

        @Override
        public void resumeDownload() throws RemoteException {
            // Scheduled the same way as startDownload, and it builds a fresh task for the active
            // item.
            if (!DownloadService4.isApproved()) {
                DownloadService4.getHandler(DownloadService4.this).removeMessages(START_DOWNLOAD_TASK);
                DownloadService4.getHandler(DownloadService4.this).sendEmptyMessageDelayed(START_DOWNLOAD_TASK, 200);
            }
        }

        @Override
        public DownloadItem getActiveDownload() throws RemoteException {
            return DownloadService4.getActiveDownload();
        }

        @Override
        public void setActiveDownload(DownloadItem downloadItem) throws RemoteException {
            // Must be called before startDownload, because the task is built from the active item
            // when the start message is handled.
            DownloadService4.setActiveDownload(downloadItem);
        }
    };

    /**
     * Static accessors that the anonymous binder uses to reach service state.
     */
    static Handler getHandler(DownloadService4 owner) {
        return owner.handler;
    }

    static boolean isApproved() {
        return mApproveDownload;
    }

    static RemoteCallbackList callbackList() {
        return callbacks;
    }

    static void setActiveDownload(DownloadItem downloadItem) {
        activeDownload = downloadItem;
    }

    /**
     * Saves the course image next to the content file, named after the last path segment of its
     * URL, and records that path on the request. Nothing is fetched when the URL is blank, the
     * download is no longer approved, the server reports no content length, or the name would
     * resolve outside the content folder. The copy stops once approval is cleared and keeps
     * whatever was written up to then.
     */
    @SuppressLint("SdCardPath")
    private void fetchCourseImage(DownloadItem item) {
        HttpURLConnection urlConnection = null;
        BufferedInputStream bufferedinputstream = null;
        FileOutputStream fileoutputstream = null;
        BufferedOutputStream outputStream = null;
        byte data[] = new byte[1024];
        int count = 0;

        if (StringUtils.isBlank(item.DOWNLOAD_REQ_DATA.courseImageURL))
            return;

        if (!mApproveDownload)
            return;

        try {
            urlConnection = (HttpURLConnection) new URL(item.DOWNLOAD_REQ_DATA.courseImageURL).openConnection();
            if (urlConnection == null) {
                return;
            }
            urlConnection.setConnectTimeout(5000);

            urlConnection.setRequestMethod("GET");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        long nFileLength = -1;

        // getContentLength connects and returns -1 when the server sends no length, which skips
        // the image.
        nFileLength = urlConnection.getContentLength();

        if (nFileLength < 0)
            return;

        File file = new File(item.DOWNLOAD_REQ_DATA.info.toString());
        String path = file.getParent();
        Uri uri = Uri.parse(item.DOWNLOAD_REQ_DATA.courseImageURL);
        String FILENAME = uri.getLastPathSegment();

        File F = new File(path, FILENAME);

        // A segment that resolves outside path, for example through "..", is rejected.
        if (!isInsideFolder(path, F))
            return;

        // The path is recorded before the copy, so it is set even if the copy fails partway.
        item.DOWNLOAD_REQ_DATA.courseImagePath = F.getPath();

        boolean stop = false;

        try {
            // append is false, so an existing image is overwritten.
            fileoutputstream = new FileOutputStream(F, false);


            bufferedinputstream = new BufferedInputStream(urlConnection.getInputStream());
            outputStream = new BufferedOutputStream(fileoutputstream, 1024);
            while ((count = bufferedinputstream.read(data, 0, 1024)) != -1 && (!stop)) {
                if (!mApproveDownload) {
                    stop = true;
                    break;
                }

                if (!mApproveDownload) {
                    Thread.interrupted();
                    return;
                }

                outputStream.write(data, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (fileoutputstream != null)
                    fileoutputstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The separator
     * appended to the base rejects a sibling that shares a prefix: with base /data/c,
     * /data/c/img.png passes but /data/course/img.png fails. A null base means the current
     * directory, and an IOException counts as outside.
     */
    private static boolean isInsideFolder(String base, File target) {
        try {
            String basePath = new File(base == null ? "" : base).getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads each subtitle entry on the request in order and records where it was written. An
     * entry is skipped when its connection cannot be set up or the server reports no content
     * length. If approval is already clear on entry, nothing is fetched. If it clears during a
     * copy, that entry's copy stops and the loop moves to the next entry.
     */
    private void fetchSubtitles(DownloadItem item) {
        HttpURLConnection urlConnection = null;
        BufferedInputStream bufferedinputstream = null;
        FileOutputStream fileoutputstream = null;
        BufferedOutputStream outputStream = null;
        byte data[] = new byte[1024];
        int count = 0;


        if (!mApproveDownload)
            return;

        for (int i = 0; i < item.DOWNLOAD_REQ_DATA.arrayListSubtitles.size(); i++) {
            try {
                urlConnection = (HttpURLConnection) new URL(item.DOWNLOAD_REQ_DATA.arrayListSubtitles.get(i).subtitlesURL).openConnection();
                if (urlConnection == null) {
                    continue;
                }
                urlConnection.setConnectTimeout(5000);

                urlConnection.setRequestMethod("GET");
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            long nFileLength = -1;

            nFileLength = urlConnection.getContentLength();

            if (nFileLength < 0)
                continue;

            File file = new File(item.DOWNLOAD_REQ_DATA.info.toString());
            String path = file.getParent();
            // The name depends only on the content path, not on the entry. With several entries,
            // each later file overwrites the earlier one and all subtitlesPath values are the
            // same.
            String FILENAME = FileUtils.getFileName(item.DOWNLOAD_REQ_DATA.info.toString()) + ".smi";
            String FILE_PATH = FILENAME;

            File F = new File(FILE_PATH);

            item.DOWNLOAD_REQ_DATA.arrayListSubtitles.get(i).subtitlesPath = F.getPath();

            boolean stop = false;
            try {
                fileoutputstream = new FileOutputStream(F, false);


                bufferedinputstream = new BufferedInputStream(urlConnection.getInputStream());
                outputStream = new BufferedOutputStream(fileoutputstream, 1024);
                while ((count = bufferedinputstream.read(data, 0, 1024)) != -1 && (!stop)) {
                    if (!mApproveDownload) {
                        stop = true;
                        break;
                    }

                    if (!mApproveDownload) {
                        Thread.interrupted();
                        return;
                    }

                    outputStream.write(data, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                    if (fileoutputstream != null)
                        fileoutputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null unless both the prefix and extInfo are non-blank. siteId and userId are
     * appended as given, so a null one appears as the text null. The joiner is & when the prefix
     * already contains ?. For example, prefix /d?x=1 with S, U and E gives
     * /d?x=1&site-id=S&user-id=U&ext-info=E&device-info= followed by the device UUID.
     */
    private String buildUrl(String urlPrefix, String siteId, String userId, String extInfo) {
        String queryString = null;
        if (StringUtils.isNotBlank(urlPrefix) && StringUtils.isNotBlank(extInfo)) {
            queryString = urlPrefix;
            queryString += StringUtils.contains(urlPrefix, "?") ? "&" : "?";
            queryString += ("site-id=" + siteId);
            queryString += ("&user-id=" + userId);
            queryString += ("&ext-info=" + extInfo);
            queryString += ("&device-info=" + AppUtils.getDeviceUUID(getApplicationContext()));
        }
        return queryString;
    }

    /**
     * Builds the task from activeDownload, which sets approval, and stores it in downloadTask
     * before submitting it, so the identity check at the end of run matches. Each call creates a
     * new single-thread executor.
     */
    private void startDownloadTask() {
        downloadTask = new DownloadTask(activeDownload);
        Executors.newSingleThreadExecutor().submit(downloadTask);
    }

    /**
     * Clearing approval first makes the transfer loop and fetch helpers stop at their next check,
     * even when no task exists. stopForeground removes the notification while the service itself
     * keeps running.
     */
    private void cancelDownloadTask() {
        mApproveDownload = false;
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        stopForeground(true);
    }


}
