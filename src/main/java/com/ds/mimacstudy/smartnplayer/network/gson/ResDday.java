/*
 * Response holding a code, a message and a list of date entries. Entries can also be built locally
 * through the constructor.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

import java.util.List;

public class ResDday extends Bean{
    public String code;
    public String msg;

    public List<Data> data;

    public static class Data{
        public Integer idx;
        public String contents;
        public String dDayDate;
        public String dDay;
        public String mbrId;
        public String regdate;
        public String datenum;

        /**
         * Sets only these four fields, so mbrId, regdate and datenum stay null on locally built
         * entries.
         */
        public Data(Integer idx, String contents, String dDayDate, String dDay){
            this.idx = idx;
            this.contents = contents;
            this.dDayDate = dDayDate;
            this.dDay = dDay;
        }
    }
}
