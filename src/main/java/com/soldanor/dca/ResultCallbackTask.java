/*
 * When run by the main handler, delivers a stored result and email preference to the
 * EmailChangeCallback of the ProfileSyncTask that created it.
 */
package com.soldanor.dca;

import types.DcaResult;

class ResultCallbackTask implements Runnable {
    final DcaResult result;
    final boolean preference;
    final ProfileSyncTask profileSyncTask;
    ResultCallbackTask(ProfileSyncTask profileSyncTask, DcaResult a, boolean b) {
        this.profileSyncTask = profileSyncTask;
        result = a;
        preference = b;
    }

    @Override
    public void run() {
        profileSyncTask.callback.onResult(result, preference);
    }
}
