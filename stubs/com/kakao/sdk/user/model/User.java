/*
 * Stand-in for the Kakao login SDK's com.kakao.sdk.user.model.User (not served by Maven Central):
 * the user that com.kakao.sdk.user.UserApiClient.me hands back.
 */
package com.kakao.sdk.user.model;

/**
 * Only an id and an account; the SDK's User holds more, such as its connection time.
 */
public final class User {
    private final Long id;
    private final Account kakaoAccount;

    /** id: the Kakao member number; kakaoAccount: null when the user shared no account data. */
    public User(Long id, Account kakaoAccount) {
        this.id = id;
        this.kakaoAccount = kakaoAccount;
    }

    public Long getId() {
        return id;
    }

    public Account getKakaoAccount() {
        return kakaoAccount;
    }
}
