/*
 * Subclasses handle messages on the main looper and must check getOwner() for null before they
 * touch the owner.
 */
package com.ds.mimacstudy.smartnplayer.zone;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that holds its owner weakly, so that a queued message does not keep a
 * finished activity or service alive; getOwner() is null once the owner is gone.
 */
public abstract class OwnerHandler<T> extends Handler {
    private final WeakReference<T> owner;

    public OwnerHandler(T owner) {
        // Bound to the main looper whatever thread creates it, so handleMessage always runs on the
        // UI thread.
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    public T getOwner() {
        return owner.get();
    }
}
