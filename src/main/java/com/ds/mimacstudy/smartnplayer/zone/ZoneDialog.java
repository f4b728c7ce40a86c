/*
 * Creates framework DialogFragments whose message and buttons depend on the type number stored in
 * the arguments, and sends the chosen button's fixed result back through answer(). getInstance
 * puts type and code in the bundle and keeps the listener in a field. onCreateDialog reads the
 * bundle to build the AlertDialog. Each button's click listener finds its target when it is
 * pressed and passes it type, code and result. Only the type picks the content; the code appears
 * only in the media-error message and is otherwise just passed back.
 */
package com.ds.mimacstudy.smartnplayer.zone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ds.mimacstudy.smartnplayer.R;

/**
 * The players' dialogs (framework fragments, as the players use getFragmentManager()). The type
 * picks the question and comes back with the answer to the ZoneDialogListener:
 * TYPE_END_REACHED asks to replay (-1) or close (0), TYPE_MEDIA_ERROR tells that the lecture
 * cannot be played, with the error code, and closes (1), TYPE_OVERLAY asks to allow the popup
 * player over other apps (OK 1, cancel 0); every other type, TYPE_FINISH among
 * them, asks whether to close the player (OK 1, cancel 0). The dialog is closed only by a button.
 * After the activity is recreated the answer goes to the activity, when it is a
 * ZoneDialogListener.
 */
@SuppressWarnings("deprecation")
public class ZoneDialog extends DialogFragment {

    private static final int TYPE_FINISH = 2;
    private static final int TYPE_END_REACHED = 3;
    private static final int TYPE_MEDIA_ERROR = 10;
    private static final int TYPE_OVERLAY = 42;

    private static final String ARG_TYPE = "type";
    private static final String ARG_CODE = "code";

    private ZoneDialogListener listener;

    public static ZoneDialog getInstance(int type, ZoneDialogListener listener) {
        // The code defaults to 0, which only the media-error message would show.
        return getInstance(type, 0, listener);
    }

    public static ZoneDialog getInstance(int type, int code, ZoneDialogListener listener) {
        ZoneDialog dialog = new ZoneDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putInt(ARG_CODE, code);
        dialog.setArguments(args);
        dialog.listener = listener;
        // With cancel off, back presses and outside touches leave the dialog open, so its answer
        // always comes from a button.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both values come from the bundle set by getInstance; a missing key reads as 0.
        final int type = getArguments().getInt(ARG_TYPE);
        final int code = getArguments().getInt(ARG_CODE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        switch (type) {
            // Here the positive button reports -1, not 1, so a listener gets only -1 or 0 for this
            // type.
            case TYPE_END_REACHED:
                builder.setMessage(R.string.dialog_message_end_reached)
                        .setPositiveButton(R.string.replay_first, answer(-1))
                        .setNegativeButton(R.string.zone_dialog_close, answer(0));
                break;
            case TYPE_MEDIA_ERROR:
                // getString formats the code into the string's placeholder, so
                // getInstance(TYPE_MEDIA_ERROR, 7, l) shows 7 in the message; OK is the only
                // button and reports 1.
                builder.setMessage(getString(R.string.zone_dialog_media_error, code))
                        .setPositiveButton(R.string.ok, answer(1));
                break;
            case TYPE_OVERLAY:
                builder.setMessage(R.string.zone_dialog_overlay)
                        .setPositiveButton(R.string.ok, answer(1))
                        .setNegativeButton(R.string.cancel, answer(0));
                break;
            // Any type not matched above, TYPE_FINISH included, gets the close question; a new
            // type needs its own case or it asks this too.
            default:
                builder.setMessage(R.string.zone_dialog_finish)
                        .setPositiveButton(R.string.ok, answer(1))
                        .setNegativeButton(R.string.cancel, answer(0));
                break;
        }
        return builder.create();
    }

    private DialogInterface.OnClickListener answer(final int result) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The target is chosen at click time: the getInstance listener while it is set,
                // else the host activity if it implements ZoneDialogListener; with neither, the
                // dialog closes without a report.
                ZoneDialogListener target = listener;
                Activity activity = getActivity();
                if (target == null && activity instanceof ZoneDialogListener) {
                    target = (ZoneDialogListener) activity;
                }
                if (target != null) {
                    target.onDialog(getArguments().getInt(ARG_TYPE), getArguments().getInt(ARG_CODE), result);
                }
            }
        };
    }
}
