package com.ds.mimacstudy.smartnplayer.network.gson;

public class ResDevice {
    /**
     * Compared as text: "true" (registered), "err" (limit exceeded), "del" (released), "Fdel"
     * (release failed).
     */
    public String response;
    public String message;
    public String message_two;
}
/*
    response  :: true 기기등록 성공
              :: err  기기 등록 초과
              :: del  기기 해제 성공
              :: Fdel 기기 해제 실패
 */
