/*
 * Wraps a native file-listing client for one backend type, chosen by name when the object is
 * built, and relays its results to Java listeners. enumerate and remove hand a listener to native
 * code, and the protected onError/onSetup/onItem/onComplete/onTearDown overloads forward each
 * event to that listener, either directly or posted to mHandler depending on
 * mIsRetOnMessageHandler. mHandler and mNativeContext are shared with release(), which drops
 * pending posts and frees the native context once. isNetClientType maps a URI prefix to one of the
 * backend type names.
 */
package com.peldavo.nplayer.net;

import android.os.Handler;

import java.nio.charset.Charset;

public class NetClient {

	public static final String ITEM_TYPE_SERVER = "Server";
	public static final String ITEM_TYPE_DIRECTOY = "Directory";
	public static final String ITEM_TYPE_FILE = "File";
	
	/**
	 * Key strings are case sensitive as written, so "URL" and "url" are different keys.
	 */
	public static final String KEY_ITEM_URL = "URL";
	public static final String KEY_ITEM_TYPE = "type";
	public static final String KEY_ITEM_NAME = "name";
	public static final String KEY_ITEM_FILE_SIZE = "fileSize";
	public static final String KEY_ITEM_FILE_MODIFIED_DATE = "fileModifiedDate";
	public static final String KEY_ITEM_INDEX = "index";
	
	/**
	 * isNetClientType returns each of these except TYPE_NONE.
	 */
	public static final String TYPE_NONE = "none";
	public static final String TYPE_SMB = "SMB";
	public static final String TYPE_FTP = "FTP";
	public static final String TYPE_WEBDAV = "WebDAV";
	public static final String TYPE_LOCAL = "Local";
	public static final String TYPE_SFTP = "SFTP";
	public static final String TYPE_NFS = "NFS";
	public static final String TYPE_GOOGLE_DRIVE = "Google Dirve";

	public static final String KEY_ITEM_ENCODING = "Encoding";
	public static final String KEY_ITEM_TRANSFER_MODE = "TransferMode";

	public static final String TAG = "NetClient";
	// When set, listener callbacks are posted to mHandler instead of being called directly
	private boolean mIsRetOnMessageHandler = true;
	/**
	 * Every event carries the client that raised it; items arrive as JSON text already decoded
	 * from UTF-8 bytes.
	 */
	public interface OnEnumerateListener {
		public void onError(NetClient client, String domain, int errCode, String errMsg);
		public void onSetup(NetClient client);
		public void onItem(NetClient client, String json);
		public void onComplete(NetClient client);
		public void onTearDown(NetClient client);
	}

	/**
	 * Same shape as OnEnumerateListener but a separate type, so the overloads below route remove
	 * events and enumerate events apart.
	 */
	public interface OnRemoveListener {
		public void onError(NetClient client, String domain, int errCode, String errMsg);
		public void onSetup(NetClient client);
		public void onItem(NetClient client, String json);
		public void onComplete(NetClient client);
		public void onTearDown(NetClient client);
	}

	/**
	 * Handle for the native context; 0 means released, which release() checks so the native side
	 * is freed only once.
	 */
	private long mNativeContext;
	/**
	 * new Handler() binds to the Looper of the thread that builds this object, so posted callbacks
	 * run on that thread; release() sets it to null.
	 */
	protected Handler mHandler = new Handler();

