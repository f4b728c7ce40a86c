/*
 * Wraps a native UPnP control point bound to one UPnPDevice, passing transport commands (load,
 * play, pause, seek, stop) and time queries straight to native methods. Native code reports
 * transport state, transport status, track duration and end of media through the private callback
 * methods. Each callback logs on the calling thread and then posts the listener call to a Handler.
 * Callers construct the object, issue commands, and call release to free the native context.
 * finalize also calls release, and the zero check keeps the free to a single call.
 */
package com.peldavo.nplayer.net;

import android.os.Handler;
import android.util.Log;

public class UPnPControlPoint {
    public final String TAG = "UPnPControlPoint";

    public interface OnUPnPControlPointListener {
        public abstract void onTransportStateChanged(UPnPControlPoint controlPoint, int newState);
        public abstract void onTransportStatusChanged(UPnPControlPoint controlPoint, int newStatus);
        public abstract void onCurrentTrackDurationChanged(UPnPControlPoint controlPoint, double duration);
        public abstract void onEndOfMedia(UPnPControlPoint controlPoint);
    };

    /**
     * Integer codes for the UPnP AVTransport transport states, with 0 for an unknown state;
     * listeners receive the state as a plain int.
     */
    public static class State {
        public static int UPNP_TRANSPORT_STATE_UNKNOWN = 0;
        public static int UPNP_TRANSPORT_STATE_STOPPED = 1;
        public static int UPNP_TRANSPORT_STATE_PAUSED_PLAYBACK = 2;
        public static int UPNP_TRANSPORT_STATE_PAUSED_RECORDING = 3;
        public static int UPNP_TRANSPORT_STATE_PLAYING = 4;
        public static int UPNP_TRANSPORT_STATE_RECORDING = 5;
        public static int UPNP_TRANSPORT_STATE_TRANSITIONING = 6;
        public static int UPNP_TRANSPORT_STATE_NO_MEDIA_PRESENT = 7;
    };

    /**
     * Integer codes for transport status, with 0 for an unknown status.
     */
    public static class Status {
        public static int UPNP_TRANSPORT_STATUS_UNKNOWN = 0;
        public static int UPNP_TRANSPORT_STATUS_OK = 1;
        public static int UPNP_TRANSPORT_STATUS_ERROR_OCCURRED = 2;
        public static int UPNP_TRANSPORT_STATUS_VENDER = 3;
    };

    /**
     * Value naming the native object; 0 means not created or already released.
     */
    private long mNativeContext;
    private OnUPnPControlPointListener mListener;
    private Handler mHandler;

    public UPnPControlPoint(UPnPDevice device, OnUPnPControlPointListener listener)  {
        // The no-argument Handler binds to the Looper of the constructing thread, so every
        // listener callback runs on that thread and the constructor needs a thread with a Looper.
        mHandler = new Handler();
        // Built from the device's native handle, read through getHandleNative at construction
        // time.
        mNativeContext = newNativeContext( device.getHandle() );
        mListener = listener;
    }

    /**
     * closeNative leaves mNativeContext set, so release is still needed to free the context.
     */
    public void close() {
        closeNative();
    }

    protected void finalize() {
        release();
    }

    public double getCurrentTime() {
        return getCurrentTimeNative();
    }

    public double getDuration() {
        return getDurationNative();
    }

    public void load(final String url, final String mimeType, final String title) {
        Log.i(TAG, "load : " + url + " " + mimeType);
        loadNative(url, mimeType, title);
    }

    public void pause() {
        pauseNative();
    }

    public void play() {
        playNative();
    }

    /**
     * Resetting to 0 after the free makes later calls, including the one from finalize, skip
     * releaseNativeContext.
     */
    public void release() {
        if ( mNativeContext != 0 ) {
            releaseNativeContext();
            mNativeContext = 0;
        }
    }

    public void seek(double time) {
        seekNative(time);
    }

    public void stop() {
        stopNative();
    }

    // Callback method from native code
    //
    private void onTransportStateChanged(final int state) {
        Log.i(TAG, "onTransportStateChanged : " + state);

        // state is final so the posted Runnable sees this call's value; the listener is read when
        // the Runnable runs, not when it is posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if ( mListener != null ) {
                    mListener.onTransportStateChanged( UPnPControlPoint.this, state );
                }
            }
        });
    }

    private void onTransportStatusChanged(final int status) {
        Log.i(TAG, "onTransportStatusChanged : " + status);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if ( mListener != null ) {
                    mListener.onTransportStatusChanged( UPnPControlPoint.this, status );
                }
            }
        });
    }

    private void onCurrentTrackDurationChanged(final double duration) {
        Log.i(TAG, "onCurrentTrackDurationChanged : " + duration);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if ( mListener != null ) {
                    mListener.onCurrentTrackDurationChanged(UPnPControlPoint.this, duration);
                }
            }
        });
    }

    /**
     * Carries no value; like the other callbacks it reaches the listener on the Handler's thread.
     */
    private void onEndOfMedia() {
        Log.i(TAG, "onEndOfMedia");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if ( mListener != null ) {
                    mListener.onEndOfMedia(UPnPControlPoint.this);
                }
            }
        });
    }

    private native long newNativeContext(long deviceHandle);
    private native void releaseNativeContext();

    private native void pauseNative();
    private native void playNative();
    private native void closeNative();
    private native void stopNative();
    private native void loadNative(String url, String mimeType, String title);
    private native void seekNative(double time);

    private native double getDurationNative();
    private native double getCurrentTimeNative();
}
