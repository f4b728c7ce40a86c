/*
 * Stand-in for the Kakao login SDK's com.kakao.sdk.user.UserApiClient (com.kakao.sdk:v2-user), which
 * Maven Central does not serve. It signs nobody in by itself: a login hands back the Kakao account
 * that a test gives (setAccount) or that the start's setting names (system property kakao.user.id,
 * a Kakao member number), else it reports through the callback's error that Kakao sign-in is not
 * available here. Callbacks come later on the main thread, as the SDK's do.
 */
package com.kakao.sdk.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.user.model.User;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class UserApiClient {
    private static final String KAKAO_TALK_PACKAGE = "com.kakao.talk";
    private static final UserApiClient INSTANCE = new UserApiClient();

    private static User account;
    /** The token of the last successful login; me() answers only after one. */
    private OAuthToken token;

    public static UserApiClient getInstance() {
        return INSTANCE;
    }

    /** Sets the Kakao account that a login hands back; null: the kakao.user.id setting, else none. Signs out. */
    public static void setAccount(User user) {
        account = user;
        INSTANCE.token = null;
    }

    public boolean isKakaoTalkLoginAvailable(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(KAKAO_TALK_PACKAGE) != null;
    }

    /**
     * The context is ignored and no KakaoTalk app opens, unlike the SDK, which signs in through
     * KakaoTalk.
     */
    public void loginWithKakaoTalk(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback);
    }

    /**
     * No Kakao web sign-in page opens, unlike the SDK; the account that is set comes back instead.
     */
    public void loginWithKakaoAccount(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback);
    }

    /** Hands back the signed-in user, or an error when no login has succeeded. */
    public void me(Function2<? super User, ? super Throwable, Unit> callback) {
        // Answers from the account that is set, with no Kakao API request, unlike the SDK.
        final User user = account();
        post(() -> {
            if (token != null && user != null) {
                callback.invoke(user, null);
            } else {
                callback.invoke(null, new IllegalStateException("not signed in to Kakao"));
            }
        });
    }

    private void login(Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        final User user = account();
        post(() -> {
            if (user == null) {
                token = null;
                callback.invoke(null, new UnsupportedOperationException("Kakao sign-in is not available here"));
            } else {
                token = new OAuthToken(UUID.randomUUID().toString());
                callback.invoke(token, null);
            }
        });
    }

    private static User account() {
        if (account != null) {
            return account;
        }
        String id = System.getProperty("kakao.user.id");
        if (id == null || id.trim().isEmpty()) {
            return null;
        }
        return new User(Long.valueOf(id.trim()), null);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
