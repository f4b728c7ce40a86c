/*
 * Stand-in for the Kakao login SDK's com.kakao.sdk.auth.model.OAuthToken (not served by Maven
 * Central): the token that com.kakao.sdk.user.UserApiClient hands to a login's callback.
 */
package com.kakao.sdk.auth.model;

/**
 * Holds only the access token, while the SDK's token also carries a refresh token and expiry
 * times.
 */
public final class OAuthToken {
    private final String accessToken;

    public OAuthToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
