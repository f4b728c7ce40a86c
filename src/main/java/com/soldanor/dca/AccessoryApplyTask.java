/*
 * Applies an accessory on the core JNI thread by passing the accessory and its EQ settings to
 * controller.applyAccessory, then posts the result to the controller's main-thread handler as an
 * AccessoryApplyCallback.
 */
package com.soldanor.dca;

import api.Accessory;
import api.GeqSettings;
import enums.DcaResult;

class AccessoryApplyTask implements Runnable {
    final DCAUserController controller;
    final AudioAccessory accessory;
    final GeqSettings geqSettings;
    final Accessory.ApplyCallback callback;

    AccessoryApplyTask(
            DCAUserController controller,
            final AudioAccessory accessory,
            final GeqSettings geqSettings,
            final Accessory.ApplyCallback callback) {
        this.controller = controller;
        this.accessory = accessory;
        this.geqSettings = geqSettings;
        this.callback = callback;
    }

    public void run() {
        // A route mismatch returns an error here without changing the profile, and that result is
        // still posted.
        DcaResult result = controller.applyAccessory(accessory, geqSettings);

        // Post the result on the main thread when the Jni task completes
        controller.handler.post(new AccessoryApplyCallback(this, result));
    }
}
