/*
 * Keeps two SQLite databases behind one lazily created instance, each opened through its own
 * version-1 helper that creates its single table on first open and never migrates. addFileInfo and
 * updateFileInfo write finished downloads into file_info from a DownloadRequest and remember that
 * row's file_id for getLMSIDofCurrentFileID. Rows are read back as ContentFileInfo objects ordered
 * by lecture_seq. Downloads that are still pending live in download_req_info and are taken per
 * user in ascending id order, and the index list is stored as Gson JSON.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ds.mimacstudy.smartnplayer.zone.IndexItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import content.DownloadRequest;
import logging.Logger;
import model.ContentFileInfo;

/**
 * The app's two download databases: cdncontents.db (file_info, one row per downloaded lecture)
 * and cdndownload.request.db (download_req_info, one row per download that is asked for and not
 * finished yet).
 */
public class ContentDb {

    public static final String CONTENTS_DB = "cdncontents.db";
    public static final String REQUEST_DB = "cdndownload.request.db";

    /**
     * Because file_path is UNIQUE, inserting a second row for the same path throws inside
     * addFileInfo, which then returns -1; updateFileInfo, given the id from
     * getFileIndexByFilePath, rewrites the row instead. toValues never sets play_cur_time or
     * progress_rate, so an update keeps them, and an insert gets null and 0.
     */
    private static final String FILE_INFO_COLUMNS = "file_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "file_path TEXT UNIQUE, file_name TEXT, site_id TEXT, user_id TEXT, course_id TEXT, "
            + "course_name TEXT, lecture_id TEXT, lecture_name TEXT, lecture_seq INTEGER, teacher_name TEXT, "
            + "tcd TEXT, relm TEXT, relm_name TEXT, ext_info TEXT, drm_url TEXT, drm_time TEXT, lms_url TEXT, "
            + "lms_time TEXT, play_cur_time TEXT, progress_rate INTEGER DEFAULT 0, duration_time TEXT, "
            + "recent_study_date TEXT, downloaded_date TEXT, video_quality_name TEXT, is_cert INTEGER DEFAULT 0, "
            + "cert_end_time INTEGER DEFAULT 0, bookmark_list TEXT, index_list TEXT";

    /**
     * Here file_id is the request id that addDownloadRequest hands out; it has no link to the
     * file_id of file_info.
     */
    private static final String REQ_INFO_COLUMNS = "file_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "site_id TEXT, user_id TEXT, course_id TEXT, file_name TEXT, lecture_name TEXT, request_uri TEXT";

    private static class Helper extends SQLiteOpenHelper {
        private final String createSql;

