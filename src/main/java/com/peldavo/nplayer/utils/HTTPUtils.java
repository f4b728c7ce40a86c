/*
 * Sends HTTP GET, POST and HEAD requests and keeps their cookies in the WebView CookieManager. The
 * POST and GET methods attach the stored cookies for the URL's host and record every Set-Cookie
 * response header through saveCookie. They return the body of a 200 or error response as a string.
 * A 301, 302 or 303 is followed by calling get_input_stream again on the Location, passing a
 * cookie only when the host stays the same. Timeouts are rethrown as a plain Exception with a
 * fixed message.
 */
package com.peldavo.nplayer.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTTPUtils
{
	private static final String TAG = HTTPUtils.class.getName();
	
	/**
	 * Form-encodes postParams as key=value pairs joined by '&', each side URL-encoded in UTF-8, so
	 * {"q": "a b"} becomes "q=a+b"; an empty map sends an empty body.
	 */
	public static String post_input_stream(Context context, String url, HashMap<String,String> postParams, String userAgent, String cookie) throws Exception
	{
		StringBuilder sbParams = new StringBuilder();
		String paramsEnc;
		for(Map.Entry<String, String> entry : postParams.entrySet()) {
			
			if(sbParams.length()!=0) sbParams.append('&');
			sbParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			sbParams.append('=');
			sbParams.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		paramsEnc = sbParams.toString();
		byte[] rawParams = paramsEnc.getBytes("UTF-8");
		HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
		con.setRequestMethod("POST");
		// The length is taken from the UTF-8 bytes rather than the character count, so non-ASCII
		// values are sized by their encoded form.
		con.setRequestProperty("Content-Length", String.valueOf(rawParams.length));
		if (userAgent != null) {
			con.setRequestProperty("User-Agent", userAgent);
		}
	
		con.setInstanceFollowRedirects(true);
		con.setDoOutput(true);
		// Unlike get_input_stream, this method sets no connect or read timeout and always reads
		// the cookie from CookieManager; the cookie argument is used only for a redirect.
		String domainName = getDomainName(url);
		if(domainName!=null)
		{
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			String cookieStr = cookieManager.getCookie(domainName);
			cookieSyncManager.sync();
			if(cookieStr!=null&&cookieStr.length()>0)
			{
				con.setRequestProperty("Cookie", cookieStr);
				Log.i("", "cookie set");
			}
		}
		try
		{
			// Writing the body sends the request; getResponseCode then waits for the reply, and
			// saveCookie stores cookies whatever the status.
			con.getOutputStream().write(rawParams);
			int responseCode = con.getResponseCode();
			saveCookie(context, url, con);
			InputStream in;
			
			String responseStr=null;
			boolean bLocation = false;
			String location = null;
			if(responseCode==200)
			{
				in = con.getInputStream();
				responseStr = Util.convert_stream_to_string(in);
				Log.i(TAG, "getContentLength : " + con.getContentLength());
			}
			else if(responseCode==302 ||responseCode == 301 || responseCode == 303)
			{
				// A redirect body is not read; a Set-Cookie header on the redirect replaces the
				// cookie argument before it is filtered by host.
				bLocation = true;
				String strC = con.getHeaderField("Set-Cookie");
				if(strC!=null)
					cookie = strC;
				location = con.getHeaderField("Location");
			}
			else
			{
				in = con.getErrorStream();
				responseStr = Util.convert_stream_to_string(in);
			}
			con.disconnect();
			if (bLocation == true)
				cookie = cookieForRedirect(url, location, cookie);
			
			// Returns the result of a GET on the Location, so a redirected POST is never posted
			// again.
			if (bLocation == true)
				responseStr = get_input_stream(context, location, userAgent, cookie);
			
			return responseStr ;
		}
		catch(ConnectTimeoutException e)
		{
			throw  new Exception("네트워크 연결시간이 초과되었습니다. 다시 시도 하여 주십시오");
		}catch (SocketTimeoutException e)
		{
			Log.e(TAG, "SocketTimeoutException : " + e.getMessage());
			throw new Exception("네트워크 연결시간이 초과되었습니다. 다시 시도 하여 주십시오.");

		}
	}
	/**
	 * Same as the full form, with no user agent and no cookie.
	 */
	public static String post_input_stream(Context context, String url, HashMap<String,String> postParams) throws Exception
	{
		return post_input_stream(context, url, postParams, null, null);
	}
	/**
	 * Passes the cookie on only when the redirect stays on the same host, compared ignoring case.
	 * A relative Location has no host and drops the cookie, as does a URL that fails to parse.
	 */
	private static String cookieForRedirect(String url, String location, String cookie)
	{
		String host = getDomainName(url);
		String target = getDomainName(location);
		if (host != null && host.equalsIgnoreCase(target))
			return cookie;
		return null;
	}
	/**
	 * Returns null when the URL does not parse or has no host part.
	 */
	private static String getDomainName(String url)
	{
	    try {
	        URI uri = new URI(url);
	        String domain = uri.getHost();
	        return domain;
	    }catch (Exception e) {
			return null;
		}
	}
	/**
	 * Uses 10-second connect and read timeouts. An explicit cookie is sent as is; with none, the
	 * stored cookie for the host is sent and kept for a redirect.
	 */
	public static String get_input_stream(Context context, String url, String userAgent, String cookie) throws Exception
	{
		HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
		if (userAgent != null) {
			con.setRequestProperty("User-Agent", userAgent);
		}
		con.setConnectTimeout(10000);//10초 이상은 안기다려줌
		con.setReadTimeout(10000);//데이터를 못읽을시(네트워크등)10초 이상 안기다려줌
		con.setRequestMethod("GET");
		con.setDoInput(true);
		con.setInstanceFollowRedirects(true);
		con.setRequestProperty("Accept-Charset", "UTF-8");
		if (userAgent != null && userAgent.length()>0)
		{
			con.setRequestProperty("User-Agent", userAgent);
		}
		if (cookie != null)
		{
			con.setRequestProperty("Cookie", cookie);
		}
		else
		{
			String domainName = getDomainName(url);
			if(domainName!=null)
			{
				CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
				CookieManager cookieManager = CookieManager.getInstance();
				String cookieStr = cookieManager.getCookie(domainName);
				cookieSyncManager.sync();
				if(cookieStr!=null&&cookieStr.length()>0)
				{
					Log.i("", "cookie set");
					con.setRequestProperty("Cookie", cookieStr);
					cookie = cookieStr;
				}
				
			}
		}
		try
		{
			int responseCode = con.getResponseCode();
			saveCookie(context, url, con);
			InputStream in;
			String responseStr=null;
			boolean bLocation = false;
			String location = null;
			if(responseCode==200)
			{
				in = con.getInputStream();
				responseStr = Util.convert_stream_to_string(in);
				Log.i(TAG, "getContentLength : " + con.getContentLength());
			}
			else if(responseCode==302 ||responseCode == 301 || responseCode == 303)
			{
				bLocation = true;
				String strC = con.getHeaderField("Set-Cookie");
				if(strC!=null)
					cookie = strC;
				location = con.getHeaderField("Location");
				// Filtering happens before disconnect here, with the same host rule as in
				// post_input_stream.
				cookie = cookieForRedirect(url, location, cookie);
			}
			else
			{
				in = con.getErrorStream();
				responseStr = Util.convert_stream_to_string(in);
				
			}
			con.disconnect();
			
			// Each redirect adds one recursive call with the filtered cookie.
			if (bLocation == true)
				responseStr = get_input_stream(context, location, userAgent, cookie);
			
			return responseStr ;
		}
		catch(ConnectTimeoutException e)
		{
			throw  new Exception("네트워크 연결시간이 초과되었습니다. 다시 시도 하여 주십시오");
		}catch (SocketTimeoutException e)
		{
			Log.e(TAG, "SocketTimeoutException : " + e.getMessage());
			throw new Exception("네트워크 연결시간이 초과되었습니다. 다시 시도 하여 주십시오.");

		}
	}
	/**
	 * Returns the status code of a HEAD request with stored cookies attached; a connect timeout is
	 * rethrown, and any other failure is logged and yields -1.
	 */
	public static int head_input_stream(Context context, String url) throws Exception
	{
		DefaultHttpClient client = new DefaultHttpClient();
		HttpHead req = new HttpHead(url);
		String domainName = getDomainName(url);
		if(domainName!=null)
		{
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			String cookieStr = cookieManager.getCookie(domainName);
			cookieSyncManager.sync();
			if(cookieStr!=null&&cookieStr.length()>0)
			{
				req.setHeader("Cookie", cookieStr);
				Log.i("", "cookie set");
			}
		}
		try
		{
			HttpResponse response = client.execute(req);
			return response.getStatusLine().getStatusCode();
		}
		catch(ConnectTimeoutException e)
		{
			throw  new Exception("네트워크 연결시간이 초과되었습니다. 다시 시도 하여 주십시오");
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Keeps only the name and value of the first cookie parsed from each header, dropping
	 * attributes such as path and expiry. Each one is stored under the request URL's host and
	 * synced right after.
	 */
	private static void saveCookie(Context context, String url, HttpURLConnection con)
	{
		String domainName = getDomainName(url);
		Map<String, List<String>> headerMap =  con.getHeaderFields();
		
		if (headerMap.containsKey("Set-Cookie")) {
			CookieSyncManager.createInstance(context);
			final CookieManager cookieManager = CookieManager.getInstance();
			List<String> cookies = headerMap.get("Set-Cookie");
			
			String cookieStr = null;
			for (String cookie : cookies) {
				
				cookieStr = HttpCookie.parse(cookie).get(0).getName() + "=" + HttpCookie.parse(cookie).get(0).getValue();
				cookieManager.setCookie(domainName, cookieStr);
				CookieSyncManager.getInstance().sync();
			}
			
		}
	}
	

}
