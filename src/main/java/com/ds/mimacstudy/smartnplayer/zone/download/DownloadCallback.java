/*
 * An IInterface with one callback and a Binder-based Stub whose asBinder returns the stub itself,
 * so the callback object and its binder are one and the same object.
 */
package com.ds.mimacstudy.smartnplayer.zone.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told by DownloadService4 when its active download ends, with that download's result.
 */
public interface DownloadCallback extends IInterface {

    void valueChanged(int downloadID, int downloadResult) throws RemoteException;

    /** Base of a callback that lives in the app's own process. */
    abstract class Stub extends Binder implements DownloadCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
