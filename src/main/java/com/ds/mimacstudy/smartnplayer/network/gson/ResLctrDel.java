package com.ds.mimacstudy.smartnplayer.network.gson;

public class ResLctrDel extends Bean {

    /**
     * Success in the sample is errorCd "0000" with errorYn "N".
     */
    public String errorCd;
    public String errorMsg;
    public String errorYn;
    
    /*
    * errorCd : "0000"
    * errorMsg : "성공"
    * errorYn : "N"
    * */

}
