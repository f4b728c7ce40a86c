/*
 * Stand-in for the Naver login SDK's com.navercorp.nid.NaverIdLoginSDK (com.navercorp.nid:oauth),
 * which Maven Central does not serve. It signs nobody in by itself: a login hands back the Naver
 * profile that a test gives (setAccount) or that the start's setting names (system property
 * naver.user.id), else it fails with the last error NOT_AVAILABLE through the callback's error
 * path. Callbacks come later on the main thread, as the SDK's do.
 */
package com.navercorp.nid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.navercorp.nid.oauth.NidOAuthErrorCode;
import com.navercorp.nid.oauth.OAuthLoginCallback;
import com.navercorp.nid.profile.data.NidProfile;

import java.util.UUID;

public final class NaverIdLoginSDK {
    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();

    private static NidProfile account;

    private String accessToken;
    private NidOAuthErrorCode lastErrorCode = NidOAuthErrorCode.NONE;
    private String lastErrorDescription = "";

    private NaverIdLoginSDK() {
    }

    /** Sets the Naver profile that a login hands back; null: the naver.user.id setting, else none. Signs out. */
    public static void setAccount(NidProfile profile) {
        account = profile;
        INSTANCE.accessToken = null;
    }

    /** The profile a login hands back, or null when sign-in is not available. */
    public static NidProfile getAccount() {
        if (account != null) {
            return account;
        }
        String id = System.getProperty("naver.user.id");
        if (id == null || id.trim().isEmpty()) {
            return null;
        }
        return new NidProfile(id.trim(), null, null, null, null, null, null, null);
    }

    /**
     * The client id, secret and name are ignored, unlike the SDK, which keeps them for its logins.
     */
    public void initialize(Context context, String clientId, String clientSecret, String clientName) {
        lastErrorCode = NidOAuthErrorCode.NONE;
        lastErrorDescription = "";
    }

    /**
     * No Naver app or sign-in page opens, unlike the SDK; the profile that is set decides success.
     */
    public void authenticate(Context context, OAuthLoginCallback callback) {
        final boolean available = getAccount() != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (available) {
                // A random token, not one that Naver issued.
                accessToken = UUID.randomUUID().toString();
                lastErrorCode = NidOAuthErrorCode.NONE;
                lastErrorDescription = "";
                callback.onSuccess();
            } else {
                accessToken = null;
                lastErrorCode = NidOAuthErrorCode.NOT_AVAILABLE;
                lastErrorDescription = "Naver sign-in is not available here";
                callback.onError(-1, lastErrorDescription);
            }
        });
    }

    /** The token of the last successful login, or null. */
    public String getAccessToken() {
        return accessToken;
    }

    public NidOAuthErrorCode getLastErrorCode() {
        return lastErrorCode;
    }

    public String getLastErrorDescription() {
        return lastErrorDescription;
    }
}
