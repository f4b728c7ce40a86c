/*
 * Builds an alert dialog fragment from the arguments that getInstance stores, and reports the
 * pressed button through answer(). Type, code, message and the cancel flag live in the argument
 * bundle, so they survive recreation. The listener is kept only in a field. Each button's click
 * listener finds its target when the button is pressed and passes it the stored type and code with
 * a fixed result. Create it through getInstance, because onCreateDialog calls requireArguments and
 * needs the bundle set there.
 */
package com.ds.mimacstudy.smartnplayer.zone;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ds.mimacstudy.smartnplayer.R;

/**
 * A question with the given message whose answer goes to the ZoneDialogListener with the type
 * and code it was made with. Type 5 is the resume question: "continue" answers 1 and "from the
 * start" -1. Other types answer 1 to OK. With a cancel button, cancel answers 0. The dialog is
 * closed only by a button. After the activity is recreated the answer goes to the activity, when
 * it is a ZoneDialogListener.
 */
public class ConfirmDialog extends DialogFragment {

    /**
     * The only type with a third possible answer; every other value falls into the OK/cancel
     * branch.
     */
    private static final int TYPE_CONTINUE = 5;

    private static final String ARG_TYPE = "type";
    private static final String ARG_CODE = "code";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_WITH_CANCEL = "withCancel";

    /**
     * Kept in memory only, not in the bundle, so it is null in a fragment the system recreates;
     * answer() then tries the host activity.
     */
    private ZoneDialogListener listener;

    public static ConfirmDialog getInstance(int type, int code, String message, ZoneDialogListener listener, boolean withCancel) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putInt(ARG_CODE, code);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_WITH_CANCEL, withCancel);
        dialog.setArguments(args);
        dialog.listener = listener;
        // Back presses and outside touches then leave the dialog open, so each close goes through
        // a button and reports an answer.
        dialog.setCancelable(false);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final int type = args.getInt(ARG_TYPE);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(args.getString(ARG_MESSAGE));
        // Here the negative button reports -1, so a result of -1 can only come from type 5; the
        // neutral cancel, when asked for, reports 0.
        if (type == TYPE_CONTINUE) {
            builder.setPositiveButton(R.string.play_continue, answer(1))
                    .setNegativeButton(R.string.play_first, answer(-1));
            if (args.getBoolean(ARG_WITH_CANCEL)) {
                builder.setNeutralButton(R.string.replay_cancel, answer(0));
            }
        } else {
            builder.setPositiveButton(R.string.ok, answer(1));
            if (args.getBoolean(ARG_WITH_CANCEL)) {
                builder.setNegativeButton(R.string.cancel, answer(0));
            }
        }
        return builder.create();
    }

    /**
     * Each button gets its own listener with a fixed result; the which argument is ignored, so the
     * result depends only on the button it was attached to.
     */
    private DialogInterface.OnClickListener answer(final int result) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The target is chosen at click time: the getInstance listener first, else the
                // activity if it implements ZoneDialogListener; with neither, the button just
                // closes the dialog without a report.
                ZoneDialogListener target = listener;
                FragmentActivity activity = getActivity();
                if (target == null && activity instanceof ZoneDialogListener) {
                    target = (ZoneDialogListener) activity;
                }
                // Type and code are read back from the bundle, not from fields, so they are still
                // right after recreation.
                Bundle args = requireArguments();
                if (target != null) {
                    target.onDialog(args.getInt(ARG_TYPE), args.getInt(ARG_CODE), result);
                }
            }
        };
    }
}
