/*
 * Response with a code, a message and a list of entries that mix string and boxed numeric fields.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

import java.util.List;

public class ResHomeRelm extends Bean{

    public String code;
    public String msg;
    public List<Data> data;
    
    public static class Data{
        public String newYn;
        public String slogan;
        public String relm;
        /**
         * Boxed types stay null, not zero, when unset, so unboxing them needs a null check.
         */
        public Long regDate;
        public Integer sortOrd;
        public String title;
        public String notiType;
        public String relmName;
        public String tcd;
        public String tchrName;
        public Integer bNo;
        public Integer rn;
    }

}
