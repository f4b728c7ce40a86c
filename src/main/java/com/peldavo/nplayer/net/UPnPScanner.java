/*
 * Discovers UPnP devices through a native scanner and keeps the set of devices whose descriptions
 * have loaded. Native code reports ids through onAddDevice and onRemoveDevice, and each report is
 * posted to the scanner's Handler. There an added id becomes a new UPnPDevice, held in an identity
 * set until it completes or fails. Completed devices move to mDevices and are announced to every
 * registered listener, while removals are matched against "udn::type" ids. All set changes made by
 * native reports run on the Handler's thread, and release clears the Handler so later native
 * reports are dropped.
 */
package com.peldavo.nplayer.net;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

public class UPnPScanner {
    public interface OnUPnPScannerListener {
        public abstract void onAddDevice(UPnPDevice device);
        public abstract void onRemoveDevice(UPnPDevice device);
    };

    private long mNativeContext;
    /**
     * Listeners are called in registration order; a listener added twice is called twice.
     */
    private ArrayList<OnUPnPScannerListener> mListeners = new ArrayList<OnUPnPScannerListener>();
    private Handler mHandler = new Handler();

    /**
     * Uses UPnPDevice.equals and hashCode, so two devices with the same "udn::type" id count as
     * one.
     */
    private HashSet<UPnPDevice> mDevices = new HashSet<UPnPDevice>();
    /**
     * Identity-based, so membership checks do not call equals or hashCode, which read the id from
     * native, while a device is still loading; it holds each device until its onComplete or
     * onError runs.
     */
    private Set<UPnPDevice> mPendingDevices =
            Collections.newSetFromMap(new IdentityHashMap<UPnPDevice, Boolean>());

    public UPnPScanner() {
        mNativeContext = newNativeContext();
    }

    public void addListener(OnUPnPScannerListener listener) {
        mListeners.add(listener);
    }

    public void clear() {
        mPendingDevices.clear();
        mDevices.clear();
    }

    protected void finalize() {
        release();
    }

    /**
     * Returns a copy, so callers can iterate while later Handler tasks change mDevices; the order
     * follows the HashSet and is unspecified.
     */
    public ArrayList<UPnPDevice> getDevices() {
        return new ArrayList<UPnPDevice>(mDevices);
    }

    public String getFilterCriteria() { return getFilterCriteriaNative(); }

    protected void onAddDevice(final String uuid) {

        // The lock is on the class, so every scanner instance shares it; it pairs with release so
        // mHandler cannot be nulled between the check and the post.
        synchronized (UPnPScanner.class)
        {
            if (mHandler != null) {
                mHandler.post( new Runnable() {
                    @Override
                    public void run() {
                        // Built inside the posted Runnable, so the device's own Handler binds to
                        // the same Looper as mHandler; completion then passes through the device's
                        // Handler and again through mHandler.
                        UPnPDevice device = new UPnPDevice(uuid,
                                new UPnPDevice.OnUPnPDeviceListener() {
                                    @Override
                                    public void onComplete(final UPnPDevice device) {
                                        synchronized (UPnPScanner.class) {
                                            if (mHandler != null) {
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mPendingDevices.remove(device);

                                                        // A repeat report of a device already known by id is
                                                        // dropped here without notifying listeners.
                                                        if (!mDevices.contains(device)) {
                                                            mDevices.add(device);

                                                            for (OnUPnPScannerListener listener : mListeners) {
                                                                listener.onAddDevice(device);
                                                            }

                                                            Log.i("UPnPScanner", "onAddDevice(" + device.getFriendlyName() + ")");
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(final UPnPDevice device, final String domain, final int errCode, final String errString) {
                                        synchronized (UPnPScanner.class) {
                                            if (mHandler != null) {
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Log.i("UPnPScanner", "onError:" + errString);

                                                        mPendingDevices.remove(device);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                        );

                        // Both device callbacks reach the set only through posts that queue behind
                        // this running Runnable on the same Looper, so a removal from the pending
                        // set cannot run before this add.
                        mPendingDevices.add(device);
                    }
                });
            }
        }
    }

    protected void onRemoveDevice( final String deviceId ) {
        synchronized (UPnPScanner.class)
        {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (UPnPDevice device : mDevices) {

                            // Same "udn::type" form as UPnPDevice.getId, but the match here
                            // ignores case.
                            String uuid = device.getUdn() + "::" + device.getType();

                            if (deviceId.equalsIgnoreCase(uuid)) {
                                // Listeners are told before the device leaves mDevices, so
                                // getDevices called inside onRemoveDevice still lists it.
                                for (OnUPnPScannerListener listener : mListeners) {
                                    listener.onRemoveDevice(device);
                                }

                                mDevices.remove(device);

                                Log.i("UPnPScanner", "onRemoveDevice(" + device.getFriendlyName() + ")");
                                // Leaving right after the removal means the HashSet iterator is
                                // not advanced after the set changed, and only the first matching
                                // device is removed.
                                break;
                            }
                        }
                    }
                });
            }
        }
    }

    public void refresh() {
        refreshNative();
    }

    public void release() {
        // Pending and found devices are cleared before the Handler is shut down.
        clear();

        synchronized (UPnPScanner.class)
        {
            // Drops every queued Runnable, including pending add, completion and removal tasks;
            // the null makes later native callbacks skip posting.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        Log.i("UPnPScanner", "release");

        if ( mNativeContext != 0 ) {
            releaseNativeContext();
            mNativeContext = 0;
        }
    }

    public void removeListener(OnUPnPScannerListener listener) {
        mListeners.remove(listener);
    }

    public void setFilterCriteria( String filterCriteria ) {
        setFilterCriteriaNative(filterCriteria);
    }

    /**
     * Results arrive later through onAddDevice and onRemoveDevice.
     */
    public void start() {
        startNative();
    }

    public void stop() {
        stopNative();
    }

    private native long newNativeContext();
    private native void releaseNativeContext();

    private native void refreshNative();
    private native void startNative();
    private native void stopNative();

    private native String getFilterCriteriaNative();
    private native void setFilterCriteriaNative(String filterCriteria);
}
