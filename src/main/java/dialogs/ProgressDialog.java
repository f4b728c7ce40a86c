/*
 * Shows a wait dialog that only the screen can dismiss. getInstance stores the message id in the
 * fragment arguments and makes the fragment non-cancellable. onCreateDialog reads the id back
 * every time the dialog is built, including after the fragment is recreated.
 */
package dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ds.mimacstudy.smartnplayer.R;

/**
 * A spinner with a message that stays until the screen dismisses it, e.g. while downloaded
 * lectures are deleted. The message is the string resource given to getInstance, or "please
 * wait" for 0. It can't be cancelled by the user.
 */
public class ProgressDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public static ProgressDialog getInstance(int messageId) {
        ProgressDialog dialog = new ProgressDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, messageId);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int messageId = requireArguments().getInt(ARG_MESSAGE);
        // The layout is inflated with a null parent because the AlertDialog takes it as its whole
        // content through setView.
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_wait, null);
        ((TextView) view.findViewById(R.id.wait_message)).setText(messageId != 0 ? messageId : R.string.wait_message);
        return new AlertDialog.Builder(requireContext()).setView(view).create();
    }
}
