/*
 * A plain data holder with public fields and no logic; callers fill every field directly.
 */
package com.ds.mimacstudy.smartnplayer.zone;

/**
 * One course row of CourseAdapter: its thumbnail (a drawable id, or else an image file path),
 * teacher and course names, whether it is a certificate course, its study state (1 studying,
 * else waiting) and its end date and days left, as text, with the days left also as a number.
 */
public class CourseData {
    public int courseImageResID;
    public String courseImagePath;
    public String teacherName;
    public String courseName;
    public boolean isCert;
    public int onStudy;
    public String endTime;
    public String remainTime;
    /**
     * The numeric form of remainTime; nothing here keeps the two in step, so whoever fills a row
     * sets both.
     */
    public int intRemainTime;
}
