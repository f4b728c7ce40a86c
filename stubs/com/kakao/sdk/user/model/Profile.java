/*
 * Stand-in for the Kakao login SDK's com.kakao.sdk.user.model.Profile (not served by Maven Central).
 */
package com.kakao.sdk.user.model;

/**
 * Only a nickname and an image url; the SDK's Profile also has a thumbnail url.
 */
public final class Profile {
    private final String nickname;
    private final String profileImageUrl;

    public Profile(String nickname, String profileImageUrl) {
        this.nickname = nickname;
        this.profileImageUrl = profileImageUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }
}
