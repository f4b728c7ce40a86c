package com.ds.mimacstudy.smartnplayer;

import android.app.NotificationManager;
import android.content.Context;

import com.ds.mimacstudy.smartnplayer.network.gson.ResLogin;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import common.AppConfig;

import push.PushService;

/**
 * Handles the logout response. A network failure or an unsuccessful HTTP status leaves the stored
 * login untouched.
 */
final class SettingActivity$LogoutCallback implements Callback<ResLogin> {
    final SettingActivity activity;

    SettingActivity$LogoutCallback(SettingActivity v) {
        activity = v;
    }

    @Override
    public void onFailure(Call<ResLogin> call, Throwable t) {
    }

    @Override
    public void onResponse(Call<ResLogin> call, Response<ResLogin> response) {
        if(response == null)
            return;

        if(response.isSuccessful() == false)
            return;

        // Closes settings, clears the stored credentials, and resets the login type to "idpw"
        // before logging in again.
        activity.finish();
        AppConfig.getInstance().setLoginName("");
        AppConfig.getInstance().setLoginId("");
        AppConfig.getInstance().setLoginPw("");
        AppConfig.getInstance().setKakaoLoginId("");
        AppConfig.getInstance().setLoginType("idpw");

        // A failure while unregistering push or cancelling notifications is ignored, so the login
        // reset still completes.
        try {
            Context ctx = activity.getApplicationContext();
            PushService pushService = PushService.getInstance();
            pushService.unregisterPushService(ctx);

            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }catch(Exception ex) {

        }

        // Expects MainActivity.mContext to hold the running MainActivity, which starts the new
        // login.
        MainActivity parent = (MainActivity) MainActivity.mContext;
        parent.doLogin();
    }
}
