/*
 * One notice of the home list, filled by gson field name. All three fields are text.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

/**
 * Item of the home notice reply (mainSiteNoticeApi): one notice of the site, newest first.
 */
public class ResBannerNoti {
    public String bNo;
    public String title;
    /**
     * yyyy-MM-dd, e.g. 2024-03-01.
     */
    public String regDate;
}
