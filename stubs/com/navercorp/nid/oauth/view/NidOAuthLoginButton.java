/*
 * Stand-in for the Naver login SDK's com.navercorp.nid.oauth.view.NidOAuthLoginButton (not served by
 * Maven Central): a button that, once given a callback, starts com.navercorp.nid.NaverIdLoginSDK's
 * login when clicked.
 */
package com.navercorp.nid.oauth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.oauth.OAuthLoginCallback;

public class NidOAuthLoginButton extends ImageView {
    public NidOAuthLoginButton(Context context) {
        super(context);
    }

    public NidOAuthLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NidOAuthLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOAuthLogin(OAuthLoginCallback callback) {
        setOnClickListener(v -> NaverIdLoginSDK.INSTANCE.authenticate(getContext(), callback));
    }
}
