/*
 * Deletes single files by path through one shared instance. Null or empty paths and paths that are
 * not regular files are skipped, and a failed delete is logged, not thrown.
 */
package storage;

import android.content.Context;

import java.io.File;

import logging.Logger;

/**
 * Removes the files of downloaded lectures (the video and its subtitle) from storage.
 */
public class FileManager {

    private static FileManager instance;

    private FileManager() {
    }

    /**
     * Synchronized so that two first calls at once still create a single instance; the context is
     * not kept.
     */
    public static synchronized FileManager getInstance(Context context) {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /** Deletes the file at path; a path that is empty or names no file is left alone. */
    public void deleteFile(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        // isFile() is false for directories and missing paths, so those are skipped silently and
        // delete() runs only for a regular file.
        if (file.isFile() && !file.delete()) {
            Logger.e("FileManager deleteFile failed: " + path);
        }
    }
}
