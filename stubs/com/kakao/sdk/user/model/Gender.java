/*
 * Stand-in for the Kakao login SDK's com.kakao.sdk.user.model.Gender (not served by Maven Central).
 */
package com.kakao.sdk.user.model;

public enum Gender {
    MALE, FEMALE
}
