/*
 * Gson reply type shared by two calls. The drm map holds the policy values as strings keyed by
 * parameter name. The flat fields describe the file, where it comes from and where a finished
 * download is reported, and the lecture as the download box stores it.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

import com.ds.mimacstudy.smartnplayer.zone.IndexItem;

import java.util.List;
import java.util.Map;

/**
 * Reply of the download info and download end-date calls. For download info (read by
 * download.DownloadHelper): the DRM policy of the download, by the names of the policy parameters
 * of CDNSystemManager.InitDownloadContext (customer_id, user_id, offline_period, lms_url, ...),
 * the file, and the lecture as the download box keeps it.
 */
public class ResInfoUrlDL extends Bean {
    /**
     * Every value is a string, so numeric settings such as offline_period arrive as text.
     */
    public Map<String, String> drm;

    public String cid;              // content id of the DRM download
    public String downloadUrl;      // where the DRM library and the download service get the file
    public String fileName;         // the lecture's downUrl, as its curriculum row names it
    public String subtitleUrl;
    public String courseImageUrl;
    public String downUrl;          // where the finished download is reported

    public String courseId;         // pid_authNo
    public String courseName;
    public String lectureId;        // crclmNo
    public String lectureName;
    /**
     * The third lecture of a course has lectureSeq 2.
     */
    public int lectureSeq;          // from 0
    public String teacherName;
    public String tcd;
    public String relm;
    public String relmName;
    /**
     * The six parts are joined by colons in this order.
     */
    public String extInfo;          // authNo:pid:crclmNo:quality:mid:ordNo
    public String drmUrl;
    public String drmTime;
    public String lmsUrl;
    public String lmsTime;
    /**
     * Seconds as text; an hour-long lecture is "3600".
     */
    public String durationTime;     // seconds
    public String recentStudyDate;
    public String videoQualityName;
    public List<IndexItem> indexList;
}
