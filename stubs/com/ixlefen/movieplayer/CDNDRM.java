/*
 * Stand-in for the CDN's DRM library (com.ixlefen.movieplayer.CDNDRM), which can't be had here.
 * It has only the members that cdn.manager.CDNSystemManager and the download SDK
 * (com.ixlefen.sdk.dao.CDNDownloadSDK) call, and works like this:
 * - download sessions and content information come from the download server over HTTP: a form
 *   POST to a lecture's download URL with cmd=session|tid|finish|delete|info, answered in JSON
 *   (see session.DownloadSession); the file itself is then fetched by DownloadService4;
 * - a downloaded file starts with the header that the server sent with its session (JSON padded
 *   to HEADER_SIZE bytes: cid, customer_id, user_id, content_name, url, start, end); the
 *   content information of a local file is read from there, with the error code of its time
 *   window as the server's dates and the device clock give it;
 * - encrypt and decrypt are a plain reversible encoding (URL-safe Base64 of UTF-8), so that
 *   what the app encodes the player reads back;
 * - it grants no licence: device registration and rights renewal, which need the vendor's
 *   licence server, are refused;
 * - it runs no local playback proxy (port 0); its clock is the device's.
 */
package com.ixlefen.movieplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import content.ContentInfo;
import content.CustomerInfo;
import download.DownloadContext;
import drm.ErrorCode;
import session.DownloadSession;

public class CDNDRM {

    /** Bytes of the header at the start of a downloaded file. */
    public static final int HEADER_SIZE = 4110;

    private final Context context;
    private String deviceId;
    private String rootPath = "";
    private Object[] extPaths = new Object[0];
    /** Sent with each request to the download server once deviceUserAgentDesc gave it. */
    private static volatile String userAgent;
    /** The download URL that each open session (by sid) belongs to. */
    private final Map<String, String> sessionUrls = new HashMap<>();

    public CDNDRM(Context context) {
        this.context = context.getApplicationContext();
    }

    public void drm_initailize(Context context, String deviceId, String libPath) {
        this.deviceId = deviceId;
        this.rootPath = libPath;
    }

    /** "<app> <version> <device description> Mobile", as the download server is told. */
    public void deviceUserAgentDesc(String appLabel, String version, String deviceDesc) {
        userAgent = appLabel + " " + version + " " + deviceDesc + " Mobile";
    }

    /** The port of the local playback proxy; none runs here. */
    public int getProxyPort() {
        return 0;
    }

    /** Now, in seconds since 1970 (UTC), as text. */
    public String GmtTime() {
        return Long.toString(System.currentTimeMillis() / 1000);
    }

    /** A UTC time in seconds, moved to the device's time zone (seconds, as text). */
    public String GmtToLocalTime(long gmtSeconds) {
        return Long.toString(gmtSeconds + java.util.TimeZone.getDefault().getOffset(gmtSeconds * 1000) / 1000);
    }

    /** The stand-in keeps no log of its own. */
    public void setLog(boolean debug, boolean file) {
    }

    public void close() {
        synchronized (sessionUrls) {
            sessionUrls.clear();
        }
    }

    public String getExceptionTag() {
        return "[CDNDRM] ";
    }

    public String cdnCodeMsg(int code) {
        switch (code) {
            case ErrorCode.CDDR_DL_OK: return "성공";
            case ErrorCode.CDDR_DL_NETWORK_ERROR: return "네트워크 오류";
            case ErrorCode.CDDR_DL_SIGNATURE_MISMATCH: return "DRM 콘텐츠가 아닙니다";
            case ErrorCode.CDDR_DL_SID_AUTH_FAIL: return "세션 인증 실패";
            case ErrorCode.CDDR_DL_AUTH_FAIL: return "인증 실패";
            case ErrorCode.CDDR_DL_FILE_NOTFOUND: return "파일이 없습니다";
            case ErrorCode.CDDR_DL_CONTENT_HEADER_TIME_NOT_START: return "사용 기간 전입니다";
            case ErrorCode.CDDR_DL_CONTENT_HEADER_TIME_EXPIRED: return "사용 기간이 끝났습니다";
            default: return "오류 " + code;
        }
    }

    // device

