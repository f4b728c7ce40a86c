/*
 * Builds a delete-or-cancel dialog that keeps its type and code in the fragment arguments, while
 * the listener is held only in a field set by getInstance. Both buttons go through answer, which
 * reads the type and code back from the arguments and reports them with 1 or 0. The answer goes to
 * the listener, or to the activity when the field is empty.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ds.mimacstudy.smartnplayer.R;
import com.ds.mimacstudy.smartnplayer.zone.ZoneDialogListener;

/**
 * Asks to delete downloaded lectures: TYPE_DELETE_CHECKED the checked ones, TYPE_DELETE_ALL all
 * of them. The answer goes to the ZoneDialogListener with the type and code it was made with:
 * 1 for delete, 0 for cancel. The dialog is closed only by a button. After the activity is
 * recreated the answer goes to the activity, when it is a ZoneDialogListener.
 */
public class SelectDialog extends DialogFragment {

    public static final int TYPE_DELETE_CHECKED = 16;
    public static final int TYPE_DELETE_ALL = 99;

    private static final String ARG_TYPE = "type";
    private static final String ARG_CODE = "code";

    /**
     * Not stored in the Bundle, so a fragment rebuilt by the system starts with null here and
     * answer falls back to the activity.
     */
    private ZoneDialogListener listener;

    public static SelectDialog getInstance(int type, int code, ZoneDialogListener listener) {
        SelectDialog dialog = new SelectDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putInt(ARG_CODE, code);
        dialog.setArguments(args);
        dialog.listener = listener;
        dialog.setCancelable(false);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int type = requireArguments().getInt(ARG_TYPE);
        // Any type other than TYPE_DELETE_ALL, not only TYPE_DELETE_CHECKED, gets the
        // checked-lectures message.
        return new AlertDialog.Builder(requireContext())
                .setMessage(type == TYPE_DELETE_ALL ? R.string.select_delete_all : R.string.select_delete_checked)
                .setPositiveButton(R.string.select_delete, answer(1))
                .setNegativeButton(R.string.cancel, answer(0))
                .create();
    }

    private DialogInterface.OnClickListener answer(final int result) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When neither the field nor the activity is a listener, the button only closes
                // the dialog and the answer is dropped.
                ZoneDialogListener target = listener;
                FragmentActivity activity = getActivity();
                if (target == null && activity instanceof ZoneDialogListener) {
                    target = (ZoneDialogListener) activity;
                }
                if (target != null) {
                    target.onDialog(requireArguments().getInt(ARG_TYPE), requireArguments().getInt(ARG_CODE), result);
                }
            }
        };
    }
}
