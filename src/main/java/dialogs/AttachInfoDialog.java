/*
 * Shows a one-button notice whose message has the download folder path filled in; it reads nothing
 * else and changes nothing.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.R;

/**
 * Tells where downloaded lecture attachments are kept: the folder of MiMacStudyApp.getDownloadDir()
 * (from Android 11 the app's own Download folder, which other apps see only through a file app).
 */
public class AttachInfoDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // String.valueOf turns a null folder into the text "null" rather than failing.
        MiMacStudyApp app = (MiMacStudyApp) requireActivity().getApplication();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.attach_info_title)
                .setMessage(getString(R.string.attach_info_message, String.valueOf(app.getDownloadDir())))
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
