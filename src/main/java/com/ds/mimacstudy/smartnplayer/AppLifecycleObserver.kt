/*
 * Tracks whether the app is in the background by flipping a shared companion flag on lifecycle
 * start and stop, and exposes that flag through a getter that logs each read.
 */
package com.ds.mimacstudy.smartnplayer

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import logging.Logger

class AppLifecycleObserver : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        inBackground = false
        Logger.v("ID-0719 onStart")
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        inBackground = true
        Logger.v("ID-0719 onStop")
    }

    companion object {
        /**
         * Shared by every instance, and it starts false, so the app counts as foreground until the
         * first onStop.
         */
        private var inBackground = false
        val TAG: String = AppLifecycleObserver::class.java.simpleName

        val backgroundState: Boolean
            get() {
                Logger.v("ID-0719 getBackgroundState:$inBackground")
                return inBackground
            }
    }
}
