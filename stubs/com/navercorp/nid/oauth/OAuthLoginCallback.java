/*
 * Stand-in for the Naver login SDK's com.navercorp.nid.oauth.OAuthLoginCallback (not served by Maven
 * Central): the result of com.navercorp.nid.NaverIdLoginSDK's login.
 */
package com.navercorp.nid.oauth;

public interface OAuthLoginCallback {
    void onSuccess();

    void onFailure(int httpStatus, String message);

    void onError(int errorCode, String message);
}
