package com.ds.mimacstudy.smartnplayer.network.gson;

import java.util.List;

public class ResMyHistory extends Bean {


    public String startWeekDisplay;  // 주 배열의 시작 요일과 날짜
    public String endWeekDisplay;   // 배열의 종료 요일과 날짜

    public List<LctrList> lctrList;

    /**
     * One type serves both header and child rows, told apart by viewType. Header rows carry only
     * weekDisplayDate.
     */
    public static class LctrList {

        /**
         * No no-arg constructor, so fields other than these two stay at their defaults unless set.
         */
        public LctrList(int viewType, String weekDisplayDate) {
            this.viewType = viewType;
            this.weekDisplayDate = weekDisplayDate;
        }

        public int viewType;  // Header or Child
        public String weekDisplayDate;    // 날짜

        /**
         * pid : 20130371000
         * regdate : 2016-08-09 13:22:12
         * contents : 비유어(묘사)
         * mode : MEM2
         * gubun : N
         * authNo : 20130007302
         * quality : 3_1_01
         * data : URL이 들어있음
         */
        public String idx; // 강좌 하나 단위 id
        public String pid;
        public String regdate;
        public String regdate2;
        public String contents;
        public String mode;
        public String gubun;  // N normal, H hd
        public String authNo;
        /**
         * Quality code as in the sample, e.g. 3_1_01.
         */
        public String quality;
        public String data;
        public String time;

        /**
         * Client-side display state, not read from the reply.
         */
        public boolean isToday; //오늘 날짜인지 여부
        public boolean dateVisible;

        public String ordNo;
        public String prodName;
        public String mid;
        public String mvptName;
        public String relm;
        public String relmName;
        public String recentStudyDate;
        public String date;
        public String totCnt;
        public String tname;

        /**
         * Client-side choice of row background.
         */
        public int bgType; // Background Drawable type

        /*
          1 Group :
            1.1 String : date
          2 Child :
            2.1 String : authNo
            2.2 String : quaity
            2.3 String : data
            2.4 String : date
         */

    }
}
