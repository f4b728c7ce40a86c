/*
 * Checks CDNContentManager's play lists against its database. Asking for the projects of an empty
 * database creates one default project with the given name. Lectures added to it come back in the
 * order of the position passed to playlistAdd, with each file path split into a folder and a file
 * name. Apostrophes and spaces in names must survive the database.
 */
package com.ds.mimacstudy.smartnplayer.cdn.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import content.ContentInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The CDN content database keeping a play list of downloaded lectures: a first look at the
 * projects makes the default one, and its lectures come back in their order, names with quotes
 * intact.
 */
@RunWith(RobolectricTestRunner.class)
public class CDNContentManagerTest {

    /**
     * The ContentInfo is built only from intent extras, as the player gets them: cid, customer id,
     * user id and file path.
     */
    private static ContentInfo downloaded(String cid, String path) {
        return new ContentInfo(new Intent().putExtra("cid", cid).putExtra("customerid", "mimac")
                .putExtra("userId", "student1").putExtra("filepath", path));
    }

    @Test
    public void playListKeepsDownloadedLecturesInTheirOrder() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        CDNContentManager db = new CDNContentManager(context);

        // On an empty database this first call creates the project, so exactly one row with the
        // given name comes back.
        ArrayList<HashMap<String, Object>> projects = db.getProjectList("My list");
        assertEquals(1, projects.size());
        assertEquals("My list", projects.get(0).get("projectname"));
        // The project id comes back as a String and is parsed into the int that the other calls
        // take.
        int project = Integer.parseInt((String) projects.get(0).get("_id"));

        // L2 is added first with position 1 and L1 second with position 0, so the order checked
        // below comes from the positions, not from the order of insertion.
        db.playlistAdd(downloaded("L2", "/sdcard/mimac/math/Lesson 2.mp4"), 1, project);
        db.playlistAdd(downloaded("L1", "/sdcard/mimac/math/Teacher's intro.mp4"), 0, project);

        ArrayList<HashMap<String, Object>> list = db.getPlayList(project, true);
        assertEquals(2, list.size());
        assertEquals("L1", list.get(0).get("cid"));
        // The apostrophe in the file name comes through intact, and the path is split at its last
        // slash into pathname and content.
        assertEquals("Teacher's intro.mp4", list.get(0).get("content"));
        assertEquals("/sdcard/mimac/math", list.get(0).get("pathname"));
        assertEquals("student1", list.get(0).get("userid"));
        assertEquals("L2", list.get(1).get("cid"));
        // filePath keeps the full path, space included.
        assertEquals("/sdcard/mimac/math/Lesson 2.mp4", list.get(1).get("filePath"));
    }
}
