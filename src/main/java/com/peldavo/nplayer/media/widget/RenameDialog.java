/*
 * A dialog in the Material alert style that shows a text field filled in with a name, plus OK and
 * Cancel buttons. The static factories set an optional title and button text color, and onCreate
 * builds the window and wires the buttons. When the field is not empty, OK hands the text and the
 * dialog itself to the registered listener. Cancel only cancels the dialog, and OK leaves closing
 * it to the listener.
 */
package com.peldavo.nplayer.media.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.peldavo.nplayer.core.R;

public class RenameDialog extends Dialog {
    private OnRenameCompleteListener mOnRenameCompleteListener;
    private EditText mEditRename;
    private String mName;
    private String mTitle;
    /**
     * Null means both buttons keep the text colors from the layout; otherwise onCreate applies
     * this color to OK and Cancel alike.
     */
    private Integer mThemeColor;

    private RenameDialog(Context context, String name, String title, Integer color) {
        super(context);
        mName = name;
        mTitle = title;
        mThemeColor = color;
    }

    /**
     * Unlike the other two factories, this one sets the button text color, and it leaves the title
     * null, so onCreate falls back to the rename string.
     */
    public static RenameDialog createDialog(Context context, int textColor, String name) {
        return new RenameDialog(context, android.R.style.Theme_Material_Dialog_Alert, name, null, textColor);
    }

    private RenameDialog(Context context, int themeId, String name, String title, Integer color) {
        super(context, themeId);
        mName = name;
        mTitle = title;
        mThemeColor = color;
    }

    public static RenameDialog createDialog(Context context, String name) {
        return new RenameDialog(context, android.R.style.Theme_Material_Dialog_Alert, name, null, null);
    }

    public static RenameDialog createDialog(Context context, String name, String title) {
        return new RenameDialog(context, android.R.style.Theme_Material_Dialog_Alert, name, title, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh LayoutParams is applied before the content view is set, so the window dims what
        // lies behind it by 0.8. Width and height are then changed on the attributes read back
        // from the window, so the dialog spans the full width and fits the height of its content.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.rename_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        mEditRename = (EditText)findViewById(R.id.edit_rename);
        mEditRename.setText(mName);

        // A title given to the factory takes precedence; null falls back to the rename string
        // resource.
        if (mTitle != null) {
            setTitle(mTitle);
        } else {
            setTitle(R.string.rename);
        }

        Button btnOk = (Button)findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field does nothing and keeps the dialog open. The listener is read at
                // click time, so it may be set after the dialog is shown. Nothing here dismisses
                // the dialog; the listener receives the instance and can dismiss it.
                String name = mEditRename.getText().toString();
                if (name.length() == 0)
                    return;
                if (mOnRenameCompleteListener != null) {
                    mOnRenameCompleteListener.onRenameComplete(RenameDialog.this, name);
                }
            }
        });

        Button btnCancel = (Button)findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        if (mThemeColor != null) {
            btnOk.setTextColor(mThemeColor);
            btnCancel.setTextColor(mThemeColor);
        }
    }

    /**
     * Passing null, or never calling this, leaves OK with no effect apart from the empty-text
     * check.
     */
    public void setOnRenameCompleteListener(OnRenameCompleteListener listener) {
        mOnRenameCompleteListener = listener;
    }

    public interface OnRenameCompleteListener {
        void onRenameComplete(RenameDialog dialog, String newName);
    }
}
