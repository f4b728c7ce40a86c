/*
 * Reads the free and total bytes of a storage path through StatFs and formats them for display
 * with the app-wide context. It also decides SD-card mode from the app setting together with the
 * external SD paths that CDNSystemManager reports; any path StatFs can't read counts as zero bytes
 * rather than an error.
 */
package common;

import android.os.StatFs;
import android.text.format.Formatter;

import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.cdn.manager.CDNSystemManager;

import java.util.ArrayList;

/**
 * Free and total space of the download storage, and whether an SD card is used.
 */
public class StorageUtils {

    /** Bytes free at the path; 0 if the path can't be read. */
    public static long getAvailableBytes(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The size of the whole file system that holds the path; 0 when StatFs can't read it, so
     * callers see an empty disk instead of an exception.
     */
    public static long getTotalBytes(String path) {
        try {
            return new StatFs(path).getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Formats the byte count as readable text, so an unreadable path shows as a zero size.
     */
    public static String getAvailableBytesFormat(String path) {
        return Formatter.formatFileSize(MiMacStudyApp.context, getAvailableBytes(path));
    }

    public static String getTotalBytesFormat(String path) {
        return Formatter.formatFileSize(MiMacStudyApp.context, getTotalBytes(path));
    }

    /**
     * A card counts as present when the manager reports at least one external SD path; a null list
     * counts as no card, the same as an empty one.
     */
    public static boolean isSDCardExist(CDNSystemManager systemMgr) {
        ArrayList<String> paths = systemMgr.getExternalSDPath();
        return paths != null && !paths.isEmpty();
    }

    /** True while downloads go to the SD card and the card is there. */
    public static boolean isSDCardMode(CDNSystemManager systemMgr) {
        return AppConfig.getInstance().isUseExtSDCard() && isSDCardExist(systemMgr);
    }
}
