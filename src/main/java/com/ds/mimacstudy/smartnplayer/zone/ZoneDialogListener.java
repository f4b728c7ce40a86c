/*
 * A single callback shared by both dialog classes; the type tells one implementer which question
 * was answered.
 */
package com.ds.mimacstudy.smartnplayer.zone;

/**
 * Hears the answer of a ConfirmDialog or ZoneDialog: the dialog's type and code as they were
 * given to getInstance, and the button pressed (1 positive, 0 negative or cancel, -1 the third
 * choice such as "from the start" or "replay").
 */
public interface ZoneDialogListener {
    void onDialog(int type, int code, int result);
}
