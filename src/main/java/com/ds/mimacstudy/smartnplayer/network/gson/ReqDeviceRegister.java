package com.ds.mimacstudy.smartnplayer.network.gson;

public class ReqDeviceRegister {

    /**
     * Static, so these are not instance fields. They are the texts meant for mode: register,
     * release, or release then register.
     */
    public static final String DEVICE_REGISTER = "Device Register";   //기기 등록
    public static final String DEVICE_RELEASE = "Device Release";    //기기 해제
    public static final String DEVICE_BOTH = "Device RelAndReg";    //기기 해제하고등록

    /**
     * Holds one of DEVICE_REGISTER, DEVICE_RELEASE or DEVICE_BOTH.
     */
    public String mode;

    public String device_type;
    public String device_id;                // 사용자 기기 ID
    public String app_version;              // 앱버젼
    public String user_id;                  // 사용자 아이디
    public String device_model;             // 디바이스 모델 정보
    public String os_version;               // 안드로이드 OS 버젼 정보
    public String app_type;                 // 앱타입 구분
    public String invalid_telephony_id;
}