    public String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : UUID.randomUUID().toString();
    }

    public String getDeviceId_new(Context context) {
        return getDeviceId(context);
    }

    /** Registration with the vendor's licence server can't be had: refused. */
    public int deviceRegister(String userId, String deviceModel) {
        return ErrorCode.CDDR_DL_AUTH_FAIL;
    }

    public int unDeviceRegister(String userId, String deviceModel) {
        return ErrorCode.CDDR_DL_AUTH_FAIL;
    }

    // encoding

    public String encryptAquaCrypto(String plain) {
        return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public String decryptAquaCrypto(String encoded) {
        return new String(Base64.decode(encoded, Base64.URL_SAFE), StandardCharsets.UTF_8);
    }

    public String decryptBlowfish(String encoded) {
        return decryptAquaCrypto(encoded);
    }

    public String getDecryptDownloadList(String encoded) {
        return decryptAquaCrypto(encoded);
    }

    // download context and customers

    /**
     * The download context of the policy "k=v&k=v..." that CDNSystemManager.InitDownloadContext
     * builds. Its customer is remembered with its LMS option (lms_option).
     */
    public DownloadContext InitDownloadDRM(String innerParam, String deviceModel, boolean newDevice) throws JSONException {
        JSONObject json = new JSONObject();
        for (String pair : innerParam.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                json.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        json.put("device_model", deviceModel);
        json.put("device_id", deviceId);
        int option = 0;
        try {
            option = Integer.parseInt(json.optString("lms_option"));
        } catch (NumberFormatException e) {
        }
        customers().edit().putInt(json.optString("customer_id"), option).apply();
        return new DownloadContext(json);
    }

    public DownloadContext getDownloadList(String encodedParam, String deviceModel) throws JSONException {
        return InitDownloadDRM(decryptAquaCrypto(encodedParam), deviceModel, true);
    }

    public ArrayList<CustomerInfo> getCustommerList() {
        ArrayList<CustomerInfo> list = new ArrayList<>();
        for (Map.Entry<String, ?> e : customers().getAll().entrySet()) {
            list.add(new CustomerInfo(e.getKey(), (Integer) e.getValue()));
        }
        return list;
    }

    private SharedPreferences customers() {
        return context.getSharedPreferences("cdndrm_customers", Context.MODE_PRIVATE);
    }

    // download sessions

    /** Opens a DRM download session for content cid at the download URL. */
    public DownloadSession downLoadSession(String downloadContext, String downloadUrl, String cid, String contentPath)
            throws JSONException {
        JSONObject dc = new JSONObject(downloadContext);
        Map<String, String> form = new LinkedHashMap<>();
        form.put("cmd", "session");
        form.put("cid", cid);
        form.put("customer_id", dc.optString("customer_id"));
        form.put("user_id", dc.optString("user_id"));
        form.put("device_id", deviceId);
        form.put("drm", "true");
        return openSession(downloadUrl, form);
    }

    /** The rights XML is not used: the server's data gives the rights. */
    public DownloadSession FirstDownloadContent(String downloadContext, String downloadUrl, String cid,
                                                String contentPath, String rightXml) throws JSONException {
        return downLoadSession(downloadContext, downloadUrl, cid, contentPath);
    }

    /** A session for a plain (non-DRM) file. */
    public DownloadSession getDownLoadSession(String customerId, String downloadUrl) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("cmd", "session");
        form.put("customer_id", customerId);
        form.put("device_id", deviceId);
        form.put("drm", "false");
        return openSession(downloadUrl, form);
    }

    /** A new session to go on with a partly downloaded file, from the header that it holds. */
    public DownloadSession continueDownLoad(String contentPath) throws IOException, JSONException {
        JSONObject header = readHeader(resolve(contentPath));
        Map<String, String> form = new LinkedHashMap<>();
        form.put("cmd", "session");
        form.put("cid", header.optString("cid"));
        form.put("customer_id", header.optString("customer_id"));
        form.put("user_id", header.optString("user_id"));
        form.put("device_id", deviceId);
        form.put("drm", "true");
        return openSession(header.optString("url"), form);
    }

    public DownloadSession ResumeContentDownLoad(String contentPath, String rightXml) throws IOException, JSONException {
        return continueDownLoad(contentPath);
    }

    /** Asks the server for a new transfer id (tid) of the session. */
    public DownloadSession setDownLoadTid(DownloadSession session) throws IOException, JSONException {
        JSONObject reply = post(urlOf(session), sessionForm("tid", session));
        if (reply.optInt("errcode") == 0) {
            session.setTid(reply.optString("tid"));
        }
        return session;
    }

    /** Tells the server that the file of the session came in whole. */
    public void downLoadFinish(String contentPath, DownloadSession session, boolean webPlay) throws Exception {
        JSONObject reply = post(urlOf(session), sessionForm("finish", session));
        closeSession(session);
        if (reply.optInt("errcode") != 0) {
            throw new Exception(getExceptionTag() + cdnCodeMsg(reply.optInt("errcode")));
        }
    }

    public int deleteSession(String contentPath, DownloadSession session) {
        if (session == null || urlOf(session) == null) {
            return ErrorCode.CDDR_DL_SID_AUTH_FAIL;
        }
        try {
            return post(urlOf(session), sessionForm("delete", session)).optInt("errcode");
        } catch (Exception e) {
            return ErrorCode.CDDR_DL_NETWORK_ERROR;
        } finally {
            closeSession(session);
        }
    }

    private DownloadSession openSession(String downloadUrl, Map<String, String> form) {
        JSONObject reply;
        try {
            reply = post(downloadUrl, form);
        } catch (Exception e) {
            reply = new JSONObject();
            try {
                reply.put("errcode", ErrorCode.CDDR_DL_NETWORK_ERROR);
            } catch (JSONException ignored) {
            }
        }
        DownloadSession session = new DownloadSession(reply);
        if (session.getErrorCode() == 0 && session.getSid() != null) {
            synchronized (sessionUrls) {
                sessionUrls.put(session.getSid(), downloadUrl);
            }
        }
        return session;
    }

    private String urlOf(DownloadSession session) {
        synchronized (sessionUrls) {
            return sessionUrls.get(session.getSid());
        }
    }

    private void closeSession(DownloadSession session) {
        synchronized (sessionUrls) {
            sessionUrls.remove(session.getSid());
        }
    }

    private static Map<String, String> sessionForm(String cmd, DownloadSession session) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("cmd", cmd);
        form.put("sid", session.getSid());
        form.put("tid", session.getTid());
        return form;
    }

    // contents

    /** The content information in the header of a downloaded file. */
    public ContentInfo localContentInfo(String contentPath) throws IOException, JSONException {
        JSONObject header = readHeader(resolve(contentPath));
        return new ContentInfo(header, windowCode(header));
    }

    /** The content information that the server gives for a download URL. */
    public ContentInfo webContentInfo(String downloadUrl) throws IOException, JSONException {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("cmd", "info");
        JSONObject header = post(downloadUrl, form);
        return new ContentInfo(header, windowCode(header));
    }

    /** Whether the downloaded file may play now: 0, or the error code of its header's window. */
    public int contentPlay(String contentPath, String cid, String staticUrl, String days, boolean online) {
        try {
            return windowCode(readHeader(resolve(contentPath)));
        } catch (Exception e) {
            return ErrorCode.CDDR_DL_FILE_NOTFOUND;
        }
    }

    /** Renewing rights needs the vendor's licence server: refused. */
    public int contentRenewal(String contentPath) {
        return ErrorCode.CDDR_DL_AUTH_FAIL;
    }

    public int contentRenewal(String contentPath, String rightXml) {
        return ErrorCode.CDDR_DL_AUTH_FAIL;
    }

    public void contentDelete(String contentPath) {
        new File(resolve(contentPath)).delete();
    }

    private static int windowCode(JSONObject header) {
        Date now = new Date();
        Date start = parse(header.optString("start"));
        Date end = parse(header.optString("end"));
        if (start == null || now.before(start)) {
            return ErrorCode.CDDR_DL_CONTENT_HEADER_TIME_NOT_START;
        }
        if (end == null || now.after(end)) {
            return ErrorCode.CDDR_DL_CONTENT_HEADER_TIME_EXPIRED;
        }
        return ErrorCode.CDDR_DL_OK;
    }

    private static Date parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private static JSONObject readHeader(String path) throws IOException, JSONException {
        byte[] header = new byte[HEADER_SIZE];
        int n = 0;
        try (InputStream in = new FileInputStream(path)) {
            int r;
            while (n < HEADER_SIZE && (r = in.read(header, n, HEADER_SIZE - n)) > 0) {
                n += r;
            }
        }
        return new JSONObject(new String(header, 0, n, StandardCharsets.UTF_8).trim());
    }

    /** A path that CDNSystemManager made relative: "/EXTERNAL<i>/..." on SD card i, else under the root. */
    private String resolve(String path) {
        if (path.startsWith("/EXTERNAL")) {
            int slash = path.indexOf('/', 1);
            int i = Integer.parseInt(path.substring("/EXTERNAL".length(), slash < 0 ? path.length() : slash));
            return extPaths[i] + (slash < 0 ? "" : path.substring(slash));
        }
        return path.startsWith(rootPath) ? path : rootPath + path;
    }

    // storage

    public void setExtPath2(Object[] paths) {
        extPaths = paths;
    }

    /** Roots of the mounted secondary storages (SD cards). */
    public ArrayList<String> getMountedSDCardCount() {
        ArrayList<String> list = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
                String path = dirs[i].getAbsolutePath();
                int android = path.indexOf("/Android/data/");
                list.add(android > 0 ? path.substring(0, android) : path);
            }
        }
        return list;
    }

    /** Roots of the mounted removable storages. */
    public ArrayList<String> getExternalSDOnlyPath() {
        ArrayList<String> list = getMountedSDCardCount();
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            if (!Environment.isExternalStorageRemovable(new File(it.next()))) {
                it.remove();
            }
        }
        return list;
    }

    /** 2 when the folder can be read and written, 0 otherwise. */
    public int MountsFileAccess(String path) {
        File dir = new File(path);
        return dir.isDirectory() && dir.canRead() && dir.canWrite() ? 2 : 0;
    }

    // HTTP

    private static JSONObject post(String url, Map<String, String> form) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while (in != null && (n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                return new JSONObject(bytes.toString("UTF-8"));
            }
        } finally {
            conn.disconnect();
        }
    }
}
