package com.ds.mimacstudy.smartnplayer.network.gson;

public class ResNaverProfile {
    public String message;
    public String resultcode;
    public ResponseBean response;

    public static class ResponseBean {
        /**
         * Age arrives as a range, e.g. "40-49". Birthday has no year, e.g. "10-01".
         */
        public String age;
        public String name;
        public String gender;
        public String nickname;
        public String birthday;
        public String profile_image;
        public String enc_id;
        /**
         * The id is text, not a number.
         */
        public String id;
        public String email;
    }
}

/*

  "message": "success",
  "response": {
    "email": "openapi@naver.com",
    "nickname": "OpenAPI",
    "profile_image": "https://ssl.pstatic.net/static/pwe/address/nodata_33x33.gif",
    "age": "40-49",
    "gender": "F",
    "id": "32742776",
    "name": "오픈 API",
    "birthday": "10-01"
  }

 */
