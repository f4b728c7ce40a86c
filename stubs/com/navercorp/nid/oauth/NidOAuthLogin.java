/*
 * Stand-in for the Naver login SDK's com.navercorp.nid.oauth.NidOAuthLogin (not served by Maven
 * Central): the profile API. It hands back the profile of com.navercorp.nid.NaverIdLoginSDK's
 * account once a login has succeeded, else it fails with HTTP 401.
 */
package com.navercorp.nid.oauth;

import android.os.Handler;
import android.os.Looper;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.profile.NidProfileCallback;
import com.navercorp.nid.profile.data.NidProfile;
import com.navercorp.nid.profile.data.NidProfileResponse;

public class NidOAuthLogin {
    public void callProfileApi(NidProfileCallback<NidProfileResponse> callback) {
        // No Naver API request is made, unlike the SDK; the profile that is set answers instead.
        final NidProfile profile = NaverIdLoginSDK.INSTANCE.getAccessToken() != null ? NaverIdLoginSDK.getAccount() : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (profile != null) {
                callback.onSuccess(new NidProfileResponse(profile));
            } else {
                callback.onFailure(401, "not signed in to Naver");
            }
        });
    }
}
