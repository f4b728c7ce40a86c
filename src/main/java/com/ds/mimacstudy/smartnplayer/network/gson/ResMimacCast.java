/*
 * Response with latest and popular lists sharing one entry type.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

import java.util.List;

public class ResMimacCast extends Bean{

    public List<LatestBean> latest;
    /**
     * Reuses LatestBean, so both lists expose identical fields.
     */
    public List<LatestBean> popular;

    public static class LatestBean {

        public String relmName;
        public String sseq;
        public String title;
        public String imgName;
        public String sub_title;
        public String imgPath;
        public String tname;
    }
    
}
