/*
 * Exam list reply on top of Bean. Each ExamInfo pairs a name with its date and the days left.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

import java.util.List;

/**
 * Reply of examInfoApi: the exams still to come, nearest first, with the days left to each.
 */
public class ResExamInfo extends Bean {

    /**
     * Null when the reply has no examInfo array.
     */
    public List<ExamInfo> examInfo;

    public static class ExamInfo {
        public String examName;
        /**
         * yyyy-MM-dd, e.g. 2030-11-14.
         */
        public String examDate;
        /**
         * Days from today to the exam; 0 on the day itself.
         */
        public int dDay;
    }
}
