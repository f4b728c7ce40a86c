/*
 * Java facade over a native HTTP server whose state sits behind the handle in mNativeContext. init
 * creates that handle for a port, and release frees it and zeroes it. Most public methods forward
 * directly to a native counterpart; isRunning is the only one that checks for a zero handle first.
 * onPutFile relays an upload's file name and byte counts to one listener. The class also issues
 * proxy URLs, UPnP proxy URLs whose native entry is freed on finalize, and HLS sessions.
 */
package com.peldavo.nplayer.net;

import android.util.Log;

import org.json.JSONObject;

public class HttpServer {

    public final String TAG = "HttpServer";
    /**
     * Ties a native UPnP proxy URL to this object's lifetime: the URL is obtained on construction
     * and freed in finalize. Callers must keep this object reachable for as long as they use the
     * URL string.
     */
    public class UPnPProxyUrl {

        private HttpServer mServer;
        private String mUrl;
        public UPnPProxyUrl(HttpServer server, String url, String contentType) {
            mServer = server;
            mUrl = mServer.getUPnPProxyUrlNative(url, contentType);
        }

        @Override
        protected void finalize() {
            mServer.freeUPnPProxyUrlNative(mUrl);
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /**
     * Handle to native server state; 0 means init was not called yet or release already ran.
     */
    private long mNativeContext;
    private static HttpServer sSharedServer;

    public interface OnPutFileListener {
        void onPutFile(HttpServer server, String destFileName, long size, long totalBytes);
    }

    private OnPutFileListener mOnPutFileListener;

    protected void onPutFile(String destFileName, long size, long totalBytes) {
        Log.i(TAG, "onPutFile : " + destFileName);
        if (mOnPutFileListener != null) {
            mOnPutFileListener.onPutFile(this, destFileName, size, totalBytes);
        }
    }

    /**
     * Created on first use without a port, so init must still be called on the returned instance
     * before it can run.
     */
    public static HttpServer sharedServer() {
        if (sSharedServer == null) {
            sSharedServer = new HttpServer();
        }
        return sSharedServer;
    }

    private native long newNativeContext(int port);
    private native void releaseNativeContext();
    private native void startNative();
    private native void stopNative();
    private native void restartNative();
    private native int getPortNative();
    private native void setDocumentRootNative(String documentRoot);
    private native String getDocumentRootNative();
    private native boolean isRunningNative();
    private native void addCredentialNative(String userName, String password);
    private native void removeCredentialNative(String userName);
    private native void removeCredentialAllNative();
    private native String getProxyUrlNative(String url);
    private native String getUPnPProxyUrlNative(String url, String contentType);
    private native void freeUPnPProxyUrlNative(String url);
    private native long createHLSSessionNative(String url, String optionsString);
    private static native String getLocalAddressNative();

    public void init(int port) {
        mNativeContext = newNativeContext(port);
    }

    @Override
    protected void finalize() {
        // Covers owners that never call release; it does no harm after an explicit release because
        // the handle is already 0.
        release();
    }

    public void release() {
        Log.e(TAG, "HttpServer release start : " + mNativeContext);
        mOnPutFileListener = null;
        // Zeroing the handle after releaseNativeContext makes later release calls, including the
        // one from finalize, skip native code.
        if (mNativeContext != 0) {
            releaseNativeContext();
            mNativeContext = 0;
        }
        Log.e(TAG, "HttpServer release end");
    }

    public void start() {
        startNative();
    }

    public void stop() {
        Log.e(TAG, "HttpServer stop start");
        stopNative();
        Log.e(TAG, "HttpServer stop end");
    }

    public void restart() {
        restartNative();
    }

    public boolean isRunning() {
        // Keeps native code from being called before init or after release.
        if (mNativeContext == 0) {
            return false;
        }
        return isRunningNative();
    }

    public int getPort() {
        return getPortNative();
    }

    public void setDocumentRoot(String documetnRoot) {
        setDocumentRootNative(documetnRoot);
    }

    public String getDocuemtnRoot() {
        return getDocumentRootNative();
    }

    public void addCredential(String userName, String password) {
        addCredentialNative(userName, password);
    }

    public void removeCredential(String userName) {
        removeCredentialNative(userName);
    }

    public void removeCredentialAll() {
        removeCredentialAllNative();
    }

    public void setOnPutFileListener(OnPutFileListener listener) {
        mOnPutFileListener = listener;
    }

    public String getProxyUrl(String url) {
        return getProxyUrlNative(url);
    }

    public UPnPProxyUrl getUPnPProxyUrl(String url, String contentType) {
        return new UPnPProxyUrl(this, url, contentType);
    }

    public HLSSession createHLSSession(String url, JSONObject options) {
        // options must be non-null because toString is called on it; the native side receives the
        // JSON text. A zero handle means creation failed and yields null.
        long session = createHLSSessionNative(url, options.toString());
        if (session != 0) {
            return new HLSSession(session);
        }
        return null;
    }

    public static String getLocalAddress() {
        return getLocalAddressNative();
    }
}
