/*
 * Represents one UPnP device whose description is held by native code, created either from a host
 * string or from an existing native context. Each descriptive getter reads one field from native.
 * getId joins the UDN and the device type as "udn::type", and equals and hashCode both rest on
 * that id. When native finishes loading it calls onComplete or onError, which post the listener
 * call to a Handler created with the object. release stops further delivery by clearing the
 * Handler before it frees the native context.
 */
package com.peldavo.nplayer.net;

import android.os.Handler;

public class UPnPDevice implements IDevice {
    public interface OnUPnPDeviceListener {
        public abstract void onComplete(UPnPDevice device);
        public abstract void onError(UPnPDevice device, String domain, int errCode, String errString);
    };

    /**
     * 0 means no native context, or one already released.
     */
    private long mNativeContext;
    private OnUPnPDeviceListener mListener =null;
    /**
     * Created with the object, so it binds to the Looper of the constructing thread; listener
     * calls run there.
     */
    protected Handler mHandler = new Handler();

    public UPnPDevice(String host, OnUPnPDeviceListener listener) {
        mNativeContext = newNativeContext(host);
        mListener = listener;
    }

    /**
     * This form sets no listener, so posted onComplete and onError calls find mListener null and
     * do nothing.
     */
    public UPnPDevice(int nativeContext) {
        mNativeContext = newNativeFromNativeContext(nativeContext);
    }

    public void cancel() {
        cancelNative();
    }

    /**
     * Two devices are equal when their "udn::type" ids match, whichever native context backs them.
     */
    @Override
    public boolean equals(Object o) {
        if ( o != null ) {
            return getId().equals(((UPnPDevice) o).getId());
        }
        return false;
    }

    protected void finalize() {
        release();
    }

    public String getBaseUrl()  { return getBaseUrlNative(); }
    public int getDeviceType() { return TYPE_UPNP; }
    public String getFriendlyName()  { return getFriendlyNameNative(); }
    public long getHandle() { return getHandleNative(); }
    /**
     * Example: UDN "uuid:abc" and type "urn:x" give "uuid:abc::urn:x"; UPnPScanner.onRemoveDevice
     * builds the same form to match removal ids.
     */
    public String getId() { return getUdn()+"::"+getType(); }
    public String getManufacturer()  { return getManufacturerNative(); }
    public String getManufacturerUrl()  { return getManufacturerUrlNative(); }
    public String getModelDescription()  { return getModelDescriptionNative(); }
    public String getModelName()  { return getModelNameNative(); }
    public String getModelNumber()  { return getModelNumberNative(); }
    public String getModelUrl()  { return getModelUrlNative(); }
    public String getPresentation() { return getPresentationNative(); }
    public String getType()  { return getTypeNative(); }
    public String getUdn()  { return getUdnNative(); }
    public String getUpc() { return getUpcNative(); }
    public String getUrl()  { return getUrlNative(); }
    public String getXml()  { return getXmlNative(); }

    @Override
    public int hashCode() {
        // A null UDN gives hash 0 rather than hashing an id of the form "null::type".
        return getUdn() != null ? getId().hashCode() : 0;
    }

    public void release() {
        // Pairs with the lock in onComplete and onError: a native callback either posts before the
        // Handler is cleared, and that post is then removed, or it sees null and posts nothing.
        synchronized (this) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if ( mNativeContext != 0 ) {
            // Reset to 0 so the native context is freed at most once.
            releaseNativeContext();
            mNativeContext = 0;
        }
    }

    // Callback method from native
    //
    protected void onComplete() {
        synchronized (this) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onComplete(UPnPDevice.this);
                        }
                    }
                });
            }
        }
    }

    protected void onError(final String domain, final int errCode, final String errString) {
        synchronized (this) {
            // A null Handler means release has run, so the error is dropped.
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onError(UPnPDevice.this, domain, errCode, errString);
                        }
                    }
                });
            }
        }
    }

    private native long newNativeContext(String host);
    private native long newNativeFromNativeContext(long nativeContext);
    private native void releaseNativeContext();

    private native void cancelNative();

    private native long getHandleNative();
    private native String getBaseUrlNative();
    private native String getFriendlyNameNative();
    private native String getManufacturerNative();
    private native String getManufacturerUrlNative();
    private native String getModelDescriptionNative();
    private native String getModelNameNative();
    private native String getModelNumberNative();
    private native String getModelUrlNative();
    private native String getPresentationNative();
    private native String getTypeNative();
    private native String getUdnNative();
    private native String getUpcNative();
    private native String getUrlNative();
    private native String getXmlNative();
}
