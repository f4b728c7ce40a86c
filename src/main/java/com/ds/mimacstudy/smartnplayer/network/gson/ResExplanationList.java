/*
 * Exam list reply on top of Bean. Each Explanation gives a pid, a title and an exam date, all as
 * text.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

import java.util.List;

/**
 * Reply of explanationListApi: the exams that have explanation lectures, newest first. An exam's
 * pid opens its lectures (explanationDetailApi).
 */
public class ResExplanationList extends Bean {

    /**
     * Null when the reply has no explanationList.
     */
    public List<Explanation> explanationList;

    public static class Explanation {
        public String pid;
        public String title;
        public String examDate;
    }
}
