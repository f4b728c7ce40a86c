/*
 * Stand-in for the Naver login SDK's com.navercorp.nid.profile.data.NidProfile (not served by Maven
 * Central): a Naver member's profile. Any field but the id may be null.
 */
package com.navercorp.nid.profile.data;

/**
 * Holds eight fields; the SDK's profile also has others, such as the mobile number and birth year.
 */
public final class NidProfile {
    private final String id;
    private final String nickname;
    private final String name;
    private final String email;
    private final String gender;
    private final String age;
    private final String birthday;
    private final String profileImage;

    /** gender: F, M or U; age: a range such as 20-29; birthday: MM-DD. */
    public NidProfile(String id, String nickname, String name, String email, String gender, String age,
            String birthday, String profileImage) {
        this.id = id;
        this.nickname = nickname;
        this.name = name;
        this.email = email;
        this.gender = gender;
        this.age = age;
        this.birthday = birthday;
        this.profileImage = profileImage;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getProfileImage() {
        return profileImage;
    }
}
