/*
 * Not a Bean subclass: success shows in code, not in an ok flag.
 */
package com.ds.mimacstudy.smartnplayer.network.gson;

/**
 * Reply of a study question post and of its file upload.
 */
public class ResQnaRegiProcess {

    /**
     * "success" when stored.
     */
    public String code;
    public String msg;
    /**
     * Null when the reply has no data object. In that case cnt cannot be read.
     */
    public Data data;

    public static class Data {
        /**
         * Number of the stored question, sent back as bNo with its attachment.
         */
        public int cnt;
    }
}
