/*
 * Runs on the core thread to push a changed profile to the core, sync it, refresh the session user
 * and reapply the workspace, in that order, stopping at the first failed step. Each outcome,
 * together with the current email preference, goes through ResultCallbackTask on the main handler
 * to the EmailChangeCallback.
 */
package com.soldanor.dca;

import com.soldanor.pb.dcc.DccProfile;

import api.EmailChangeCallback;
import core.DtsDccResult;
import logging.DtsLog;
import types.DcaResult;

class ProfileSyncTask implements Runnable {
    final DCAUserPersonalization personalization;
    final DccCoreHolder holder;
    final DccProfile profile;
    final UserProfile user;
    final EmailChangeCallback callback;

    ProfileSyncTask(DCAUserPersonalization personalization, DccCoreHolder holder, DccProfile profile, UserProfile user, EmailChangeCallback callback) {
        this.personalization = personalization;
        this.holder = holder;
        this.profile = profile;
        this.user = user;
        this.callback = callback;
    }

    private void notifyResult(final DcaResult result, final boolean preference) {
        personalization.mainHandler.post(new ResultCallbackTask(this, result, preference));
    }

    @Override
    public void run() {
        DtsDccResult dtsDccResult;
        DcaResult result;

        dtsDccResult = holder.getCore().updatePbProfile(profile);
        result = DcaResult.toDCAResult(dtsDccResult);
        if (result != DcaResult.DCA_OK) {
            DtsLog.e("DCAPersonalization", "Error in updatePbProfile");
            // The preference is read back from the session, so after a failure it shows the stored
            // value, not the requested one.
            notifyResult(result, personalization.getUserEmailPreference());
            return;
        }
        dtsDccResult = holder.getCore().syncProfile();
        result = DcaResult.toDCAResult(dtsDccResult);
        if (result != DcaResult.DCA_OK) {
            DtsLog.e("DCAPersonalization", "Error in syncProfile");
            notifyResult(result, personalization.getUserEmailPreference());
            return;
        }

        ((DCAUserController) holder.getUserController()).syncUserFromCore();

        // Applies the user's stored workspace; its result is ignored, and the sync result is what
        // gets reported.
        holder.getCore().applyPbWorkspace(user.getWorkspace(), true);
        notifyResult(result, personalization.getUserEmailPreference());
    }
}
