/*
 * Recent-lecture list response: an ok flag and a list of entries. Each entry identifies a lecture
 * by authNo, pid, crclmNo and ordNo and adds play data and quality.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

import java.util.List;

//최근수강 목록(서버통신 후)
public class ResRecentLec {

    /**
     * Boxed Boolean, so a missing ok stays null, and unboxing it in a condition throws
     * NullPointerException.
     */
    public Boolean ok;
    public List<LctrList> lctrList;

    public static class LctrList {
        /**
         * ordNo : 318
         * pLctrTime : 60
         * mid : 31856
         * nLctrTime : 47
         * crclmNo : 20160031000
         * authNo : 20160031618
         * regdate : 2016-08-11 12:34:24
         * relm : FZR1
         * pid : 20160031000
         * mode : MOB2
         * data : Android/Normal/3_2_01/20160031618*19137*
         * quality : 3_2_01
         */

        public String ordNo;
        public String pLctrTime;
        public String mid;
        public String tname;
        public String appProdName;
        /**
         * Declared int while pLctrTime stays a string, for example 47 versus 60 in the sample.
         */
        public int nLctrTime;
        public String crclmNo;
        public String authNo;
        public String regdate;
        public String relm;
        public String pid;
        public String relmName;
        public String mode;
        /**
         * In the sample, data repeats the quality (3_2_01) and authNo (20160031618) values as
         * segments.
         */
        public String data;
        public String quality;
        public String appMvptName;
        public String tcd;
    }
}