	/**
	 * Every dispatcher follows this pattern: in posting mode the null check and post run under the
	 * lock on this, so they cannot interleave with release() nulling mHandler; after release,
	 * posted events are dropped silently, while direct mode still calls the listener on the
	 * caller's thread.
	 */
	protected void onError(final OnEnumerateListener listener, final String domain, final int errCode, final String errMsg ) {
		if (mIsRetOnMessageHandler) {
			synchronized(this) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(NetClient.this, domain, errCode, errMsg);
						}
					});
				}
			}
		} else
			listener.onError(NetClient.this, domain, errCode, errMsg);
	}

	protected void onError(final OnRemoveListener listener, final String domain, final int errCode, final String errMsg ) {
		if (mIsRetOnMessageHandler) {
			synchronized(this) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onError(NetClient.this, domain, errCode, errMsg);
						}
					});
				}
			}
		} else
			listener.onError(NetClient.this, domain, errCode, errMsg);
	}

	protected void onSetup(final OnEnumerateListener listener) {
		if (mIsRetOnMessageHandler) {
			synchronized(this) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSetup(NetClient.this);
						}
					});
				}
			}
		} else
			listener.onSetup(NetClient.this);
	}

	protected void onSetup(final OnRemoveListener listener) {
		if (mIsRetOnMessageHandler) {
			synchronized(this) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onSetup(NetClient.this);
						}
					});
				}
			}
		} else
			listener.onSetup(NetClient.this);
	}

	protected void onItem(final OnEnumerateListener listener, byte[] data) {
		// Decoded before the dispatch choice so both paths hand over the same string; bytes that
		// are not valid UTF-8 become replacement characters rather than throwing.
		final String json = new String(data, Charset.forName("UTF-8"));
		if (mIsRetOnMessageHandler) {
			synchronized(this) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onItem(NetClient.this, json);
						}
					});
				}
			}
		} else
			listener.onItem(NetClient.this, json);
	}
	protected void onItem(final OnRemoveListener listener, byte[] data) {
		final String json = new String(data, Charset.forName("UTF-8"));
		if (mIsRetOnMessageHandler) {
			synchronized(this) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onItem(NetClient.this, json);
						}
					});
				}
			}
		} else
			listener.onItem(NetClient.this, json);
	}


	protected void onComplete(final OnEnumerateListener listener) {
		if (mIsRetOnMessageHandler) {
			synchronized(this) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onComplete(NetClient.this);
						}
					});
				}
			}
		} else
			listener.onComplete(NetClient.this);
	}
	protected void onComplete(final OnRemoveListener listener) {
		if (mIsRetOnMessageHandler) {
			synchronized(this) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onComplete(NetClient.this);
						}
					});
				}
			}
		} else
			listener.onComplete(NetClient.this);
	}
	protected void onTearDown(final OnEnumerateListener listener) {
		if (mIsRetOnMessageHandler) {
			synchronized(this) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onTearDown(NetClient.this);
						}
					});
				}
			}
		} else
			listener.onTearDown(NetClient.this);
	}
	protected void onTearDown(final OnRemoveListener listener) {
		if (mIsRetOnMessageHandler) {
			synchronized(this) {
				if (mHandler != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onTearDown(NetClient.this);
						}
					});
				}
			}
		} else
			listener.onTearDown(NetClient.this);
	}

	/**
	 * Frees the native context if release() was not called; when it was, mNativeContext is 0 and
	 * nothing is freed twice.
	 */
	protected void finalize() {
		release();
	}

	public NetClient() {
		// "Local" is the same string as TYPE_LOCAL.
		mNativeContext = newNativeContext("Local");
	}

	public NetClient(String type) {
		mNativeContext = newNativeContext(type);
	}

	public static String isNetClientType(String uri) {
		if (uri.toLowerCase().startsWith("http"))
			return TYPE_WEBDAV;
		else if (uri.toLowerCase().startsWith("ftp"))
			return TYPE_FTP;
		else if (uri.toLowerCase().startsWith("sftp"))
			return TYPE_SFTP;
		else if (uri.toLowerCase().startsWith("/"))
			return TYPE_LOCAL;
		else if (uri.toLowerCase().startsWith("file"))
			return TYPE_LOCAL;
		else if (uri.toLowerCase().startsWith("smb"))
			return TYPE_SMB;
		else if (uri.toLowerCase().startsWith("nfs"))
			return TYPE_NFS;
		else if (uri.toLowerCase().startsWith("googledrive"))
			return TYPE_GOOGLE_DRIVE;

		return null;
	}

	private native void removeNative(String[] path, Object obj);
	private native long newNativeContext(String objString);
	private native void releaseNativeContext();
	private native void enumerateNative(String path, Object obj);
	private native void cancelNative();
	
	public void enumerate(String path, OnEnumerateListener listener) {
		// Returns without a result value; entries, errors and completion come back only through
		// the listener.
		enumerateNative(path, listener);
	}
	
	public void cancel() {
		cancelNative();
	}

	public void remove(String[] paths, OnRemoveListener listener) {
		removeNative(paths, listener);
	}

	/**
	 * Read on every dispatch without locking, so it should be set before enumerate or remove
	 * starts.
	 */
	public void setRetOnMessageHandler(boolean isRetOnMessageHandler) {
		mIsRetOnMessageHandler = isRetOnMessageHandler;
	}

	/**
	 * The handler is cleared first so no queued callback runs after the native context is gone;
	 * calling this again is harmless since both steps check their state.
	 */
	public void release() {
		synchronized(this) {
			if (mHandler != null)
				mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		if (mNativeContext != 0) {
			releaseNativeContext();
			mNativeContext = 0;
		}
	}
}
