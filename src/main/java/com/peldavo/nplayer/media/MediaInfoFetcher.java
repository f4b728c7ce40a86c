/*
 * Wraps a native media-info context: the constructor creates it from the video source, fetch hands
 * a listener to native code, and native code reports back through onFetch or onError. Those two
 * methods post the listener call to mHandler, so listeners run on the thread whose Looper the
 * Handler was bound to. release stops further delivery by clearing mHandler under the object lock
 * and then frees the native context; finalize also calls release.
 */
package com.peldavo.nplayer.media;

import android.os.Handler;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaInfoFetcher  {
    public static String extractMediaFileInfo(String filename) {
        return  extractMediaFileInfoNative(filename);
    }

    public interface OnMediaInfoFetcherListener {
        void onFetch(MediaInfoFetcher mediaInfoFetcher, JSONObject mediaInfo);

        void onError(MediaInfoFetcher mediaInfoFetcher, String domain, int error, String message);
    }

    public void cancel() {
        cancelNative();
    }

    /**
     * The listener is passed in fetchNative's weak_this slot, and native code later hands it back
     * to onFetch or onError.
     */
    public void fetch(final String url, String referer, OnMediaInfoFetcherListener listener, boolean enableAutoSubs) {
        fetchNative(url, referer, listener, enableAutoSubs);
    }

    @Override
    protected void finalize() {
        release();
    }

    public String getLanguage() {
        return getLanguageNative();
    }

    /**
     * A second call does nothing, because mHandler is already null and mNativeContext is already
     * 0.
     */
    public void release() {
        synchronized (this) {
            if (mHandler != null) {
                // This drops callbacks that were posted but have not yet run, so no listener fires
                // after release.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }
        if (mNativeContext != 0) {
            releaseNativeContext();
            mNativeContext = 0;
        }
    }

    public void setLanguage(String language) {
        setLanguageNative(language);
    }

    public MediaInfoFetcher(String videoSrc) {
        mNativeContext = newNativeContext(videoSrc);
    }

    // Called from native code
    @SuppressWarnings("unused")
    private void onError(final OnMediaInfoFetcherListener listener, final String domain, final int errCode, final String errString) {
        // Holding the lock orders this check against release, so nothing new is posted once
        // mHandler has been cleared.
        synchronized (this) {
            if (mHandler != null) {
                final MediaInfoFetcher thiz = this;
                mHandler.post(
                        new Runnable() {
                            public void run() {
                                listener.onError(thiz, domain, errCode, errString);
                            }
                        });
            }
        }
    }

    // Called from native code
    @SuppressWarnings("unused")
    private void onFetch(final OnMediaInfoFetcherListener listener, final byte[] jsonBytes) {
        synchronized (this) {
            if (mHandler != null) {
                final MediaInfoFetcher thiz = this;
                mHandler.post(
                        new Runnable() {
                            public void run() {
                                try {
                                    // The bytes are decoded as UTF-8; if JSON parsing fails, the
                                    // stack trace is printed and the listener is not called.
                                    String string = new String(jsonBytes, Charset.forName("UTF-8"));
                                    JSONObject jsonObject = new JSONObject(string);
                                    listener.onFetch(thiz, jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }

    private native void cancelNative();

    private static native String extractMediaFileInfoNative(String filename);

    private native void fetchNative(String url, String referer, Object weak_this, boolean enableAutoSubs);

    private native String getLanguageNative();

    private native long newNativeContext(String videoSrc);

    private native void releaseNativeContext();

    private native void setLanguageNative(String language);

    /**
     * The Handler is built in the field initializer, so the no-argument Handler binds to the
     * Looper of the thread running the constructor, and that thread must have a Looper.
     */
    protected Handler mHandler = new Handler();

    private long mNativeContext;
}
