/*
 * Day memo reply on top of Bean. data stays null when the day has no memo, so readers must check
 * it before reading its fields.
 */
package com.ds.mimacstudy.smartnplayer.network.gson.mypage;

import com.ds.mimacstudy.smartnplayer.network.gson.Bean;

/**
 * Reply of getWordofdayInofAjax: the member's memo of one day, or no data when there is none.
 */
public class ResMemoByDay extends Bean {

    public Data data;

    public static class Data {
        public int idx;
        public String contents;
        /**
         * yyyyMMdd, e.g. 20240315.
         */
        public String datenum;
    }
}
