/*
 * Response carrying a total count, a message and a list of push entries. As the samples show,
 * counts, ids and flags all arrive as strings.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

import java.util.List;

public class ResPush extends Bean{

    /**
     * totalCnt : 1
     * msg : sccss
     */

    public String totalCnt;
    public String msg;
    /**
     * pushId : 555
     * title : STUDY-MIND
     * url :
     * readYn : N
     * iconType : 2
     * authNo :
     * reqDate : 2016.08.10 17:11:47
     */

    public List<PushListBean> pushList;

    public static class PushListBean {
        public String msg;
        /**
         * A string, for example 555 in the sample, so numeric ordering of entries needs a parse.
         */
        public String pushId;
        public String title;
        public String url;
        public String readYn;
        public String iconType;
        public String authNo;
        public String reqDate;
    }
}
