/*
 * Records uncaught crashes to a private file and, on a later launch over Wi-Fi, posts the saved
 * trace to a webhook as JSON. onCreate saves the existing default handler before installing its
 * own. That lets the crash handler write the trace through getStackTrace and writeToFile and then
 * hand the crash back. readFromFile consumes log.txt, and LogSendTask passes the text to sendLog
 * on a background thread. sendLog and SendDeviceInfoTask each build a message with a device
 * summary in body and one connectInfo entry, then send it through post_input_stream to URL
 * followed by CHANNEL.
 */
package com.peldavo.nplayer.utils;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JandiSenderApplication extends Application {

	public static final String TAG = "JandiSenderApplication";
	/**
	 * Webhook base address; every request goes to this followed by CHANNEL, so CHANNEL must hold
	 * the real webhook token before any send.
	 */
	private static String URL = "https://wh.jandi.com/connect-api/webhook/";
	/**
	 * Public and mutable, so sends use whatever value it holds at the moment they build the
	 * request.
	 */
	public static String CHANNEL = "YOUR_WEBHOOK_CHANNEL";

	UncaughtExceptionHandlerApplication handler = new UncaughtExceptionHandlerApplication();

	class UncaughtExceptionHandlerApplication implements
			Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread thread, Throwable e) {
			// The log and the file get the same text; the file copy outlives the crash and is
			// picked up by onCreate on a later start.
			Log.e(TAG, getStackTrace(e));
			writeToFile(getStackTrace(e));

			NLog.i(TAG, "write log");

			// Delegates to the handler that was the default before onCreate, so the platform's
			// normal crash handling still runs after the trace is saved.
			mUncaughtExceptionHandler.uncaughtException(thread, e);
		}
	}
	
	//captures stack trace for an exception and returns in a String format	 
	private String getStackTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        Throwable cause = throwable;
        
        // Each link in the cause chain is printed in turn, and printStackTrace already adds its
        // own Caused by sections; for A caused by B caused by C, the text holds A's trace with B
        // and C, then B's with C, then C's alone.
        while(cause != null) {
	        cause.printStackTrace(printWriter);
	        cause = cause.getCause();
        }
        String stacktraceAsString = writer.toString();
        printWriter.close();

        return stacktraceAsString;
	}
	
	/**
	 * The default handler in place before this class installed its own; set in onCreate and called
	 * by the crash handler.
	 */
	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
	@Override
	public void onCreate() {
		// Read before replacing it; otherwise getDefaultUncaughtExceptionHandler would return this
		// class's handler and the delegation would call itself.
		mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);
		super.onCreate();
		
		// A log left by an earlier crash is sent only over a connected Wi-Fi network; readFromFile
		// deletes the file, so each log gets one send attempt.
		if (isWifi(getApplicationContext()))
		{
			String logString = readFromFile();
			if (logString != null && logString.length() > 0)
			{
				// isProcessKill is false here, so the app keeps running after the upload.
				LogSendTask logTask = new LogSendTask(JandiSenderApplication.this, logString, false);
				logTask.execute();
				Log.i(TAG, "Exist log file");
			}
		}
	}

	/**
	 * Returns true as soon as any network whose type name is WIFI reports connected; mobile
	 * networks never make it true, and with no networks the result is false.
	 */
	public static boolean isWifi(Context context){
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    NetworkInfo [] networkInfoArray = connectivityManager.getAllNetworkInfo();
	    for (NetworkInfo networkInfo : networkInfoArray)
	    {
	    	if (networkInfo.getTypeName().equalsIgnoreCase("WIFI") == true)
	    	{
	    		if (networkInfo.isConnected() == true)
	    		{
	    			return true;
	    		}
	    	}
	    	if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE") == true)
	    	{
	    		networkInfo.isConnected();
	    	}
	    }
	    return false;
	}
	
	/**
	 * POSTs params as UTF-8 JSON with 10-second connect and read timeouts and returns the response
	 * body stream. Any exception is printed and yields null; HttpURLConnection's getInputStream
	 * throws for error status codes, so those also give null. The caller reads the returned
	 * stream.
	 */
	public static InputStream post_input_stream(Context ctx,String url, String params, String session_key) {
		InputStream is=null;
		try{
			URL adsUrl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection)adsUrl.openConnection();

			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Accept","application/vnd.tosslab.jandi-v2+json");
			connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			OutputStream os = connection.getOutputStream();
			os.write(params.getBytes("UTF-8"));
			os.flush();

			is=connection.getInputStream();

			return is;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Returns the whole content of log.txt, or an empty string when the file is missing or
	 * unreadable; once the file has been opened it is deleted, whether or not the read succeeds.
	 */
	private String readFromFile() {

		String ret = "";

		try {
			String path = this.getApplicationContext().getDir("log", Context.MODE_PRIVATE).getAbsolutePath();
			InputStream inputStream = openFileInput("log.txt");
			deleteFile("log.txt");
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				// readLine strips line terminators, so the lines of the trace are joined without
				// separators.
				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}

			deleteFile("log.txt");
		}
		catch (FileNotFoundException e) {
			NLog.e("login activity", "File not found: " + e.toString());
		}
		catch (IOException e) {
			NLog.e("login activity", "Can not read file: " + e.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Static, so it holds no reference to the application; sends logString off the main thread
	 * and, when isProcessKill is true, kills the current process after sendLog has returned.
	 */
	public static class LogSendTask extends AsyncTask<Void, Void, Void>
	{
		private Context context;
		private String logString;
		private boolean isProcessKill;

		public LogSendTask(Context context, String logString, boolean isProcessKill)
		{
			this.context = context;
			this.logString = logString;
			this.isProcessKill = isProcessKill;
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			sendLog(context, logString);
			return null;
		}
		@Override
		public void onPostExecute(Void result) 
		{
            super.onPostExecute(result);
            if (isProcessKill == true)
            {
            	android.os.Process.killProcess(android.os.Process.myPid());            	
            }
    	}
	}
	/**
	 * Non-static because doInBackground uses the application's package manager and context. A
	 * progress dialog is shown during the send, so mContext must be able to show dialogs, such as
	 * an activity.
	 */
	public class SendDeviceInfoTask extends AsyncTask<Void, Void, Boolean> 
	{
		private Context mContext;
		private String mMessage;
		private boolean mIsShowCompleteMessage;
		private ProgressDialog progress;
		
		public SendDeviceInfoTask(Context context, String message, boolean isShowCompleteMessage) 
		{
			mContext = context;
			mMessage = message;
			mIsShowCompleteMessage = isShowCompleteMessage;
		}
		/**
		 * This form never shows the completion alert.
		 */
		public SendDeviceInfoTask(Context context, String message) 
		{
			mContext = context;
			mMessage = message;
			
			mIsShowCompleteMessage = false;
		}
		@Override
		public Boolean doInBackground(Void... params) 
		{
			// The result is TRUE only when post_input_stream returns a stream; JSON errors, a
			// failed post and other exceptions all give FALSE.
			String request = URL+CHANNEL;	
			try {
				JSONObject json=new JSONObject();


				long now = System.currentTimeMillis();
				Date date = new Date(now);
				SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				String strDate = sdfNow.format(date);
				
			    String vName = "";
				try {
					// The version name stays empty if the package lookup fails, and the message is
					// still sent.
					vName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			    
				String modelUrl = Build.MODEL;
				// The body holds the timestamp, the model as a markdown link to a device search
				// with the URL-encoded model, then codename, release, brand and the version name
				// followed by empty parentheses.
				json.put("body", "Device Info"
						+ " [" + strDate + "] : " 
						+ "[["
							+ modelUrl
							+ "]](http://pdadb.net/index.php?m=device&s=list&search_exp=" + Util.urlEncoding(modelUrl,"UTF-8")
						+ ") " 
						+ Build.VERSION.CODENAME
						+ " "
						+ Build.VERSION.RELEASE + " "
						+ Build.BRAND + "  "
						+ "AppVersion : " + vName + " ()");
				
				JSONObject Message = new JSONObject();
				Message.put("title", "Message");
				// String.valueOf turns a null message into the text null rather than failing.
				Message.put("description", String.valueOf(mMessage));


				json.put("connectInfo", new JSONArray().put(Message));
				InputStream in = post_input_stream(getApplicationContext(), request, json.toString(), null);
				if (in != null)
				{
					Log.i("", "log send complete " + Util.convert_stream_to_string(in));

					return Boolean.TRUE;
				}
				else 
				{
					Log.i("", "log send fail");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return Boolean.FALSE;
		}
		@Override
		public void onPostExecute (Boolean result)
		{
			super.onPostExecute(result);
			
			// progress was created in onPreExecute, which runs before this on the main thread.
			progress.cancel();
			
			if (mIsShowCompleteMessage == true)
			{
				// Unboxing is fine here because doInBackground returns only TRUE or FALSE, never
				// null.
				if (result == true) 
				{
					Util.showAlert(mContext, "", "기기 정보 전송이 완료되었습니다.", "확인");
				}
				else
				{
					Util.showAlert(mContext, "", "기기 정보 전송이 실패 하였습니다. 잠시 후 다시 시도하여 주시기 바랍니다.", "확인");
				}
			}
		}
				
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			
			progress = ProgressDialog.show(mContext, "", "디바이스 정보 전송 중...");
		}

	}

	/**
	 * A blocking network call, so it must run off the main thread, as LogSendTask does. It builds
	 * body and connectInfo like SendDeviceInfoTask, but with the title Notes and the log text as
	 * description. The outcome goes only to the log.
	 */
	public static void sendLog(Context context, String logString) {
		String request = URL+CHANNEL;	
		try {
			JSONObject json=new JSONObject();


			PackageInfo pInfo;
			// A NameNotFoundException here falls to the generic catch, so nothing is sent.
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			
			int vCode = pInfo.versionCode;
			String vName = pInfo.versionName;

			long now = System.currentTimeMillis();
			Date date = new Date(now);
			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String strDate = sdfNow.format(date);
			String modelUrl = Build.MODEL;
			
			// The version part is formatted as name(code); versionName 1.2 and versionCode 12 give
			// AppVersion : 1.2(12).
			json.put("body", "[" + "[" + modelUrl + "]" + "]" + "(" + "http://pdadb.net/index.php?m=device&s=list&search_exp="
					+ Util.urlEncoding(modelUrl, "utf-8")
					+ ")" + " "
					+ Build.VERSION.CODENAME
					+ " "
					+ Build.VERSION.RELEASE
					
					+ " " + strDate
					+ " "
					+ String.format("AppVersion : %s(%d)", vName, vCode));
			
			JSONObject Message = new JSONObject();
			Message.put("title", "Notes");
			Message.put("description", String.valueOf(logString));
			json.put("connectInfo", new JSONArray().put(Message));
			
			NLog.i(TAG, "" + json.toString());
			
			InputStream in = post_input_stream(context, request, json.toString(), null);
			if (in != null)
			{
				// The response text is read only for logging.
				Log.i("", "log send complete " + Util.convert_stream_to_string(in));
			}
			else 
			{
				Log.i("", "log send fail");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * MODE_PRIVATE replaces any existing log.txt, so only the latest crash trace is kept until the
	 * next upload.
	 */
	private void writeToFile(String logString) {
		try {

			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(JandiSenderApplication.this.openFileOutput("log.txt", Context.MODE_PRIVATE));
			outputStreamWriter.write(logString);
			outputStreamWriter.close();
		} catch (IOException e) {
			NLog.e("Exception", "File write failed: " + e.toString());
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the host part of url, or null when the text is not a valid URI or the URI has no
	 * host.
	 */
	public static String getDomainName(String url){
	    try
	    {
	       return new URI(url).getHost();
	    }
	    catch(Exception ex)
	    {
	       return null;
	    }
	}
}
