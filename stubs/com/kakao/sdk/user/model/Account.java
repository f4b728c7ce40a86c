/*
 * Stand-in for the Kakao login SDK's com.kakao.sdk.user.model.Account (not served by Maven Central):
 * the account data a Kakao user shares with the app. Any field may be null.
 */
package com.kakao.sdk.user.model;

/**
 * Holds only five fields, while the SDK's Account carries many more, such as consent flags.
 */
public final class Account {
    private final Profile profile;
    private final String email;
    private final Gender gender;
    private final String birthday;
    private final AgeRange ageRange;

    /** birthday: MMDD. */
    public Account(Profile profile, String email, Gender gender, String birthday, AgeRange ageRange) {
        this.profile = profile;
        this.email = email;
        this.gender = gender;
        this.birthday = birthday;
        this.ageRange = ageRange;
    }

    public Profile getProfile() {
        return profile;
    }

    public String getEmail() {
        return email;
    }

    public Gender getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public AgeRange getAgeRange() {
        return ageRange;
    }
}
