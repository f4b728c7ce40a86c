/*
 * Holds the explanation lectures of one exam as the server sends them, plus a map the app builds
 * for filtering them by teacher.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

import java.util.List;
import java.util.Map;

/**
 * Reply of explanationDetailApi: the explanation lectures of one exam.
 */
public class ResExplanationDetail extends Bean {

    /**
     * One row per lecture, each naming its area, subject, teacher, title and expUrl.
     */
    public List<ExplanationDetail> explanationDetail;

    /**
     * Built by the app from explanationDetail: subject name to its teachers.
     */
    public Map<String, List<TeacherData>> relmTlistMap;

    public static class ExplanationDetail {
        public String relmName;
        public String subjName;
        public String tcd;
        public String tchrName;
        public String title;
        public String expUrl;
    }

    /**
     * One teacher entry of the filter, identified by tcd.
     */
    public static class TeacherData {
        public String tcd;
        public String tchrName;
        /**
         * Checked teachers filter the list; all start checked.
         */
        public boolean isChecked = true;

        public TeacherData(String tcd, String tchrName) {
            this.tcd = tcd;
            this.tchrName = tchrName;
        }

        /**
         * Sets the checked state directly, for example to keep a teacher unchecked.
         */
        public TeacherData(String tcd, String tchrName, boolean isChecked) {
            this(tcd, tchrName);
            this.isChecked = isChecked;
        }
    }
}
