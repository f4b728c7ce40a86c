package com.ds.mimacstudy.smartnplayer.network.gson;

/**
 * Reply of the LMS (study record) call.
 */
public class ResLms {

    /**
     * "1" when the server stored the record; the sender then deletes its local copy.
     */
    public String code;
}
