/*
 * A single SQLite store of study records that are waiting to be sent. getInstance() builds it
 * lazily on the application context. insertLms stamps each record with the current time, and
 * queryLms reads the records back in insertion order. The two deleteLms overloads remove one
 * record by id, or every record older than a given month.
 */
package lms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Study records (LMS) that could not be sent when they were made, e.g. of a downloaded lecture
 * played offline, in lms.db: the LMS address, the record's form parameters and when it was made
 * (reg_date, yyyy-MM-dd HH:mm:ss). The next login drops those of earlier months and sends the rest
 * (LoginActivity.syncLms), deleting each that the server takes.
 */
public class LmsDatabase {

    private static final String DB_NAME = "lms.db";

    /**
     * Created once, under the class lock, so every caller shares one helper and its connection.
     */
    private static LmsDatabase instance;

    private final SQLiteOpenHelper helper;

    public static class LmsRecord {
        public int id;
        public String url;
        public String params;
    }

    private LmsDatabase(Context context) {
        // Schema version 1; onCreate makes the table the first time the file is opened.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT ids are never reused, so the ORDER BY id in queryLms gives the
                // order in which records were inserted.
                db.execSQL("CREATE TABLE lms (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, params TEXT, reg_date TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized LmsDatabase getInstance() {
        if (instance == null) {
            instance = new LmsDatabase(MiMacStudyApp.context);
        }
        return instance;
    }

    public List<LmsRecord> queryLms() {
        List<LmsRecord> list = new ArrayList<>();
        // reg_date is not read here. Try-with-resources closes the cursor even when reading a row
        // throws.
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT id, url, params FROM lms ORDER BY id", null)) {
            while (c.moveToNext()) {
                LmsRecord record = new LmsRecord();
                record.id = c.getInt(0);
                record.url = c.getString(1);
                record.params = c.getString(2);
                list.add(record);
            }
        }
        return list;
    }

    /** Keeps a record that the player could not send, made now. */
    public void insertLms(String url, String params) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("params", params);
        // The fixed pattern makes the first seven characters yyyy-MM, which is what
        // deleteLms(String) compares against.
        values.put("reg_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        helper.getWritableDatabase().insert("lms", null, values);
    }

    public void deleteLms(int id) {
        helper.getWritableDatabase().delete("lms", "id=?", new String[]{Integer.toString(id)});
    }

    /**
     * Drops the records made before the given month (yyyy-MM), which the server no longer takes.
     */
    public void deleteLms(String month) {
        // This is a text comparison, which works because both sides are zero-padded yyyy-MM. For
        // example, a record from month 09 sorts below an argument of month 10 of the same year and
        // is dropped, while records from month 10 itself are kept.
        helper.getWritableDatabase().delete("lms", "substr(reg_date, 1, 7) < ?", new String[]{month});
    }
}
