package com.ds.mimacstudy.smartnplayer.data.api;

import com.ds.mimacstudy.smartnplayer.data.model.java.ResLms;
import com.ds.mimacstudy.smartnplayer.network.gson.ResDrm;
import com.ds.mimacstudy.smartnplayer.network.gson.ResInfoUrlDL;
import com.ds.mimacstudy.smartnplayer.network.playergson.ResInfoDataPlay;

import dq.b_2;

import fq.f_2;
import fq.o_2;
import fq.t_2;
import fq.y_2;

import lp.e0_2;

/**
 * Player API calls for streaming, download info, DRM checks and LMS progress reports.
 */

public interface GomiPlayerNetworkInterface {

    @f_2
    b_2<ResInfoDataPlay> streaming(@y_2 String url, @t_2("data") String data);

    @o_2
    b_2<ResInfoUrlDL> getDownloadInfo(@y_2 String url);

    @o_2
    b_2<e0_2> downloadComplete(@y_2 String url);


    @o_2
    b_2<ResDrm> checkDrm(@y_2 String url);

    @o_2
    b_2<ResLms> sendLms(@y_2 String url);

    /**
     * Overload of the url-only sendLms that carries each progress value as its own named
     * parameter. Only ext-info and BookmarkList set encoded = true, so those two must be passed
     * already in encoded form, unlike the other fields.
     */
    @f_2
    b_2<ResLms> sendLms(
            @y_2 String url,
            @t_2("site-id") String siteId,
            @t_2("user-id") String userId,
            @t_2(value = "ext-info", encoded = true) String extInfo,
            @t_2("duration-time") String durationTime,
            @t_2("play-cur-time") String playCurTime,
            @t_2("progress-time") String progressTime,
            @t_2("normal-time") String normalTime,
            @t_2("rate-time") String rateTime,
            @t_2(value = "BookmarkList", encoded = true) String bookmarkList,
            @t_2("device-info") String deviceInfo
    );



}
