/*
 * Builds an alert that back or outside taps can't close, with a message chosen by the mode and by
 * whether the other device's model is known. After the alert is shown, its positive button is
 * rewired so that a tap disables the button and posts a device-register call instead of dismissing
 * the dialog. The server's reply decides which DialogListener callback the host activity gets, and
 * any server message is toasted first. The arguments are fixed in newInstance and read again from
 * the Bundle each time they are needed, so they survive recreation of the fragment.
 */
package device;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.network.gson.ReqDeviceRegister;
import com.ds.mimacstudy.smartnplayer.network.gson.ResDevice;

import common.AppConfig;
import common.AppConstants;
import common.FileUtils;
import logging.Logger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * After a login, asks the member to register this device as the account's one device (mode
 * "Device Register"), or to release the device that is registered now and register this one
 * ("Device RelAndReg"): the account's other device, named by its model, or, when the account has
 * none, this device's registration to another account. Registering sends the device to the
 * server; once it is registered the host activity's onDialogPositiveClick follows. Cancelling, or
 * a refused registration, ends in onDialogNegativeClick. The host activity is the DialogListener.
 */
public class DeviceRegisterDialog extends DialogFragment {

    private static final String ARG_MODE = "mode";
    private static final String ARG_ID = "id";
    private static final String ARG_SELECT_MTOOL = "selectMtool";
    private static final String ARG_DEVICE_MODEL = "deviceModel";

    /**
     * listener() casts the host activity to this type, so a host that doesn't implement it fails
     * with a ClassCastException on the first callback.
     */
    public interface DialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    public static DeviceRegisterDialog newInstance(String mode, String id, String selectMtool, String deviceModel) {
        DeviceRegisterDialog dialog = new DeviceRegisterDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MODE, mode);
        args.putString(ARG_ID, id);
        args.putString(ARG_SELECT_MTOOL, selectMtool);
        args.putString(ARG_DEVICE_MODEL, deviceModel);
        dialog.setArguments(args);
        // Back and outside taps can't close the dialog, so leaving it always goes through the
        // cancel button or the register flow.
        dialog.setCancelable(false);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String message;
        // DEVICE_BOTH selects the release text; any other mode, null included, gets the plain
        // register text. With no model known, the release text names the account id instead of the
        // other device.
        if (ReqDeviceRegister.DEVICE_BOTH.equals(args.getString(ARG_MODE))) {
            String model = args.getString(ARG_DEVICE_MODEL);
            message = TextUtils.isEmpty(model) ? getString(R.string.device_release_other_account, args.getString(ARG_ID))
                    : getString(R.string.device_release_and_register, model);
        } else {
            message = getString(R.string.device_register, args.getString(ARG_ID));
        }
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.device_title)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, (d, which) -> listener().onDialogNegativeClick(this))
                .setPositiveButton(R.string.device_ok, null)
                .create();
        // The register button sends the request and keeps the dialog until the server answers.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Disabled so a second tap can't send a second request; the button is never enabled
            // again here, so the outcome arrives only through the listener.
            v.setEnabled(false);
            register();
        }));
        return dialog;
    }

    private DialogListener listener() {
        return (DialogListener) requireActivity();
    }

    private void register() {
        Bundle args = requireArguments();
        ReqDeviceRegister params = new ReqDeviceRegister();
        params.invalid_telephony_id = "N";
        params.device_model = Build.MODEL;
        params.app_version = FileUtils.getAppVersion();
        params.os_version = FileUtils.getOSVersion();
        params.device_type = FileUtils.getDeviceType(requireContext());
        params.device_id = FileUtils.getDeviceUUID();
        params.mode = args.getString(ARG_MODE);
        // The user id is a fixed prefix and the login id joined by "|", e.g. id "abc" gives
        // "0133|abc".
        params.user_id = "0133" + "|" + args.getString(ARG_ID);
        MiMacStudyApp app = (MiMacStudyApp) requireActivity().getApplication();
        app.getNetworkInterface(AppConfig.getInstance().getUrlProtocol() + AppConstants.SERVER_URL).deviceRegister(params)
                .enqueue(new Callback<ResDevice>() {
                    @Override
                    public void onResponse(@NonNull Call<ResDevice> call, @NonNull Response<ResDevice> response) {
                        ResDevice body = response.body();
                        // Shown with the app context, so the server's message still appears after
                        // the activity is gone.
                        if (body != null && !TextUtils.isEmpty(body.message)) {
                            Toast.makeText(MiMacStudyApp.context, body.message, Toast.LENGTH_LONG).show();
                        }
                        // Once the activity is gone there is no host to report to, so the result
                        // is dropped after the toast.
                        if (getActivity() == null) {
                            return;
                        }
                        // Only a body whose response is "true", in any letter case, counts as
                        // registered; a null body, as from an HTTP error, counts as refused.
                        if (body != null && "true".equalsIgnoreCase(body.response)) {
                            listener().onDialogPositiveClick(DeviceRegisterDialog.this);
                        } else {
                            listener().onDialogNegativeClick(DeviceRegisterDialog.this);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResDevice> call, @NonNull Throwable t) {
                        Logger.e("ID-DEVICE register " + t);
                        // Network and parsing failures show a generic server error and then end
                        // the same way as a refusal.
                        Toast.makeText(MiMacStudyApp.context, R.string.tab_server_error, Toast.LENGTH_LONG).show();
                        if (getActivity() != null) {
                            listener().onDialogNegativeClick(DeviceRegisterDialog.this);
                        }
                    }
                });
    }
}