        /**
         * The version stays at 1, so onCreate runs only when the database file doesn't exist yet,
         * and changing the table's columns has no effect on an existing file.
         */
        Helper(Context context, String name, String createSql) {
            super(context, name, null, 1);
            this.createSql = createSql;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createSql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static ContentDb instance;

    private final Helper contents;
    private final Helper requests;
    private final Gson gson = new Gson();
    /**
     * -1 until the first successful add or update in this process; the value is kept in memory
     * only.
     */
    private int currentFileID = -1;

    private ContentDb(Context context) {
        contents = new Helper(context, CONTENTS_DB, "CREATE TABLE file_info (" + FILE_INFO_COLUMNS + ")");
        requests = new Helper(context, REQUEST_DB, "CREATE TABLE download_req_info (" + REQ_INFO_COLUMNS + ")");
    }

    /**
     * Synchronized, so concurrent first calls still build only one instance; keeping the
     * application context stops the singleton from holding on to an activity.
     */
    public static synchronized ContentDb getInstance(Context context) {
        if (instance == null) {
            instance = new ContentDb(context.getApplicationContext());
        }
        return instance;
    }

    public Cursor rawQuery(String dbName, String sql, String[] args) {
        // Any name other than REQUEST_DB, null included, is routed to the contents database.
        Helper helper = REQUEST_DB.equals(dbName) ? requests : contents;
        return helper.getReadableDatabase().rawQuery(sql, args);
    }

    // file_info

    /** The file_id of the row for this path, or -1. */
    public int getFileIndexByFilePath(String filePath) {
        // UNIQUE file_path allows at most one match; try-with-resources closes the cursor on every
        // path.
        try (Cursor c = contents.getReadableDatabase().rawQuery(
                "SELECT file_id FROM file_info WHERE file_path=?", new String[]{filePath})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** Adds the lecture of a finished download; returns its new file_id, or -1. */
    public int addFileInfo(DownloadRequest req) {
        try {
            // insertOrThrow turns a constraint failure, such as a duplicate file_path, into an
            // exception, which is caught below and returned as -1.
            long id = contents.getWritableDatabase().insertOrThrow("file_info", null, toValues(req));
            // Set only on success, so a failed insert leaves the previous id in place.
            currentFileID = (int) id;
            return currentFileID;
        } catch (Exception e) {
            Logger.e("ContentDb addFileInfo " + e);
            return -1;
        }
    }

    /** Rewrites the row of fileId from a download of the same file; returns the rows changed, or -1. */
    public int updateFileInfo(int fileId, DownloadRequest req) {
        try {
            // Returns 0 when no row has fileId, yet currentFileID still becomes fileId.
            int rows = contents.getWritableDatabase().update("file_info", toValues(req), "file_id=?",
                    new String[]{Integer.toString(fileId)});
            currentFileID = fileId;
            return rows;
        } catch (Exception e) {
            Logger.e("ContentDb updateFileInfo " + e);
            return -1;
        }
    }

    /**
     * The study-record (LMS) id of the file last added or updated: a downloaded lecture's
     * records are kept under its file_id.
     */
    public int getLMSIDofCurrentFileID() {
        // Returns the id stored by the last successful add or update from any caller, so the call
        // must follow the add or update for the same file with no other write in between.
        return currentFileID;
    }

    public ContentFileInfo getFileInfoDetail(int fileId) {
        // null when no row matches.
        ArrayList<ContentFileInfo> list = queryFileInfo("file_id=?", new String[]{Integer.toString(fileId)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The downloaded lectures of one course, in lecture order. */
    public ArrayList<ContentFileInfo> getAllFileInfoDetail(String siteId, String courseId) {
        // Not filtered by user, so the rows of every user of that course come back.
        return queryFileInfo("site_id=? AND course_id=?", new String[]{siteId, courseId});
    }

    public void deleteFileInfoDetail(ContentFileInfo info) {
        // Removes only the database row; nothing here deletes the file at file_path.
        contents.getWritableDatabase().delete("file_info", "file_id=?", new String[]{Integer.toString(info.fileID)});
    }

    public void deleteCourseInfo(String siteId, String userId, String courseId) {
        contents.getWritableDatabase().delete("file_info", "site_id=? AND user_id=? AND course_id=?",
                new String[]{siteId, userId, courseId});
    }

    private ContentValues toValues(DownloadRequest req) {
        ContentValues v = new ContentValues();
        v.put("file_path", req.filePath);
        v.put("file_name", req.fileName);
        v.put("site_id", req.siteID);
        v.put("user_id", req.userID);
        v.put("course_id", req.courseID);
        v.put("course_name", req.courseName);
        v.put("lecture_id", req.lectureID);
        v.put("lecture_name", req.lectureName);
        v.put("lecture_seq", req.lectureSeq);
        v.put("teacher_name", req.teacherName);
        v.put("tcd", req.tcd);
        v.put("relm", req.relm);
        v.put("relm_name", req.relmName);
        v.put("ext_info", req.extInfo);
        v.put("drm_url", req.drmURL);
        v.put("drm_time", req.drmTime);
        v.put("lms_url", req.lmsURL);
        v.put("lms_time", req.lmsTime);
        v.put("duration_time", req.durationTime);
        v.put("recent_study_date", req.recentStudyDate);
        v.put("downloaded_date", req.downloadedDate);
        v.put("video_quality_name", req.videoQualityName);
        v.put("is_cert", req.isCert);
        v.put("cert_end_time", req.certEndTime);
        v.put("bookmark_list", req.bookmarkList);
        // Gson writes the list as a JSON array, e.g. an empty list is stored as "[]".
        v.put("index_list", gson.toJson(req.arrayListIndex));
        return v;
    }

    private ArrayList<ContentFileInfo> queryFileInfo(String where, String[] args) {
        ArrayList<ContentFileInfo> list = new ArrayList<>();
        try (Cursor c = contents.getReadableDatabase().query("file_info", null, where, args, null, null,
                "lecture_seq, file_id")) {
            while (c.moveToNext()) {
                ContentFileInfo f = new ContentFileInfo();
                f.fileID = c.getInt(c.getColumnIndexOrThrow("file_id"));
                f.filePath = str(c, "file_path");
                f.siteID = str(c, "site_id");
                f.userID = str(c, "user_id");
                f.courseID = str(c, "course_id");
                f.courseName = str(c, "course_name");
                f.lectureID = str(c, "lecture_id");
                f.lectureName = str(c, "lecture_name");
                f.lectureSeq = c.getInt(c.getColumnIndexOrThrow("lecture_seq"));
                f.teacherName = str(c, "teacher_name");
                f.tcd = str(c, "tcd");
                f.relm = str(c, "relm");
                f.relmName = str(c, "relm_name");
                f.extInfo = str(c, "ext_info");
                f.drmURL = str(c, "drm_url");
                f.drmTime = str(c, "drm_time");
                f.lmsURL = str(c, "lms_url");
                f.lmsTime = str(c, "lms_time");
                f.playCurTime = str(c, "play_cur_time");
                f.progressRate = c.getInt(c.getColumnIndexOrThrow("progress_rate"));
                f.durationTime = str(c, "duration_time");
                f.recentStudyDate = str(c, "recent_study_date");
                f.downloadedDate = str(c, "downloaded_date");
                f.videoQualityName = str(c, "video_quality_name");
                f.isCert = c.getInt(c.getColumnIndexOrThrow("is_cert"));
                f.certEndTime = c.getLong(c.getColumnIndexOrThrow("cert_end_time"));
                f.arrayListBookmark = str(c, "bookmark_list");
                // A null index_list column makes Gson return null, and then the item's
                // arrayListIndex is left as it was.
                ArrayList<IndexItem> index = gson.fromJson(str(c, "index_list"),
                        new TypeToken<ArrayList<IndexItem>>() {}.getType());
                if (index != null) {
                    f.arrayListIndex = index;
                }
                list.add(f);
            }
        }
        return list;
    }

    private static String str(Cursor c, String column) {
        // getColumnIndexOrThrow fails on a missing column instead of reading at index -1.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    // download_req_info

    /** Records a download that is asked for; returns its id (the request's downloadID). */
    public int addDownloadRequest(String siteId, String userId, String courseId, String fileName,
                                  String lectureName, String requestUri) {
        ContentValues v = new ContentValues();
        v.put("site_id", siteId);
        v.put("user_id", userId);
        v.put("course_id", courseId);
        v.put("file_name", fileName);
        v.put("lecture_name", lectureName);
        v.put("request_uri", requestUri);
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and the row id is
        // narrowed to int.
        return (int) requests.getWritableDatabase().insert("download_req_info", null, v);
    }

    public void deleteDownloadRequest(int id) {
        requests.getWritableDatabase().delete("download_req_info", "file_id=?", new String[]{Integer.toString(id)});
    }

    /** The id of the member's oldest unfinished download, or -1. */
    public int getFirstDownloadRequest(String userId) {
        // With AUTOINCREMENT the lowest file_id is the earliest inserted request, so each user's
        // requests come out first-in, first-out.
        try (Cursor c = requests.getReadableDatabase().rawQuery(
                "SELECT file_id FROM download_req_info WHERE user_id=? ORDER BY file_id LIMIT 1",
                new String[]{userId})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** The download intent's URI of a request, or null. */
    public String getDownloadRequestUri(int id) {
        try (Cursor c = requests.getReadableDatabase().rawQuery(
                "SELECT request_uri FROM download_req_info WHERE file_id=?", new String[]{Integer.toString(id)})) {
            // Also gives null when the stored URI itself is null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
