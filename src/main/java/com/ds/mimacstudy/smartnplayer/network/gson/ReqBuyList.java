/*
 * Holds the list of purchase entries sent in a request. Each entry carries only strings: ids, a
 * URL and a flag, named as in the sample comment.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

import java.util.ArrayList;
import java.util.List;

public class ReqBuyList {

    /**
     * Starts as an empty list, so callers can add entries without first checking for null.
     */
    public List<BuyListBean> buyList = new ArrayList<BuyListBean>();

    public static class BuyListBean {
        /**
         * pid : 20120164000
         * bno : 20160815400090100
         * buyUrl :
         * pushYn : Y
         * upPid : 20120133000
         */

        public String pid;
        public String bno;
        public String buyUrl;
        public String pushYn;
        public String upPid;
    }
}
