/*
 * Stand-in for the Naver login SDK's com.navercorp.nid.oauth.NidOAuthErrorCode (not served by Maven
 * Central): the last error of com.navercorp.nid.NaverIdLoginSDK. NOT_AVAILABLE is this stand-in's:
 * no Naver account is given here.
 */
package com.navercorp.nid.oauth;

/**
 * The SDK's enum holds many more codes than these three.
 */
public enum NidOAuthErrorCode {
    NONE("none"),
    CLIENT_USER_CANCEL("user_cancel"),
    NOT_AVAILABLE("not_available");

    private final String code;

    NidOAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
