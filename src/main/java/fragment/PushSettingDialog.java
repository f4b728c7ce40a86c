/*
 * onCreateDialog builds a three-button alert. Allow runs allow(), never clears the flag, and later
 * has no listener, so it only dismisses and the question can return. allow() clears the flag
 * first, sends pushSettingApi("Y") without waiting for the reply, and then checks the system's own
 * switch. The server reply is reported only by a toast on failure; success shows nothing.
 */
package fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;

import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.network.gson.ResNormal;

import common.AppConfig;
import common.AppConstants;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks at the main screen's start for push notifications, when the server has them off or the
 * system's notifications of the app are off. Accepting turns them on at the server and, when the
 * system's are off, opens the app's notification settings; either answer but "later" stops the
 * question (AppConfig.isShownPushSetting).
 */
public class PushSettingDialog extends DialogFragment {

    public static PushSettingDialog getInstance() {
        return new PushSettingDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.push_dialog_title)
                .setMessage(R.string.push_dialog_message)
                .setPositiveButton(R.string.push_dialog_allow, (dialog, which) -> allow())
                .setNeutralButton(R.string.push_dialog_never, (dialog, which) -> AppConfig.getInstance().setShownPushSetting(false))
                .setNegativeButton(R.string.push_dialog_later, null)
                .create();
    }

    private void allow() {
        // Cleared before the request, so a failing request does not bring the question back.
        AppConfig.getInstance().setShownPushSetting(false);
        Context context = requireContext();
        // The callbacks use the application's context because the dialog is gone by the time the
        // reply arrives.
        MiMacStudyApp app = (MiMacStudyApp) context.getApplicationContext();
        app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).pushSettingApi("Y")
                .enqueue(new Callback<ResNormal>() {
                    @Override
                    public void onResponse(@NonNull Call<ResNormal> call, @NonNull Response<ResNormal> response) {
                        ResNormal body = response.body();
                        if (body == null || !body.ok) {
                            Toast.makeText(MiMacStudyApp.context, body != null && body.errorState != null
                                    ? body.errorState.msg : MiMacStudyApp.context.getString(R.string.tab_server_error), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResNormal> call, @NonNull Throwable t) {
                        Toast.makeText(MiMacStudyApp.context, R.string.tab_server_error, Toast.LENGTH_LONG).show();
                    }
                });
        // Checked right away, whatever the server answers, because turning push on at the server
        // does not change the system's switch.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            Intent intent;
            // From API 26 the app has its own notification settings page; before that, the app
            // details page is the nearest one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(android.net.Uri.parse("package:" + context.getPackageName()));
            }
            startActivity(intent);
        }
    }
}
