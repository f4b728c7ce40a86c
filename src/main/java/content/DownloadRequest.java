/*
 * A mutable record of one lecture download whose public fields are filled in stages: who asked,
 * the lecture details from the server, then the file path, sizes and state as the download runs.
 * ContentDb copies most of the lecture fields into a file_info row and stores the index list there
 * as JSON.
 */
package content;

import com.ds.mimacstudy.smartnplayer.zone.IndexItem;

import java.util.ArrayList;

import download.DownloadInfo;

/**
 * One lecture download: what download.DownloadHelper learnt of the lecture from the server, the
 * DRM file it goes to (info), and the state that DownloadService4 reports (downloadStatus 3 =
 * ended; downloadResult 1 = failed, 2 = cancelled, 3 = stored, 4 = receiving).
 */
public class DownloadRequest {
    /**
     * One subtitle: the address it is fetched from and the path where it is stored on the device.
     */
    public static class Subtitle {
        public String subtitlesURL;
        public String subtitlesPath;
    }

    /**
     * The id of this download's download_req_info row, as handed out by
     * ContentDb.addDownloadRequest.
     */
    public int downloadID;
    public int downloadStatus;
    public int downloadResult;
    public String downloadMsg;

    public DownloadInfo info;
    public String filePath;
    public long fileSize;
    public long totalSize;
    public int fileID;
    public int lmsID;
    public String downloadedDate;

    public String siteID;
    public String userID;
    public String courseID;
    public String courseName;
    public String fileName;
    public String lectureID;
    public String lectureName;
    public int lectureSeq;
    public String teacherName;
    public String tcd;
    public String relm;
    public String relmName;
    public String extInfo;
    public String drmURL;
    public String drmTime;
    public String lmsURL;
    public String lmsTime;
    public String durationTime;
    public String recentStudyDate;
    public String videoQualityName;
    public int isCert;
    public long certEndTime;
    public String bookmarkList;
    /**
     * Starts as an empty list, so ContentDb's JSON conversion always has a list to write.
     */
    public ArrayList<IndexItem> arrayListIndex = new ArrayList<>();

    /** Where DownloadService4 reports the finished download (URL_DOWN_URL), if anywhere. */
    public String downURL;
    public String courseImageURL;
    public String courseImagePath;
    public ArrayList<Subtitle> arrayListSubtitles = new ArrayList<>();
}
