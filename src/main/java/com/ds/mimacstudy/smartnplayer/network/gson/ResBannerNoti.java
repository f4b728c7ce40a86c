package com.ds.mimacstudy.smartnplayer.network.gson;

/**
 * Item of the home notice reply (mainSiteNoticeApi).
 * No code reads its fields yet, so it declares none.
 */
public class ResBannerNoti {
}
