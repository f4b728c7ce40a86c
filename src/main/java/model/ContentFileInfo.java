/*
 * A plain mutable record of one downloaded lecture's stored fields, filled and read by other
 * classes. It has no logic of its own.
 */
package model;

import com.ds.mimacstudy.smartnplayer.zone.IndexItem;

import java.util.ArrayList;

/**
 * A downloaded lecture, as db.ContentDb keeps it.
 */
public class ContentFileInfo {
    public int fileID;
    public String filePath;
    public String siteID;
    public String userID;
    public String courseID;
    public String courseName;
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
    public String playCurTime;
    public int progressRate;
    public String durationTime;
    public String recentStudyDate;
    public String downloadedDate;
    public String videoQualityName;
    public int isCert;
    public long certEndTime;
    public String arrayListBookmark;
    /**
     * Starts as an empty list, so index items can be added without a null check.
     */
    public ArrayList<IndexItem> arrayListIndex = new ArrayList<>();
    /** Check state of the download box's list (1 or 0); not stored. */
    public int isChecked;
}
