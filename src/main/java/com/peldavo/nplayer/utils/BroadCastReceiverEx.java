/*
 * Forwards each received broadcast to one listener set through setOnReceiveListener; with no
 * listener the broadcast is only logged.
 */
package com.peldavo.nplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BroadCastReceiverEx extends BroadcastReceiver{
	
	private OnReceiveListener mOnReceiveListener=null;
	public interface OnReceiveListener
	{
		public abstract void onReceive(Context context, Intent intent);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("", "onReceiver");
		if(mOnReceiveListener!=null)
			mOnReceiveListener.onReceive(context, intent);
	}
	/**
	 * A later call replaces the earlier listener, and null stops forwarding.
	 */
	public void setOnReceiveListener(OnReceiveListener l)
	{
		mOnReceiveListener = l;
	}
	
}
