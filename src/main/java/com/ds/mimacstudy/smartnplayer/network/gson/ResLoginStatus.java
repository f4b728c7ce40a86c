package com.ds.mimacstudy.smartnplayer.network.gson;

/**
 * Reply of the double-login check.
 */
public class ResLoginStatus {

    /**
     * "change" when the member has logged in again elsewhere since this login.
     */
    public String result;
}
