/*
 * Generic result: success flag, message, and an error state typed from Bean.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

public class ResNormal {
    
    public boolean ok;
    public String msg;
    public Bean.ErrorStateBean errorState;

    public static class ErrorStateBean {
        public String msg;
        public String code;
    }
}
