/*
 * Carries an AccessoryApplyTask and the DcaResult it produced, posted to the main-thread handler
 * once the core call returns.
 */
package com.soldanor.dca;

import enums.DcaResult;

class AccessoryApplyCallback implements Runnable {
    final AccessoryApplyTask task;
    final DcaResult result;

    AccessoryApplyCallback(final AccessoryApplyTask task, DcaResult result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        // No callback is kept for the result
        throw null;
    }
}
