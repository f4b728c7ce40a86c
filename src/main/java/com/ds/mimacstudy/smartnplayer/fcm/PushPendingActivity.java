/*
 * An activity with no UI that turns the push_ext extra into a URL and starts WebviewActivity with
 * it as load_url. It finishes in onCreate whatever the extra held.
 */
package com.ds.mimacstudy.smartnplayer.fcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ds.mimacstudy.smartnplayer.WebviewActivity;

import common.AppConfig;
import logging.Logger;

/**
 * Opens what a push notification points at (its push_ext, handed on by the login and the main
 * screen): the page it names, in WebviewActivity, as a full URL or as a path on the app server.
 * It shows nothing itself and closes at once.
 */
public class PushPendingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pushExt = getIntent().getStringExtra("push_ext");
        Logger.v("ID-PUSH push_ext:" + pushExt);
        if (!TextUtils.isEmpty(pushExt)) {
            String url = pushExt.trim();
            // Surrounding spaces are trimmed first. A value without "://" is taken as a path and
            // prefixed with AppConfig's protocol.
            if (!url.contains("://")) {
                url = AppConfig.getInstance().getUrlProtocol() + url;
            }
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("load_url", url);
            startActivity(intent);
        }
        // Also reached when push_ext is missing or empty, in which case nothing opens.
        finish();
    }
}
