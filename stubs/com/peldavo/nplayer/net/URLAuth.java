package com.peldavo.nplayer.net;

/**
 * Stand-in for the player SDK's URL authorisation client, which asks the SDK vendor's licence
 * server for leave to play a protected url and keeps that session alive. Neither the SDK's native
 * library nor that server can be had here. This stand-in knows no protected url form, and, like
 * any licence server stand-in, it always refuses: init and keepalive answer
 * ERROR_LICENSE_NOT_FOUND, and no url is handed out.
 */
public class URLAuth {

    /** No licence was found for the url. */
    public static final int ERROR_LICENSE_NOT_FOUND = -10002;

    /** The SDK recognises protected urls; without it no url is one. */
    public static boolean isAuthURL(String url) {
        return false;
    }

    /** Asks for leave to play url: refused. */
    public int init(String url) {
        return ERROR_LICENSE_NOT_FOUND;
    }

    /** The authorised url; none was ever handed out. */
    public String getUrl() {
        return null;
    }

    /** Keeps the session alive: there is none, so it is refused. */
    public int keepalive() {
        return ERROR_LICENSE_NOT_FOUND;
    }

    public void close() {
    }
}
