package com.ds.mimacstudy.smartnplayer.data.api;

import com.ds.mimacstudy.smartnplayer.network.gson.ResDrm;
import com.ds.mimacstudy.smartnplayer.network.gson.ResInfoUrlDL;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLms;
import com.ds.mimacstudy.smartnplayer.network.playergson.ResInfoDataPlay;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import okhttp3.ResponseBody;

/**
 * Player API calls for streaming, download info, DRM checks and LMS progress reports.
 */

public interface GomiPlayerNetworkInterface {

    @GET
    Call<ResInfoDataPlay> streaming(@Url String url, @Query("data") String data);

    @POST
    Call<ResInfoUrlDL> getDownloadInfo(@Url String url);

    @POST
    Call<ResponseBody> downloadComplete(@Url String url);


    @POST
    Call<ResDrm> checkDrm(@Url String url);

    @POST
    Call<ResLms> sendLms(@Url String url);

    /**
     * Overload of the url-only sendLms that carries each progress value as its own named
     * parameter. Only ext-info and BookmarkList set encoded = true, so those two must be passed
     * already in encoded form, unlike the other fields.
     */
    @GET
    Call<ResLms> sendLms(
            @Url String url,
            @Query("site-id") String siteId,
            @Query("user-id") String userId,
            @Query(value = "ext-info", encoded = true) String extInfo,
            @Query("duration-time") String durationTime,
            @Query("play-cur-time") String playCurTime,
            @Query("progress-time") String progressTime,
            @Query("normal-time") String normalTime,
            @Query("rate-time") String rateTime,
            @Query(value = "BookmarkList", encoded = true) String bookmarkList,
            @Query("device-info") String deviceInfo
    );



}
