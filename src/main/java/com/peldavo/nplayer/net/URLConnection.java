/*
 * Drives a native URL request and relays its lifecycle to one listener: setup, connect with a
 * URLResponse, data as byte[] or ByteBuffer, completion, teardown and errors. Native callbacks
 * call the listener directly on whatever thread native uses. Each callback first checks the cancel
 * flag, then calls the listener while holding the object's lock. cancel and release clear the
 * listener under the same lock, so once either has cleared it, no later callback reaches the
 * listener.
 */
package com.peldavo.nplayer.net;

import java.nio.ByteBuffer;

public class URLConnection {
    public interface OnURLConnectionListener {
        public abstract void onSetup(URLConnection conn);
        public abstract void onConnect(URLConnection conn, URLResponse response);
        public abstract void onRecevieData(URLConnection conn, byte[] data);
        public abstract void onComplete(URLConnection conn);
        public abstract void onTearDown(URLConnection conn);
        public abstract void onError(URLConnection conn, String domain, int errCode, String errString);
        public abstract void onRecevieData(URLConnection conn, ByteBuffer data);
    };

    private long mNativeContext;
    private OnURLConnectionListener mOnURLConnectionListener;
    /**
     * Set by cancel and never reset; every callback returns early while it is true.
     */
    private boolean mIsCanceled = false;

    public URLConnection( String url, OnURLConnectionListener listener) {
        mOnURLConnectionListener = listener;
        // Defaults: offset 0, empty user agent, client mode on.
        mNativeContext = newNativeContext(url, 0, "", true);
    }

    /**
     * offset is handed to native unchanged; the other defaults match the first constructor.
     */
    public URLConnection( String url, long offset, OnURLConnectionListener listener) {
        mOnURLConnectionListener = listener;
        mNativeContext = newNativeContext(url, offset, "", true);
    }

    public URLConnection( String url, long offset, OnURLConnectionListener listener, String userAgent ) {
        mOnURLConnectionListener = listener;
        mNativeContext = newNativeContext(url, offset, userAgent, true);
    }

    public URLConnection( String url, OnURLConnectionListener listener, boolean isClientMode ) {
        mOnURLConnectionListener = listener;
        mNativeContext = newNativeContext(url, 0, "", isClientMode);
    }

    public void cancel() {
        // Set before taking the lock so callbacks that have not yet reached their lock return at
        // the flag check.
        mIsCanceled = true;

        // Waits for any listener call in progress, since each callback holds this lock while the
        // listener runs.
        synchronized (this)
        {
            mOnURLConnectionListener = null;
        }
        // Native cancellation runs after the listener is cleared, so any callback it triggers
        // finds no listener.
        cancelNative();
    }

    public native void cancelNative();

    protected void finalize() {
        release();
    }

    // Callback method from native
    protected void onSetup() {
        if ( mIsCanceled ) return;

        synchronized (this)
        {
            if ( mOnURLConnectionListener != null ) {
                mOnURLConnectionListener.onSetup(this);
            }
        }
    }

    protected void onConnect(String url, long fileSize, String acceptRanges) {
        if ( mIsCanceled ) return;

        synchronized (this)
        {
            if ( mOnURLConnectionListener != null ) {
                // fileSize and acceptRanges go into URLResponse as received from native, with no
                // checks here.
                mOnURLConnectionListener.onConnect(this, new URLResponse(url, fileSize, acceptRanges));
            }
        }
    }

    /**
     * Each of the two data callbacks goes to the onRecevieData overload with the same argument
     * type.
     */
    protected void onReceiveData(ByteBuffer data) {
        if ( mIsCanceled ) return;

        synchronized (this)
        {
            if ( mOnURLConnectionListener != null ) {
                mOnURLConnectionListener.onRecevieData(this, data);
            }
        }
    }

    protected void onReceiveData(byte[] data) {
        if ( mIsCanceled ) return;

        synchronized (this)
        {
            if ( mOnURLConnectionListener != null ) {
                mOnURLConnectionListener.onRecevieData(this, data);
            }
        }
    }

    protected void onComplete() {
        if ( mIsCanceled ) return;

        synchronized (this )
        {
            if ( mOnURLConnectionListener != null ) {
                mOnURLConnectionListener.onComplete(this);
            }
        }
    }

    protected void onTearDown() {
        if ( mIsCanceled ) return;

        synchronized (this)
        {
            if ( mOnURLConnectionListener != null ) {
                mOnURLConnectionListener.onTearDown(this);
            }
        }
    }

    protected void onError( String domain, int errCode, String errString) {
        if ( mIsCanceled ) return;

        synchronized (this)
        {
            if ( mOnURLConnectionListener != null ) {
                mOnURLConnectionListener.onError(this, domain, errCode, errString);
            }
        }
    }

    /**
     * Unlike cancel, release does not set mIsCanceled; callbacks still run their checks but find a
     * null listener.
     */
    public void release() {
        synchronized (this)
        {
            mOnURLConnectionListener = null;
        }

        // The zero check frees the native context once, whether release comes from a caller or
        // from finalize.
        if ( mNativeContext != 0 ) {
            releaseNativeContext();
            mNativeContext = 0;
        }
    }

    private native long newNativeContext(String url, long offset, String userAgent, boolean isClientMode);
    private native void releaseNativeContext();
}
