/*
 * Keeps a single SQLite table of course numbers in bookmark.db, reached through one lazily created
 * instance bound to the application context. Callers read every stored number with queryBookMark
 * and then empty the table with deleteBookMark. Nothing in this class adds rows.
 */
package bookmark;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The courses (authNo) kept on the device as favourites until the next login sends them to the
 * server (LoginActivity.syncBookmarks), in bookmark.db.
 */
public class BookmarkDatabase {

    private static final String DB_NAME = "bookmark.db";

    private static BookmarkDatabase instance;

    private final SQLiteOpenHelper helper;

    private BookmarkDatabase(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Because auth_no is the primary key, each course is stored at most once.
                db.execSQL("CREATE TABLE bookmark (auth_no TEXT PRIMARY KEY)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. MiMacStudyApp.context
     * must already be set, which happens in Application.onCreate.
     */
    public static synchronized BookmarkDatabase getInstance() {
        if (instance == null) {
            instance = new BookmarkDatabase(MiMacStudyApp.context);
        }
        return instance;
    }

    public List<String> queryBookMark() {
        List<String> list = new ArrayList<>();
        // Try-with-resources closes the cursor even if reading throws. The query has no ORDER BY,
        // so the rows come back in no guaranteed order.
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT auth_no FROM bookmark", null)) {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        }
        return list;
    }

    public void deleteBookMark() {
        helper.getWritableDatabase().delete("bookmark", null, null);
    }
}
