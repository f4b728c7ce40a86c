/*
 * Wraps a native OAuth2 context for one cloud service, picked by a name string in a private
 * constructor reached only through the static factories. Callers fetch the authorize URL and
 * redirect URI, obtain a code, then call login; success and error arrive via onLogin and onError,
 * posted to the Handler of the constructing thread. release frees the native context once, and
 * finalize calls it as a fallback.
 */
package com.peldavo.nplayer.net;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuth2 {

	public interface OnOAuth2Listener {
		void onLogin(OAuth2 oauth, JSONObject json);
		void onError(OAuth2 oauth, String domain, int errCode, String errMsg);
	}
	
	private long mNativeContext;
	/**
	 * Bound to the Looper of the constructing thread; listener calls run there.
	 */
	protected Handler mHandler = new Handler();

	private OAuth2(String service) {
		mNativeContext = newNativeContext(service);
	}
	
	public static OAuth2 newDropBox() {
		return new OAuth2("Dropbox");
	}

	public static OAuth2 newAmazonCloudDrive() {
		return new OAuth2("Amazon Cloud Drive");
	}

	public static OAuth2 newOneDrive() {
		return new OAuth2("OneDrive");
	}

	public static OAuth2 newPCloud() {
		return new OAuth2("pCloud");
	}

	public static OAuth2 newGoogleDrive() {
		return new OAuth2("Google Drive");
	}

	public static OAuth2 newBox() {
		return new OAuth2("Box");
	}

	private native long newNativeContext(String obj_name);
	private native String getAuthorizeUrlNative();
	private native String getRedirectUriNative();
	private native void loginNative(String code, Object listener);
	private native void releaseNativeContext();

	/**
	 * JSON is parsed on the handler thread; if parsing throws, the stack trace is printed and the
	 * listener gets neither onLogin nor onError.
	 */
	private void onLogin(final OnOAuth2Listener listener, final String json) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					listener.onLogin(OAuth2.this, new JSONObject(json));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void onError(final OnOAuth2Listener listener, final String domain, final int errCode, final String errMsg) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				listener.onError(OAuth2.this, domain, errCode, errMsg);
			}
		});
	}
	
	public String getAuthorizeUrl() {
		return getAuthorizeUrlNative();
	}
	
	public String getRedirectUri() {
		return getRedirectUriNative();
	}
	
	public void login(String code, OnOAuth2Listener listener) {
		loginNative(code, listener);
	}
	
	/**
	 * Calling this again is harmless; unlike NetClient, the handler is kept, so callbacks already
	 * posted still run.
	 */
	public void release() {
		if (mNativeContext != 0) {
			releaseNativeContext();
			mNativeContext = 0;
		}
	}
	
	protected void finalize() {
		release();
	}
	
}
