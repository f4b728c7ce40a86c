/*
 * Runs a listener's three callbacks as an AsyncTask: onPreExecute and onPostExecute on the main
 * thread, around doInBackground on a worker thread. A null listener makes each step do nothing.
 */
package com.peldavo.nplayer.utils;

import android.os.AsyncTask;

public class DoAsyncTask extends AsyncTask<Void, Void, Void>
{
	private OnDoAsyncTaskListener mOnDoAsyncTaskListener = null;
	public interface OnDoAsyncTaskListener
	{
		public abstract void onPreExecute();
		public abstract void doInBackground();
		public abstract void onPostExecute();
	}
	
	@Override
	protected Void doInBackground(Void... arg0)
	{
		// Runs on the worker thread, so this listener callback must not touch views.
		if(mOnDoAsyncTaskListener!=null)
			mOnDoAsyncTaskListener.doInBackground();
		return null;
	}
	
	@Override
    public void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		if(mOnDoAsyncTaskListener!=null)
			mOnDoAsyncTaskListener.onPostExecute();
	}
	
	public DoAsyncTask(OnDoAsyncTaskListener _OnDoAsyncTaskListener)
	{
		mOnDoAsyncTaskListener = _OnDoAsyncTaskListener;
	}
	
	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
		if(mOnDoAsyncTaskListener!=null)
			mOnDoAsyncTaskListener.onPreExecute();
		
	}
	
}
