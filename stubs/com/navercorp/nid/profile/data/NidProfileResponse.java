/*
 * Stand-in for the Naver login SDK's com.navercorp.nid.profile.data.NidProfileResponse (not served
 * by Maven Central).
 */
package com.navercorp.nid.profile.data;

/**
 * Only the profile; the SDK's response also has a resultCode and a message.
 */
public final class NidProfileResponse {
    private final NidProfile profile;

    public NidProfileResponse(NidProfile profile) {
        this.profile = profile;
    }

    public NidProfile getProfile() {
        return profile;
    }
}
