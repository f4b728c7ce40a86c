/*
 * Declares the HTTP endpoints the app calls, as a Retrofit service: each method names a path, a
 * verb, fixed headers, the query, form, multipart or JSON parameters, and the type the reply is
 * converted into. Retrofit turns the interface into a working object. Each method then returns a
 * Call that sends nothing until execute or enqueue runs it. Relative paths resolve against the
 * base URL given when Retrofit is built, while the paths that start with a slash resolve from the
 * host root. Most methods add a fixed User-Agent header, and the interface holds no state of its
 * own.
 */
package com.ds.mimacstudy.smartnplayer.data.api;

import com.ds.mimacstudy.smartnplayer.data.model.ResMemo;
import com.ds.mimacstudy.smartnplayer.network.gson.ReqDeviceRegister;
import com.ds.mimacstudy.smartnplayer.network.gson.ResBanner;
import com.ds.mimacstudy.smartnplayer.network.gson.ResBannerNoti;
import com.ds.mimacstudy.smartnplayer.network.gson.ResBannerTeacher;
import com.ds.mimacstudy.smartnplayer.network.gson.ResBannerTxt;
import com.ds.mimacstudy.smartnplayer.network.gson.ResBannerTxt_02;
import com.ds.mimacstudy.smartnplayer.network.gson.ResBanrLog;
import com.ds.mimacstudy.smartnplayer.network.gson.ResBookmarkAdd;
import com.ds.mimacstudy.smartnplayer.network.gson.ResBookmarkList;
import com.ds.mimacstudy.smartnplayer.network.gson.ResCrclmList;
import com.ds.mimacstudy.smartnplayer.network.gson.ResDday;
import com.ds.mimacstudy.smartnplayer.network.gson.ResDevice;
import com.ds.mimacstudy.smartnplayer.network.gson.ResExamInfo;
import com.ds.mimacstudy.smartnplayer.network.gson.ResExplanationDetail;
import com.ds.mimacstudy.smartnplayer.network.gson.ResExplanationList;
import com.ds.mimacstudy.smartnplayer.network.gson.ResFavorite;
import com.ds.mimacstudy.smartnplayer.network.gson.ResFavoriteTcher;
import com.ds.mimacstudy.smartnplayer.network.gson.ResFvLctr;
import com.ds.mimacstudy.smartnplayer.network.gson.ResInfoUrlDL;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLctrDel;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLctrList;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLogin;
import com.ds.mimacstudy.smartnplayer.network.gson.ResLoginStatus;
import com.ds.mimacstudy.smartnplayer.network.gson.ResMimacCast;
import com.ds.mimacstudy.smartnplayer.network.gson.ResMyHistory;
import com.ds.mimacstudy.smartnplayer.network.gson.ResMyPage;
import com.ds.mimacstudy.smartnplayer.network.gson.ResNormal;
import com.ds.mimacstudy.smartnplayer.network.gson.ResPush;
import com.ds.mimacstudy.smartnplayer.network.gson.ResPushCount;
import com.ds.mimacstudy.smartnplayer.network.gson.ResPushSetting;
import com.ds.mimacstudy.smartnplayer.network.gson.ResQnaCheck;
import com.ds.mimacstudy.smartnplayer.network.gson.ResQnaRegiProcess;
import com.ds.mimacstudy.smartnplayer.network.gson.ResTimeLine;
import com.ds.mimacstudy.smartnplayer.network.gson.mypage.ResDateByMonth;
import com.ds.mimacstudy.smartnplayer.network.gson.mypage.ResLctrByDay;
import com.ds.mimacstudy.smartnplayer.network.gson.mypage.ResMemoByDay;
import com.ds.mimacstudy.smartnplayer.network.gson.mypage.ResStudyTime;
import com.ds.mimacstudy.smartnplayer.network.gson.mypage.ResSubject;
import com.ds.mimacstudy.smartnplayer.network.gson.mypage.ResTeacher;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface GomiNetworkInterface {

    /**
     * Same path, query and reply as myCrclmList. Keep both in step if the query changes.
     */
    @GET("mobile/app/lctr/myCrclmListApi.ds")
    @Headers({"User-Agent: mimacstudy.smartlearningplus.android"})
    Call<ResCrclmList> _myCrclmList(@Query("offset") String offset, @Query("limit") String limit, @Query("authNo")String authNo, @Query("version") String ver);


    // 파일 다운로드 (스트리밍)
    @Streaming
    @GET("file/getFileDownload.ds")
    Call<ResponseBody> downloadFile(@Query("sysFileName")String sysFileName, @Query("uploadFileName")String uploadFileName, @Query("filePath")String filePath, @Query("disp")String disp);


    /**
     * Each form field is percent-encoded as UTF-8 by Retrofit, so a title or memo with spaces or
     * Korean text needs no encoding by the caller. The Java parameter timeTxt goes out under the
     * key time.
     */
    @FormUrlEncoded
    @POST("mobile/app/lctr/addBookmarkApi.ds")
    @Headers({"User-Agent: mimacstudy.smartlearningplus.android",
            "Content-Type: application/x-www-form-urlencoded; charset=UTF-8"})
    Call<ResBookmarkAdd> addBookmarkApi(@Field("authNo")String authNo, @Field("mid")String mid, @Field("time") String timeTxt, @Field("title") String title , @Field("memo") String memo);

    /**
     * Sends no User-Agent header, only the form Content-Type with an explicit UTF-8 charset. The
     * reply is parsed into ResNormal, the same type many of the write calls here return.
     */
    @FormUrlEncoded
    @POST ("mobile/app/payment/setShoppingCartApi.ds")
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    Call<ResNormal> addCart(@Field("buyList") String buyList, @Field("mode") String mode, @Field("mbrId") String mbrId,@Field("coType") String coType);

    /**
     * The Java parameter seqNo is posted under the key seqNos. An empty string still sends the key
     * with no value, while null drops the key, and the form then goes out with no fields.
     */
    @FormUrlEncoded
    @POST("mobile/app/lctr/delBookmarkApi.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResNormal> delBookmarkApi(@Field("seqNos") String seqNo);

    /**
     * Takes no parameters, so the request URL is just the path joined to the base URL.
     */
    @GET("mobile/app/mypage/examInfoApi.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResExamInfo> examInfoApi();

    /**
     * The yn flag is posted as given; nothing here checks its value.
     */
    @FormUrlEncoded
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @POST("mobile/app/lctr/fvMyLctrProcessApi.ds")
    Call<ResFvLctr> fvMyLctrProcessApi(@Field("authNo") String authNo, @Field("yn") String yn);


    /**
     * Sends only authNo as a query parameter.
     */
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @GET("mobile/app/lctr/getBookmarkListApi.ds")
    Call<ResBookmarkList> getBookmarkList(@Query("authNo") String authNo);

    /**
     * Adds mid to the query. getBookmarkList(a, null) builds the same URL as getBookmarkList(a),
     * because Retrofit skips null query values.
     */
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @GET("mobile/app/lctr/getBookmarkListApi.ds")
    Call<ResBookmarkList> getBookmarkList(@Query("authNo") String authNo, @Query("mid") String mid);

    /**
     * The leading slash makes the path absolute. With a base URL whose path is /app/, the request
     * goes to /admin_sh/... on the same host, not /app/admin_sh/.... The reply is decoded into a
     * List whatever the .txt suffix, so the body has to be an array.
     */
    @GET("/admin_sh/banner/M21/M2124.txt")
    Call<List<ResBannerTxt>> getHmockTest();

    /**
     * Same static-file pattern as getHomeTop and the other slash-rooted banner paths, decoded into
     * ResBannerTxt elements.
     */
    @GET("/admin_sh/banner/M21/M2123.txt")
    Call<List<ResBannerTxt>> getMyPageBanner();

    /**
     * Reads a static banner file from the host root. It is separate from getTextBanner, which
     * posts to a mobile/app API path instead.
     */
    @GET("/admin_sh/banner/M21/M2113.txt")
    Call<List<ResBannerTxt>> getTextBannerTxt();

    /**
     * Reads from the MM1 folder, while most of the other banner files sit in M21.
     */
    @GET("/admin_sh/banner/MM1/MM103.txt")
    Call<List<ResBannerTxt>> getHomeDSBanner();

    /**
     * The elements here are ResBannerTeacher, not ResBannerTxt, so this file has to hold objects
     * in that other shape.
     */
    @GET("/admin_sh/banner/M21/M2120.txt")
    Call<List<ResBannerTeacher>> getHomeM2120();

    /**
     * Returns the same element type as getHomeM2120 but reads a different file.
     */
    @GET("/admin_sh/banner/M21/M2122.txt")
    Call<List<ResBannerTeacher>> getHomeM2122();

    /**
     * Reads the same MM1 folder as getHomeDSBanner, with ResBannerTxt elements.
     */
    @GET("/admin_sh/banner/MM1/MM104.txt")
    Call<List<ResBannerTxt>> getHomeUnivBanner();

    /**
     * The only banner file decoded into ResBannerTxt_02 elements.
     */
    @GET("/admin_sh/banner/MM2/MM211.txt")
    Call<List<ResBannerTxt_02>> getHomeExamBanner();

    /**
     * Reads a static file from the host root and decodes it into a list of ResBannerTxt.
     */
    @GET("/admin_sh/banner/M21/M2110.txt")
    Call<List<ResBannerTxt>> getHomeTop();

    /**
     * Same pattern as getHomeTop, from another file in the same folder.
     */
    @GET("/admin_sh/banner/M21/M2119.txt")
    Call<List<ResBannerTxt>> getHomeEvent();


    /**
     * A GET with no parameters; the reply is parsed into ResPushCount.
     */
    @GET("mobile/app/push/pushReadCountApi.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResPushCount> pushReadCountApi();

    /**
     * Fetches the push list with no paging parameters, so any limit on its size comes from the
     * reply.
     */
    @GET("mobile/app/push/pushListApi.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResPush> pushListApi();

    /**
     * The Java parameter is named pdtId, but its value is posted under the key pushId.
     */
    @FormUrlEncoded
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @POST("mobile/app/push/updatePushReadApi.ds")
    Call<ResNormal> updatePushReadApi(@Field("pushId")String pdtId);

    /**
     * Same form shape as updatePushReadApi, with the same pushId key, but a different path.
     */
    @FormUrlEncoded
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @POST("mobile/app/push/deletePushReadApi.ds")
    Call<ResNormal> deletePushReadApi(@Field("pushId")String pdtId);

    /**
     * Reads the push settings that pushSettingApi, updatePushSettingApi and updatePushTimeApi
     * write.
     */
    @GET("mobile/app/push/pushSettingListApi.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResPushSetting> pushSettingListApi();

    /**
     * Posts a single status field, passed through as given.
     */
    @FormUrlEncoded
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @POST("mobile/app/push/pushSettingApi.ds")
    Call<ResNormal> pushSettingApi(@Field("status")String status);

    /**
     * The Java names ntcnType and rcvYn are posted as smsNtcnType and rcvYn.
     */
    @FormUrlEncoded
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @POST("mobile/app/push/updatePushSettingApi.ds")
    Call<ResNormal> updatePushSettingApi(@Field("smsNtcnType")String ntcnType, @Field("rcvYn")String rcvYn);

    /**
     * The trailing comma in the header array is legal Java and adds no second header. The time
     * string is posted under smsRcvTime.
     */
    @FormUrlEncoded
    @Headers({
        "User-Agent: mimacstudy.smartlearningplus.android",
    })
    @POST("mobile/app/push/updatePushTimeApi.ds")
    Call<ResNormal> updatePushTimeApi(@Field("smsRcvTime")String ntcnTime);


    /**
     * Paging values are Strings, so the caller formats the numbers. Offset "0" and limit "20" give
     * ?offset=0&limit=20.
     */
    @GET("mobile/app/lctr/myTimelineApi.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResTimeLine> myTimeline(@Query("offset")String offset, @Query("limit")String limit);

    /**
     * Sends only the two date bounds to the same path as the three-argument overload.
     */
    @GET("mobile/app/lctr/myTimeline2021Api.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResMyHistory> myHistory(@Query("str_date")String str_date, @Query("end_date")String end_date);

    /**
     * Adds gubun to the same query; a null gubun makes this call identical to the two-argument
     * form.
     */
    @GET("mobile/app/lctr/myTimeline2021Api.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResMyHistory> myHistory(@Query("str_date")String str_date, @Query("end_date")String end_date, @Query("gubun")String gubun);


    /**
     * Sets the same query as _myCrclmList and parses the same reply.
     */
    @GET("mobile/app/lctr/myCrclmListApi.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResCrclmList> myCrclmList(@Query("offset") String offset, @Query("limit") String limit, @Query("authNo")String authNo, @Query("version") String ver);

    /**
     * mbrId and periodIdx go out under the hyphenated keys user-id and ext-info; the hyphen is
     * kept as-is in the query.
     */
    @GET("mobile/zonePlayerCallback/DownloadEndDateProcess.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResInfoUrlDL> getEndDate(@Query("user-id")String mbrId, @Query("ext-info")String periodIdx);

    /**
     * Returns the raw ResponseBody with no conversion. The caller has to read or close it to
     * release the connection.
     */
    @GET("mobile/zonePlayerCallback/DownloadDeleteProcess.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResponseBody> deleteDownload(@Query("user-id")String mbrId, @Query("ext-info")String periodIdx);

    /**
     * Omits the version parameter that the four-argument overload sends to the same path.
     */
    @GET("mobile/app/lctr/myLctrListApi.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResLctrList> myLctrList(@Query("offset") String offset, @Query("limit") String limit, @Query("authNo")String authNo);

    /**
     * Same as the three-argument form plus version, like the query myCrclmList builds.
     */
    @GET("mobile/app/lctr/myLctrListApi.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResLctrList> myLctrList(@Query("offset") String offset, @Query("limit") String limit, @Query("authNo")String authNo, @Query("version") String ver);


    /**
     * A GET with no parameters, parsed into ResMimacCast.
     */
    @GET("mobile/app/lctr/mainMimacCastApi.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResMimacCast> mainMimacCastApi();

    /**
     * A GET with no parameters, parsed into ResMyPage.
     */
    @GET("mobile/app/mypage/indexApi.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResMyPage> mypage();

    /**
     * Declares only the form Content-Type, with no User-Agent. The hidden flag is posted as a
     * string under the key hidden.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded; charset=UTF-8")
    @POST("mobile/app/lctr/setLctrHideControlApi.ds")
    Call<ResNormal> setLctrHidden(@Field("authNo") String authNo, @Field("pid")String pid, @Field("hidden")String hidden);


    /**
     * Posts all fourteen values as form fields in the body, not the URL. Null arguments are
     * dropped, so a call that leaves the sns values null sends only the keys that have values.
     */
    @FormUrlEncoded
    @POST("mobile/app/mem/setLoginProcess.ds")
    Call<ResLogin> login(
            @Field("snsgubun")String snsgubun,
            @Field("snsname")String snsname,
            @Field("snsnickname")String snsnickname,
            @Field("snsgender")String snsgender,
            @Field("snsid")String snsid,
            @Field("snsprofile_image")String snsprofile_image,
            @Field("snsemail")String snsemail,
            @Field("snsbirthday")String snsbirthday,
            @Field("snsage")String snsage,
            @Field("mbrId")String mbrId,
            @Field("mbrPw")String mbrPw,
            @Field("device_id")String device_id,
            @Field("app_version")String app_version,
            @Field("os_version")String os_version
    );

    /**
     * Posts to the same path as the fourteen-field login; the two overloads differ only in which
     * keys the form body carries.
     */
    @FormUrlEncoded
    @POST("mobile/app/mem/setLoginProcess.ds")
    Call<ResLogin> login(
            @Field("seoulRedisKey")String seoulRedisKey,
            @Field("device_id")String device_id,
            @Field("app_version")String app_version,
            @Field("os_version")String os_version
    );



    /**
     * A POST with no parameters, so Retrofit sends an empty body; nothing from the caller goes
     * with the request.
     */
    @POST("mobile/app/mem/setLogoutProcess.ds")
    Call<ResLogin> logout();

    @Multipart
    @POST("common/aquaplayer/qnaRegiFileUpAppProcess.ds")
    Call<ResQnaRegiProcess> uploadQnaFile(
            @Part("bNo") RequestBody bNo,
            @Part("useApp") RequestBody useApp,
            @Part MultipartBody.Part filePart);


    /**
     * A POST with an empty body whose reply is raw; the returned ResponseBody must be closed by
     * whoever reads it.
     */
    @POST("myzone/mypage/delUnivSubjectAjax.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResponseBody> delUniv();

    @POST("mobile/zonePlayer/mediaPlayerDeviceProcess.ds")
    @Headers("Content-Type: application/json; charset=utf-8")
    Call<ResDevice> deviceRegister(
            @Body ReqDeviceRegister reqDeviceRegister
    );

    /**
     * The Java parameters year and kind are sent under the keys schyr and examKind; grade keeps
     * its own name.
     */
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @GET("mobile/app/lctr/explanationListApi.ds")
    Call<ResExplanationList> getExplanationList(
            @Query("schyr") String year
    ,       @Query("examKind") String kind
    ,       @Query("grade") String grade);

    /**
     * Fetches one entry by the pid query parameter.
     */
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @GET("mobile/app/lctr/explanationDetailApi.ds")
    Call<ResExplanationDetail> getExplanationDetail(
            @Query("pid") String pid);

    /**
     * title and body use encoded = true, so Retrofit sends them exactly as given, and the caller
     * must percent-encode them first. Pre-encoded a%20b arrives server-side as "a b", while a raw
     * "a&b" would split the form. The other fields are encoded by Retrofit. password goes out as
     * secret and categorry as category.
     */
    @FormUrlEncoded
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @POST("common/aquaplayer/qnaRegiProcess.ds")
    Call<ResQnaRegiProcess> qnaRegiProcess(
            @Field("mode") String mode, @Field("userId") String userId,
            @Field("relm") String relm,  @Field("tcd") String tcd,
            @Field("pid") String pid, @Field("chasu") String chasu,
            @Field("ordNo") String ordNo,@Field("category") String categorry,
            @Field("movTime") String movTime, @Field("refPrdId") String refPrdId,
            @Field("gyoPage") String gyoPage, @Field("qnum") String qnum,
            @Field("ser") String ser, @Field("subjGrade") String subjGrade,
            @Field("grade") String grade, @Field(value = "title", encoded = true) String title,
            @Field(value = "body", encoded = true) String body,
            @Field("mid") String mid, @Field("secret") String password,
            @Field("contType") String contType, @Field("useApp") String useApp);

    /**
     * The reply stays a raw ResponseBody, so the caller parses it and must close it.
     */
    @GET("common/aquaplayer/qnaListProcess.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResponseBody> qnaListProcess(
            @Query("pagenum") String pagenum,
            @Query("pid") String pid,@Query("mid") String mid);


    /**
     * Posts gubun, mbrId and loginUniqueId as form fields and parses the reply into
     * ResLoginStatus.
     */
    @FormUrlEncoded
    @POST("mobile/app/mem/doubleloginchkApi.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResLoginStatus> loginStatus(
            @Field("gubun") String gubun, @Field("mbrId") String mbrId,
            @Field("loginUniqueId") String loginUniqueId);

    //MEMO
    @FormUrlEncoded
    @POST("mobile/app/mypage/updateWordofday.ds")
    @Headers({"User-Agent: mimacstudy.smartlearningplus.android",
            "Content-Type: application/x-www-form-urlencoded; charset=UTF-8"})
    Call<ResMemo> updateMemo(
            @Field("idx") int idx,
            @Field("contents") String contents, @Field("datenum") String datenum
    );

    /**
     * The int idx is written as its decimal string, so 15 becomes idx=15. A primitive can't be
     * null, so the key is always sent.
     */
    @FormUrlEncoded
    @POST("mobile/app/mypage/deleteWordofday.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResMemo> deleteMemo(
            @Field("idx") int idx
    );

    /**
     * Sends no idx, unlike updateMemo and deleteMemo, which name an existing entry by idx.
     */
    @FormUrlEncoded
    @POST("mobile/app/mypage/setWordofday.ds")
    @Headers({"User-Agent: mimacstudy.smartlearningplus.android",
            "Content-Type: application/x-www-form-urlencoded; charset=UTF-8"})
    Call<ResMemo> insertMemo(
            @Field("datenum") String datenum,
            @Field("contents") String contents
    );

    /**
     * Lives under myzone/ rather than mobile/app/ and returns its own ResLctrDel type.
     */
    @FormUrlEncoded
    @POST("myzone/mypage/mylctr/deleteMyLctrListProcess.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResLctrDel> deleteMyLctrListProcess(
            @Field("authNo") String authNo
    );

    /**
     * A POST with no parameters, so the body is empty. The reply must be an array, since it
     * decodes into List<ResBanner>.
     */
    @POST("mobile/app/banner/mainLayerBannerApi.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<List<ResBanner>> getMainBanner(
    );

    /**
     * Same empty-POST, list-of-ResBanner shape as getMainBanner, on another path.
     */
    @POST("mobile/app/banner/mainFloatingBannerApi.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<List<ResBanner>> getFloatingBanner(
    );

    /**
     * Despite the name, posts to mainBannerApi; getTextBanner uses the similar mainBannerAosApi
     * path.
     */
    @POST("mobile/app/banner/mainBannerApi.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<List<ResBanner>> getTestBanner(
    );

    /**
     * Posts to a mobile/app API, unlike getTextBannerTxt, which reads a static file.
     */
    @POST("mobile/app/banner/mainBannerAosApi.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<List<ResBanner>> getTextBanner(
    );

    /**
     * A GET whose reply decodes into a list of ResBannerNoti.
     */
    @GET("mobile/app/banner/mainSiteNoticeApi.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<List<ResBannerNoti>> getHomeNotice();

    /**
     * Posts only seqNos and memo to modBookmarkApi. The three-argument overload called with a null
     * title sends the same form.
     */
    @FormUrlEncoded
    @Headers({"User-Agent: mimacstudy.smartlearningplus.android",
            "Content-Type: application/x-www-form-urlencoded; charset=UTF-8"})
    @POST("mobile/app/lctr/modBookmarkApi.ds")
    Call<ResNormal> modBookmarkMemoApi(
            @Field("seqNos") String seqNos,
            @Field("memo") String memo);

    /**
     * Uses the same path as the memo variant but posts title instead, so whichever field is absent
     * is left out of the request.
     */
    @FormUrlEncoded
    @Headers({"User-Agent: mimacstudy.smartlearningplus.android",
            "Content-Type: application/x-www-form-urlencoded; charset=UTF-8"})
    @POST("mobile/app/lctr/modBookmarkApi.ds")
    Call<ResNormal> modBookmarkTitleApi(
            @Field("seqNos") String seqNos,
            @Field("title") String title);


    /**
     * Sends both title and memo in one request. Passing null for either makes it match one of the
     * two-field calls above.
     */
    @FormUrlEncoded
    @Headers({"User-Agent: mimacstudy.smartlearningplus.android",
            "Content-Type: application/x-www-form-urlencoded; charset=UTF-8"})
    @POST("mobile/app/lctr/modBookmarkApi.ds")
    Call<ResNormal> modBookmarkMemoApi(
            @Field("seqNos") String seqNos,
            @Field("title") String title,
            @Field("memo") String memo);


    /**
     * Sends no mode parameter; the overload below adds it.
     */
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @GET("mobile/app/mypage/myFavoriteTcherListApi.ds")
    Call<ResFavoriteTcher> myFavoriteTcherListApi();

    /**
     * A null mode yields the same request as the no-argument overload.
     */
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @GET("mobile/app/mypage/myFavoriteTcherListApi.ds")
    Call<ResFavoriteTcher> myFavoriteTcherListApi(
            @Query("mode") String mode);

    /**
     * Posts tcd and mode and parses the reply into ResFavorite.
     */
    @FormUrlEncoded
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @POST("mobile/app/mypage/favoriteTcherApi.ds")
    Call<ResFavorite> favoriteTcherApi(
            @Field("tcd") String tcd,
            @Field("mode") String mode);

    /**
     * Sits under mobile/tcher/ and sends userId as a form field.
     */
    @FormUrlEncoded
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @POST("mobile/tcher/studyQnaSetting.ds")
    Call<ResQnaCheck> studyQnaSetting(
            @Field("tcd") String tcd,
            @Field("pid") String pid,
            @Field("userId") String userId);

    /**
     * formattedDate goes out under the key datenum, the same key insertMemo posts.
     */
    @GET("mobile/app/mypage/getWordofdayInofAjax.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResMemoByDay> getMemoByDay(
            @Query("datenum") String formattedDate);


    /**
     * formattedDate is sent under the key chk_date.
     */
    @GET("mobile/app/mypage/getLecAttendAjax.ds")
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    Call<ResLctrByDay> getLctrByDay(
            @Query("chk_date") String formattedDate);

    /**
     * A GET with no parameters, parsed into ResDday.
     */
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @GET("mobile/app/mypage/getDdayMemoInofAjax.ds")
    Call<ResDday> getDdayList();

    /**
     * Posts the same datenum and contents keys as insertMemo, to the D-day path, and parses into
     * the same ResMemo type.
     */
    @Headers({"User-Agent: mimacstudy.smartlearningplus.android",
            "Content-Type: application/x-www-form-urlencoded; charset=UTF-8"})
    @FormUrlEncoded
    @POST("mobile/app/mypage/setDdayMemo.ds")
    Call<ResMemo> insertDday(
            @Field("datenum") String formattedDate,
            @Field("contents") String contents);

    /**
     * Like updateMemo, sends idx, contents and datenum; the int idx is always present.
     */
    @Headers({"User-Agent: mimacstudy.smartlearningplus.android",
            "Content-Type: application/x-www-form-urlencoded; charset=UTF-8"})
    @FormUrlEncoded
    @POST("mobile/app/mypage/updateDdayMemo.ds")
    Call<ResMemo> updateDday(
            @Field("idx") int idx,
            @Field("contents") String contents,
            @Field("datenum") String formattedDate);

    /**
     * Deletes by the int idx alone, mirroring deleteMemo on a different path.
     */
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @FormUrlEncoded
    @POST("mobile/app/mypage/deleteDdayMemo.ds")
    Call<ResMemo> deleteDday(
            @Field("idx") int idx);


    //HISTORY
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @GET("mobile/app/mypage/getContentChkAjax.ds")
    Call<ResDateByMonth> getDateByMonth(@Query("str_date") String str_date, @Query("end_date") String end_date);

    /**
     * weekcnt is an int, so it is always sent. getSubject takes the same three parameters but
     * calls the Attend3 path.
     */
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @GET("mobile/app/mypage/getMonthSubjectAttend2Ajax.ds")
    Call<ResSubject> getSubjectByMonth(@Query("weekcnt")int weekcnt, @Query("str_date")String str_date, @Query("end_date")String end_date);

    /**
     * Same signature and reply type as getSubjectByMonth; only the path differs.
     */
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @GET("mobile/app/mypage/getMonthSubjectAttend3Ajax.ds")
    Call<ResSubject> getSubject(@Query("weekcnt")int weekcnt, @Query("str_date")String str_date, @Query("end_date")String end_date);


    /**
     * getTeacher sends the same two dates to a different path.
     */
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @GET("mobile/app/mypage/getTchrAttendAjax.ds")
    Call<ResTeacher> getTeacherByMonth(@Query("str_date")String str_date, @Query("end_date")String end_date);

    /**
     * Same query and ResTeacher reply as getTeacherByMonth, on the path with the 2021 suffix.
     */
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @GET("mobile/app/mypage/getTchrAttendAjax2021.ds")
    Call<ResTeacher> getTeacher(@Query("str_date")String str_date, @Query("end_date")String end_date);

    /**
     * Sends the str_date and end_date range and parses the reply into ResStudyTime.
     */
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @GET("mobile/app/mypage/getAttendTimeAjax.ds")
    Call<ResStudyTime> getTotalTime(@Query("str_date")String str_date, @Query("end_date")String end_date);

    /**
     * All five device values are posted as form fields; any null one is left out of the body.
     */
    @FormUrlEncoded
    @Headers("User-Agent: mimacstudy.smartlearningplus.android")
    @POST("mobile/app/watch/regMyWatchDeviceApi.ds")
    Call<ResNormal> regMyWatchDeviceApi(
            @Field("os") String os,
            @Field("pdKey") String pdKey,
            @Field("osVer") String osVer,
            @Field("watchModel") String watchModel,
            @Field("appVer") String appVer);

    /**
     * Sits under main/ rather than mobile/app/ and sends no User-Agent header; the banrId form
     * field is its only input.
     */
    @FormUrlEncoded
    @POST("main/setBanrLog.ds")
    Call<ResBanrLog> setBanrLog(
            @Field("banrId") String banrId);
}
