/*
 * Changes the user's email on the core JNI thread. It reads the current user token and builds a
 * change-email JSON from the old email, new email and token. It sends that JSON through
 * setUserPreferences and posts the raw result to the controller's main-thread handler.
 */
package com.soldanor.dca;

import com.soldanor.dcc.dispatcher.DtsDccCoreJni;

import api.EmailChangeListener;
import results.DtsDccResult;

/**
 * Runnable task to handle emailChange
 */
class EmailChangeTask implements Runnable {

    EmailChangeTask(
            final DCAUserController controller,
            final DtsDccCoreJni jni,
            final String oldEmail,
            String newEmail,
            final EmailChangeListener callback) {
        this.controller = controller;
        this.jni = jni;
        this.email = oldEmail;
        this.newEmail = newEmail;
        this.callback = callback;
    }

    @Override
    public void run() {
        String token = jni.getUserToken();
        String json = UserJsonUtils.toUserChangeEmailJSON(email, newEmail,token);
        DtsDccResult result = jni.setUserPreferences(json);

        // EmailChangeCallback converts the result there, so the listener runs on the main thread.
        controller.handler.post( new EmailChangeCallback(this, result) );
    }

    final String email;
    final String newEmail;
    final DCAUserController controller;
    final DtsDccCoreJni jni;
    final EmailChangeListener callback;
}
