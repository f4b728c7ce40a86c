/*
 * Login response as flat fields: member identity, login result, message and error code, flags, and
 * the device tied to the login.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

public class ResLogin {
    public String IpAddr;
    public String lastLoginTm;
    public String result;
    public String writeYn;  //아이콘 생성여부
    public String mobileNumber;
    /**
     * The only int field; every other value here, Y/N flags included, is a string.
     */
    public int loginFailedCnt;
    public String msg;
    public String AdminModeYn;
    public String mbrId;
    public String mbrName;
    public String mbrType;
    public String mbrCoType;
    public String seoulUserno;
    public String sslFlag;
    public String allow_mediacast;
    public String joinDate;
    public String errCode;
    public String selectMtool;
    public String need_pw_Change;
    public String testYn;
    public String birth;
    public String email;
    public String snsyn;
    public String snsmsg;
    public String snsresult;

    public String loginUniqueId;

    public String device_model;
    public String device_ownMbrId;   // 등록된 device_id에 로그인된 mbrId
    public String device_id;
}
