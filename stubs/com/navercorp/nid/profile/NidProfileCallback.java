/*
 * Stand-in for the Naver login SDK's com.navercorp.nid.profile.NidProfileCallback (not served by
 * Maven Central): the result of com.navercorp.nid.oauth.NidOAuthLogin's profile API.
 */
package com.navercorp.nid.profile;

public interface NidProfileCallback<T> {
    void onSuccess(T result);

    void onFailure(int httpStatus, String message);

    void onError(int errorCode, String message);
}
