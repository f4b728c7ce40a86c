/*
 * Wraps a CDNDRM instance with the Android-side work around DRM downloads: storage paths, download
 * sessions and HTTP range headers, a time-stamp license file, and subtitle and watermark files
 * fetched over HTTP(S). The constructor takes rootPath from the first app-specific external files
 * directory and sets up the DRM object, user agent and connectivity manager. One of the init
 * overloads must run next. It appends the folder name to rootPath, creates the folders, prepares
 * the database file, initializes the DRM layer and reads its proxy port. Most content methods pass
 * paths through resolveContentPath, so they depend on that rootPath. A download is prepared by
 * getDownloadRequest, sent with getDownloadAuthHttpHeaderProperty, and checked by endDownload once
 * it ends.
 */
package com.ixlefen.sdk.dao;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.ixlefen.movieplayer.CDNDRM;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

import drm.ErrorCode;

import content.ContentInfo;
import content.CustomerInfo;
import download.DownloadContext;
import download.DownloadInfo;
import session.DownloadSession;

import logging.Logger;

/**
 * Holds mutable per-instance state (rootPath, deviceId, proxyPort, the connectivity manager and
 * the DRM object), so one instance is expected per set of content paths. Several methods read that
 * state without synchronization; writeLicense is the only synchronized method.
 */
public class CDNDownloadSDK
{
	/**
	 * Error number : unknown error
	 */
	public static final int ERROR_UNKNOWN = -1;
	/**
	 * Error number : server or network error
	 */
	public static final int ERROR_SERVER_ERROR = -2;
	/**
	 * Error number : no space
	 */
	public static final int ERROR_NO_SPACE = -3;
	/**
	 * Error number : file error
	 */
	public static final int ERROR_FILE = -4;
	/**
	 * Error number : download completed
	 */
	public static final int ERROR_DWONLOADCOMPLETE = -5;
	/**
	 * Error number : authenticate
	 */
	public static final int ERROR_AUTH_FAIL = -6;

	/**
	 * Error number : file not found
	 */
	public static final int ERROR_FILE_NOTFOUND = -7;

	/**
	 * Fixed byte count added to the content size of DRM sessions in the range and space
	 * calculations. getDownloadRequest also uses the literal 4110, so the two values have to
	 * change together.
	 */
	public static final int HEADER_SING_SIZE = 4110;
	/**
	 * The license file lives at filesDir/.license/edumgr. makeLicense, readLicense, writeLicense,
	 * removeLicense and isLicenseFileExists all build that same path from these two fields.
	 */
	private final String licenseFolderName = ".license";
	private final String licenseFileName = "edumgr";
	private Context appContext;

	/**
	 * Starts as the first external files directory, or stays empty when none exists. Each init
	 * call appends its folder name, so the value grows with every call. resolveContentPath strips
	 * this prefix from content paths.
	 */
	private String rootPath = "";

	/**
	 * Prepended by cdnPlayerUrl to a root-relative content path.
	 */
	private String playerUrlPrefix = "/cddr_dnp";

	/**
	 * Appended after the package name to every external storage base. isSDCardEnable cuts a path
	 * at this segment before it checks the storage.
	 */
	private String cdnFolderName = "/.CDN";
	/**
	 * Stays -1 until an init overload reads the port from drmManager after the DRM layer is
	 * initialized.
	 */
	private int proxyPort = -1;

	/**
	 * Set only by the three-argument init. When it is null or empty, getDeviceId falls back to
	 * asking drmManager.
	 */
	private String deviceId;
	private String deviceInfo = "";
	/**
	 * Built once in deviceUserAgentDesc during construction and returned by getDeviceUserAgent.
	 */
	private String deviceUserAgent = "";

	private ConnectivityManager connectivityManager;

	private CDNDRM drmManager = null;

	/**
	 * Text appended to, or used as, exception messages when folder or file creation fails.
	 */
	public String err_folder = "folder create fail";
	public String device_id_fail = "get device id fail";
	
	/**
	 * Recorded by setDebuglog. Both init overloads still call drmManager.setLog(true, true) on
	 * their own.
	 */
	private boolean verboseLog = false;
	private boolean debugLog = false;

	/**
	 * Order matters: appContext must be set before deviceUserAgentDesc reads package data, and
	 * drmManager must exist before deviceUserAgentDesc hands it the user-agent parts.
	 */
	public CDNDownloadSDK(Context context)
	{
		appContext = context;
		// Entries of the returned array can be null for volumes that are not mounted. Only index 0
		// is used, and when it is null rootPath keeps its empty default.
		File[] files = ContextCompat.getExternalFilesDirs(context, null);
		boolean existExt = files.length > 0;
		if (existExt)
		{
			// 1개이상
			if (files[0] != null)
			{
				String cdnContentPath = files[0].getAbsolutePath();
				Log.d("duks", "getExternalFilesDirs ==>" + cdnContentPath);
				rootPath = cdnContentPath;
			}
		}

		drmManager = new CDNDRM(context);
		deviceUserAgentDesc();

		initConnectivityManager(context);
	}

	/**
	 * Uses a caller-supplied device id instead of the one drmManager would produce. The id is
	 * stored in this.deviceId, so later getDeviceId calls return it.
	 */
	public String init(Context context, String folderName, String deviceId) throws Exception
	{
		rootPath = rootPath + folderName;
		if (deviceId != null)
		{
			// Trimming comes before the emptiness test, so an id made only of spaces is rejected
			// like an empty one. A null id is not rejected here and is stored as is.
			deviceId = deviceId.trim();
		}
		if ("".equals(deviceId))
		{
			throw new Exception(drmManager.getExceptionTag() + device_id_fail);
		}
		this.deviceId = deviceId;
		// The folder chain must exist before dbCheckInit runs. When the database file is missing,
		// dbCheckInit lists and clears rootPath, and File.list returns null for a directory that
		// does not exist.
		String libraryPath = setMakeFolderInnerSD(context, rootPath);
		Logger.i("LIBRARY : " + libraryPath);
		dbCheckInit(folderName);
		// The DRM layer is given rootPath as its library path. proxyPort is only meaningful after
		// this call returns.
		drmManager.drm_initailize(context, this.deviceId, libraryPath);
		drmManager.setLog(true, true);
		proxyPort = drmManager.getProxyPort();
		return deviceId;
	}

	/**
	 * Same sequence as the three-argument init, but the id comes from getDeviceId. That returns a
	 * previously stored id if there is one, otherwise drmManager's id. The result is returned but
	 * not stored in this.deviceId.
	 */
	public String init(Context context, String folderName) throws Exception
	{
		rootPath = rootPath + folderName;
		String currentDeviceId = getDeviceId(context);
		if (currentDeviceId != null)
		{
			currentDeviceId = currentDeviceId.trim();
		}
		if ("".equals(currentDeviceId))
		{
			throw new Exception(drmManager.getExceptionTag() + device_id_fail);
		}
		String libraryPath = setMakeFolderInnerSD(context, rootPath);
		Logger.i("LIBRARY : " + libraryPath);
		dbCheckInit(folderName);
		drmManager.drm_initailize(context, currentDeviceId, libraryPath);
		drmManager.setLog(true, true);
		proxyPort = drmManager.getProxyPort();
		return currentDeviceId;
	}

	/**
	 * Only builds the DownloadInfo record and starts no transfer. It returns null when the
	 * DownloadInfo constructor reports an unsupported encoding.
	 */
	public DownloadInfo addDownloadWithURL(DownloadContext downloadContext, String contentPath, String downloadListUrl,
			String contentId, String subtitleUrl)
	{
		DownloadInfo item;
		try
		{
			item = new DownloadInfo(downloadContext);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return null;
		}
		item.setContentPath(contentPath);
		item.setDownloadListUrl(downloadListUrl);
		item.setcId(contentId);
		item.setSubtitleUrl(subtitleUrl);
		return item;
	}

	/**
	 * Parses the JSON text into a DownloadContext first. Malformed JSON, and any failure while
	 * building the context or item, is printed and returns null, so callers must check the result.
	 */
	public DownloadInfo addDownloadWithURL(String downloadContextJson, String contentPath, String downloadListUrl,
			String contentId, String subtitleUrl)
	{
		JSONObject contextObject;
		try
		{
			contextObject = new JSONObject(downloadContextJson);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
		try
		{
			DownloadContext downloadContext = new DownloadContext(contextObject);
			DownloadInfo item = new DownloadInfo(downloadContext);
			item.setContentPath(contentPath);
			item.setDownloadListUrl(downloadListUrl);
			item.setcId(contentId);
			item.setSubtitleUrl(subtitleUrl);
			return item;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Called lazily again by the network checks when the field is still null.
	 */
	private void initConnectivityManager(Context context)
	{
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Despite the name, it delegates to the platform default hostname verifier and only adds a log
	 * line, so it accepts exactly the hosts the default verifier accepts.
	 */
	public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier()
	{
		@Override
		public boolean verify(String hostname, SSLSession session)
		{
			boolean verify = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			Logger.d("Park verify : " + verify);
			return verify;
		}
	};

	/**
	 * Writes the marker text SDCHECK into sdSig.txt inside the given folder, which
	 * CheckExternalStrogeSig later looks for. An I/O failure is only printed, so the caller cannot
	 * tell whether the marker was written.
	 */
	public static void SaveExternalStrogeSig(String rponsertPath)
	{
		String SigPath = rponsertPath + "/sdSig.txt";
		File sdCheckSig = new File(SigPath);
		try
		{
			Logger.i("SaveExternalStrogeSig Path=>" + SigPath);
			sdCheckSig.createNewFile();
			FileWriter fileWriter = new FileWriter(sdCheckSig);
			fileWriter.write("SDCHECK");
			fileWriter.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Percent-encodes each path segment of a URL, keeping the scheme, local proxy
	 * host segments and a trailing fragment or query as they are.
	 */
	public static String URLEncodeSubPath(String orgPath)
	{
		String encodedPath = "http://";
		String suffix = "";
		String subPath;
		if (orgPath.startsWith("http://"))
		{
			subPath = orgPath.substring(7);
		}
		else
		{
			encodedPath = "https://";
			if (orgPath.startsWith("https://"))
			{
				subPath = orgPath.substring(8);
			}
			else
			{
				subPath = orgPath;
				encodedPath = "";
			}
		}
		Logger.d("URLEncodeSubPath org_path :" + orgPath);
		try
		{
			String[] parts = subPath.split(Pattern.quote("/"));
			for (String part : parts)
			{
				Logger.d("setContentPath split:=" + part);
			}
			// Only the last segment is checked for a fragment or query. A '#' takes precedence
			// over '?', and the cut-off part is re-appended unencoded at the end.
			String lastPart = parts[parts.length - 1];
			int hashIndex = lastPart.indexOf("#");
			if (hashIndex > -1)
			{
				suffix = lastPart.substring(hashIndex);
				parts[parts.length - 1] = parts[parts.length - 1].substring(0, hashIndex);
			}
			else
			{
				int queryIndex = lastPart.indexOf("?");
				if (queryIndex > -1)
				{
					suffix = lastPart.substring(queryIndex);
					parts[parts.length - 1] = parts[parts.length - 1].substring(0, queryIndex);
				}
			}
			for (int i = 0; i < parts.length; i++)
			{
				String part = parts[i];
				Logger.d("setContentPath split:=" + part);
				// A local proxy host segment is kept verbatim and always followed by '/', even
				// when it is the last segment.
				if (part.contains("127.0.0.1:"))
				{
					encodedPath = encodedPath + part + "/";
				}
				else
				{
					// A segment that already contains '%' is treated as encoded and kept as is, so
					// mixed encoded and raw characters in one segment are not re-encoded.
					if (!part.contains("%"))
					{
						String temp = URLEncoder.encode(part).replace("+", "%20");
						Logger.d("setContentPath split:=" + part + "   temp=" + temp);
						part = temp;
					}
					encodedPath = encodedPath + part;
					// Segments are re-joined with '/' except after the last, so a trailing slash
					// in the input is not reproduced.
					if (i != parts.length - 1)
					{
						encodedPath = encodedPath + "/";
					}
				}
			}
			if (suffix.length() > 0)
			{
				encodedPath = encodedPath + suffix;
			}
			Logger.d("URLEncodeSubPath 1111:" + encodedPath);
			return encodedPath;
		}
		catch (Exception e)
		{
			Logger.e("URLEncodeSubPath : Encode Error");
			e.printStackTrace();
			// On any exception the unmodified input is returned, so callers always get a usable
			// string.
			return orgPath;
		}
	}

	/**
	 * Returns an HttpsURLConnection for https URLs (case-insensitive) and a plain
	 * HttpURLConnection otherwise. Nothing is connected yet. If openConnection throws, the
	 * IOException is printed and null is returned.
	 */
	public static HttpURLConnection getHttpSetURLConnection(URL url)
	{
		HttpURLConnection _httpConn = null;
		try
		{
			Logger.i("getHttpSetURLConnection==" + url.toString());
			if (url.getProtocol().toLowerCase().equals("https"))
			{
				// Runs before every https connection and replaces the process-wide default socket
				// factory each time.
				trustAllHosts();
				_httpConn = (HttpsURLConnection) url.openConnection();
				((HttpsURLConnection) _httpConn).setHostnameVerifier(DO_NOT_VERIFY);
				Logger.i("getHttpSetURLConnection=this is Https=" + url.toString());
			}
			else
			{
				_httpConn = (HttpURLConnection) url.openConnection();
				Logger.i("getHttpSetURLConnection=this is Http=" + url.toString());
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return _httpConn;
	}

	/**
	 * Reads the CPU description through CpuInfo and decides in order: an x86 ABI gives false, NEON
	 * without vfpv3d16 gives false, and vfpv3d16 gives true. Anything else, including an
	 * exception, gives false.
	 */
	public static boolean isTegra()
	{
		try
		{
			CpuInfo cpuInfo = new CpuInfo();
			if (cpuInfo.abi.contains("x86"))
			{
				return false;
			}
			if (cpuInfo.feature.indexOf("vfpv3d16") == -1 && cpuInfo.feature.indexOf("neon") > -1)
			{
				Log.d("duks", "neon cpu load");
				return false;
			}
			if (cpuInfo.feature.indexOf("vfpv3d16") > -1)
			{
				Log.d("duks", "vfpv3d16 cpu ");
				return true;
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}

	public static String memInfo()
	{
		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);
		// The figure is total private dirty memory in kilobytes for the current process.
		return "Memory >>consumed memory in KB-> " + String.valueOf(memoryInfo.getTotalPrivateDirty());
	}

	/**
	 * Installs an SSL socket factory that validates server certificates with the
	 * platform's default trust store.
	 */
	public static void trustAllHosts()
	{
		try
		{
			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
			// This sets the default for every HttpsURLConnection created afterwards in the
			// process, not only the one being opened.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * True only when some line of sdSig.txt equals SDCHECK, ignoring case. A missing file raises
	 * FileNotFoundException, which is an IOException, so the method returns false.
	 */
	public boolean CheckExternalStrogeSig(String rponsertPath)
	{
		String SigPath = rponsertPath + "/sdSig.txt";
		try
		{
			Logger.i("CheckExternalStrogeSig Path=>" + SigPath);
			Scanner scan = new Scanner(new File(SigPath));
			while (scan.hasNext())
			{
				String line = scan.nextLine();
				if (line.equalsIgnoreCase("SDCHECK"))
				{
					Logger.i("CheckExternalStrogeSig Path=>" + SigPath + " Real SD");
					return true;
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * When the package name is missing from the path, it appends "/<package>" plus the .CDN
	 * folder; otherwise it appends only the .CDN folder. A failure to create the folder is printed
	 * and the computed path is still returned.
	 */
	public String Check_or_Crate_BasePath(String extPath)
	{
		Logger.i("Check_or_Crate_BasePath extPath=>" + extPath);
		if (!extPath.contains(appContext.getApplicationContext().getPackageName()))
		{
			extPath = extPath + "/" + appContext.getApplicationContext().getPackageName() + cdnFolderName;
		}
		else
		{
			extPath += cdnFolderName;
		}
		Logger.i("Check_or_Crate_BasePath Modify extPath=>" + extPath);
		try
		{
			setMakeFolder(appContext, extPath);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return extPath;
	}

	public void Close()
	{
		drmManager.close();
	}

	/**
	 * The folder is <item root>/<customer id>. The file path is whatever item.toString() returns,
	 * and its parent folder must already exist for setMakeFile to succeed.
	 */
	public void CreateDownloadFileAndFolder(DownloadInfo downloadItem) throws Exception
	{
		setMakeFolder(appContext, downloadItem.getRootPath() + "/" + downloadItem.getCustomerId());
		setMakeFile(appContext, downloadItem.toString());
	}

	/**
	 * Builds a session from a fixed JSON literal without any network call. It returns null if that
	 * literal fails to parse.
	 */
	public DownloadSession CreeateDumySession()
	{
		DownloadSession downloadSession = null;
		try
		{

			JSONObject sessionObject = new JSONObject(
					"{errcode:\t0,session:\t{sid:\t98c17052a2cc2c2a3b9a05c253cd28ba,tid:\t4d1826707329c248,hash:\t5}}");
			downloadSession = new DownloadSession(sessionObject);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return downloadSession;
	}

	/**
	 * The content path is passed to drmManager unchanged, unlike ResumeDownloadContent, which
	 * resolves it first.
	 */
	public DownloadSession FirstDownloadContent(String custom_id, String download_list_url, String content_id,
			String content_path, String contentRightXML) throws Exception
	{
		return drmManager.FirstDownloadContent(custom_id, download_list_url, content_id, content_path, contentRightXML);
	}

	public DownloadSession ResumeDownloadContent(String content_path, String contentRightXML) throws Exception
	{
		return drmManager.ResumeContentDownLoad(resolveContentPath(content_path), contentRightXML);
	}

	/**
	 * Looks up a codec class by name at runtime and calls its static decodeBase64 by reflection.
	 * Input and output bytes use the platform default charset. Lookup or call exceptions are
	 * printed, not rethrown.
	 */
	@SuppressWarnings("rawtypes")
	public String base64Decoding(String target)
	{
		Object[] objects = {target.getBytes()};
		byte[] base64Text = null;
		Class Base64Decoder;
		try
		{
			Base64Decoder = Class.forName("org.apache.commons.codec.binary.Base64");
			base64Text = (byte[]) Base64Decoder.getMethod("decodeBase64", byte[].class).invoke(Base64Decoder, objects);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return new String(base64Text);
	}

	/**
	 * Same reflective lookup as base64Decoding, but it calls encodeBase64.
	 */
	@SuppressWarnings("rawtypes")
	public String base64Ecoding(String target)
	{
		Object[] objects = {target.getBytes()};
		byte[] base64Text = null;
		Class Base64Decoder;
		try
		{
			Base64Decoder = Class.forName("org.apache.commons.codec.binary.Base64");
			base64Text = (byte[]) Base64Decoder.getMethod("encodeBase64", byte[].class).invoke(Base64Decoder, objects);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return new String(base64Text);
	}

	/**
	 * For DRM sessions the range is closed at getRequestTotalSize, the last byte index. Example:
	 * content size 1000 and 500 bytes already downloaded give "bytes=500-5109". Non-DRM sessions
	 * get an open range such as "bytes=500-".
	 */
	public String calcurateRequestRange(DownloadSession downloadSession, long downloadFileSize)
	{
		String range = null;
		if (downloadSession.getIsDRM())
		{
			long totalSize = getRequestTotalSize(downloadSession);
			range = downloadFileSize + "-" + totalSize;
			String HEADER_RANGE = "bytes=" + range;
			Logger.i("HEADER RANGE SET [" + HEADER_RANGE + "]");
			return HEADER_RANGE;

		}
		else
		{
			range = downloadFileSize + "-";
			String HEADER_RANGE = "bytes=" + range;
			return HEADER_RANGE;

		}
	}

	/**
	 * The code is logged and then turned into text by drmManager.
	 */
	public String cdnCodeMsg(int code)
	{
		Logger.i("LIBRARY_CODE : [ " + code + " ]");
		return drmManager.cdnCodeMsg(code);
	}

	/**
	 * Removes the same database file whose absence makes dbCheckInit clear rootPath at the next
	 * init.
	 */
	public void cdnDbDelete()
	{
		String dbPath = appContext.getApplicationContext().getDatabasePath("aqua_dnp.db").getPath();
		File dbFile = new File(dbPath);
		if (dbFile.exists())
		{
			dbFile.delete();
		}
	}

	/**
	 * Maps a path inside the i-th external base to "/EXTERNAL" + i + the rest. Example: with base
	 * B at index 1, B + "/c1/m.mp4" becomes "/EXTERNAL1/c1/m.mp4". The first matching base wins,
	 * and "" is returned when none matches.
	 */
	public String cdnExtPath(String cdnContentPath)
	{
		// Rebuilding the list on each call also creates the base folders and pushes the list to
		// drmManager, so the slot indices follow whatever order getExternalSDPath returns.
		ArrayList<String> path = setAvaliableExternalBasePath();
		for (int i = 0; i < path.size(); i++)
		{
			String extPath = path.get(i);
			if (cdnContentPath.indexOf(extPath) > -1)
			{
				Logger.i("this PATH==>" + cdnContentPath + " ext Storage");

				String cdnSlot = "/EXTERNAL" + i + cdnContentPath.substring(extPath.length());
				Logger.i("cdnExtPath=>" + cdnSlot);
				return cdnSlot;
			}
		}
		return "";
	}

	/**
	 * Example: with rootPath "/r/app", "/r/app/c1/m.mp4" becomes "/cddr_dnp/c1/m.mp4".
	 */
	public String cdnPlayerUrl(String filePath)
	{
		return playerUrlPrefix + resolveContentPath(filePath);
	}

	public void contentDelete(String filePath) throws Exception
	{
		drmManager.contentDelete(resolveContentPath(filePath));
	}

	public ContentInfo contentInfo(String filePath)
	{

		ContentInfo contentInfo = null;
		try
		{
			if (filePath != null)
			{
				Logger.i("contentInfo filepath==>" + filePath);
				contentInfo = drmManager.localContentInfo(resolveContentPath(filePath));
			}
		}
		catch (Exception e)
		{
		}

		return contentInfo;
	}

	/**
	 * Offline playback always passes false as the last argument. Online playback passes the
	 * current result of isAllNetworkEnable.
	 */
	public int contentPlay(boolean offlinePlay, String filePath, String downloadlistUrl, String contentId,
			String masterKey)
	{

		if (offlinePlay)
		{
			return drmManager.contentPlay(resolveContentPath(filePath), downloadlistUrl, contentId, masterKey, false);

		}
		else
		{
			return drmManager.contentPlay(resolveContentPath(filePath), downloadlistUrl, contentId, masterKey,
					isAllNetworkEnable(appContext));

		}
	}

	public int contentPlay(String filePath, String downloadListUrl, String contentId, String masterKey)
	{

		int result = drmManager.contentPlay(resolveContentPath(filePath), downloadListUrl, contentId, masterKey,
				isAllNetworkEnable(appContext));
		return result;
	}

	public int contentRenewal(String filePath, String downloadListUrl)
	{
		// A null URL, or one of at most one character, uses the single-argument renewal, which
		// identifies the content by path only.
		if (downloadListUrl == null || downloadListUrl.length() <= 1)
		{
			return drmManager.contentRenewal(resolveContentPath(filePath));
		}
		else
		{
			return drmManager.contentRenewal(resolveContentPath(filePath), downloadListUrl);
		}
	}

	/**
	 * Identical to contentRenewal with no usable download list URL.
	 */
	public int contentUpdate(String filePath)
	{

		return drmManager.contentRenewal(resolveContentPath(filePath));
	}

	/**
	 * The name is taken from the last '/' onward, slash included. So ".../s/movie.smi" becomes
	 * filesDir/subTitle/movie.smi. The subTitle folder must already exist, which downLoadSubTitle
	 * ensures.
	 */
	public String createSubTitleFile(Context context, String contentPath, String subTitleUrl) throws Exception
	{
		File sdcard = context.getFilesDir();
		int pos = subTitleUrl.lastIndexOf("/");
		String fileName = subTitleUrl.substring(pos);
		String filePath = sdcard.getAbsolutePath() + File.separator + "subTitle" + fileName;
		Logger.e("download subtitle path : " + filePath);

		// The download runs on its own thread, but join blocks the caller until it finishes.
		// Download errors are only logged inside the thread.
		Thread subTitleThread = new SubtitleDownloadThread(filePath, subTitleUrl);
		subTitleThread.start();
		subTitleThread.join();
		if (new File(filePath).exists())
		{
			Logger.e("SMI download success");
		}
		// The path is returned even when the download failed, so callers need to check that the
		// file exists.
		return filePath;
	}

	/**
	 * Only one level is created, so it relies on getFilesDir already existing.
	 */
	public void createSubTitleForder(Context context)
	{
		String filePath = context.getFilesDir().getAbsolutePath() + File.separator + "subTitle";
		File file = new File(filePath);
		if (!file.exists())
		{
			file.mkdir();
		}
	}

	public String createwaterMarkFile(Context context, String customerId, String waterMarkURL) throws Exception
	{
		// A null, empty or literal "NULL" URL means no watermark, and null is returned without
		// touching any file.
		if (waterMarkURL == null || waterMarkURL.length() < 1 || waterMarkURL.equals("NULL"))
		{
			return null;
		}

		File sdcard = context.getFilesDir();
		// The extension is taken from the last '.' of the URL. For example, ".../logo.png" with
		// customer "c1" is saved as filesDir/waterMark/c1.png.
		int pos = waterMarkURL.lastIndexOf(".");
		String fileName = waterMarkURL.substring(pos);
		String filePath = sdcard.getAbsolutePath() + File.separator + "waterMark" + File.separator + customerId
				+ fileName;

		// An existing file is deleted and recreated, so a previous watermark for the same customer
		// is replaced rather than appended to.
		File file = new File(filePath);
		if (!file.exists())
		{
			file.createNewFile();
		}
		else
		{
			file.delete();
			file.createNewFile();
		}

		URL url = new URL(waterMarkURL);
		HttpURLConnection httpConn = getHttpSetURLConnection(url);
		// Only a 5-second connect timeout is set, so a stalled read can block the calling thread.
		httpConn.setConnectTimeout(5000);
		DataInputStream dis = new DataInputStream(httpConn.getInputStream());
		FileOutputStream fos = new FileOutputStream(file);

		byte[] buffer = new byte[4048];
		int byteRead = 0;
		while ((byteRead = dis.read(buffer)) >= 0)
		{
			fos.write(buffer, 0, byteRead);
			fos.flush();
		}
		dis.close();
		fos.flush();
		fos.close();
		httpConn.disconnect();

		return filePath;
	}

	public void createwaterMarkForder(Context context)
	{
		String filePath = context.getFilesDir().getAbsolutePath() + File.separator + "waterMark";
		File file = new File(filePath);
		if (!file.exists())
		{
			file.mkdir();
		}
	}

	/**
	 * The folderName argument is not consulted. The decision depends only on whether the database
	 * file exists.
	 */
	public void dbCheckInit(String folderName) throws Exception
	{
		String dbPath = appContext.getApplicationContext().getDatabasePath("aqua_dnp.db").getPath();
		Logger.i("DB path [ " + dbPath + " ]");

		// A missing database file means the stored content records are gone, so everything under
		// rootPath is deleted first. Then the database folder and an empty file are created.
		if (!hasDrmDBPath(dbPath))
		{
			Logger.e("DB_FILE_DELETE [ " + dbPath + " ]");
			// rootPath must already exist as a directory, because filePath iterates its listing.
			filePath(rootPath);
			String dbFolder = dbPath.substring(0, dbPath.lastIndexOf("/"));
			Logger.i("DB Folder [ " + dbFolder + " ]");
			File dbFolderFile = new File(dbFolder);
			if (!dbFolderFile.exists())
			{
				Logger.i("DB Folder Create [ " + dbFolder + " ]==>" + dbFolderFile.mkdir());
			}

			File dbFile = new File(dbPath);
			if (!dbFile.exists())
			{
				Logger.i("DB file Create [ " + dbPath + " ]==>" + dbFile.createNewFile());
			}
		}
	}

	/**
	 * licenseCheck tries this decryption first and falls back to decryptStr_Aqua when the result
	 * is not a number.
	 */
	public String decryptStr(String data)
	{

		return drmManager.decryptBlowfish(data);
	}

	public String decryptStr_Aqua(String data)
	{

		return drmManager.decryptAquaCrypto(data);
	}

	/**
	 * A null path is ignored. Exceptions during deletion are rethrown with the path followed by
	 * err_folder, and the boolean result of File.delete is not checked.
	 */
	public void deleteFile(Context context, String filePath) throws Exception
	{
		if (filePath == null)
		{
			return;
		}

		try
		{
			File file = new File(filePath);
			if (file.exists())
			{
				Logger.e("DELETE_FILE : [ " + filePath + "]");
				file.delete();
			}
		}
		catch (Exception e)
		{
			throw new Exception(filePath + err_folder);
		}
	}

	/**
	 * Files are deleted. For a directory only its contents are removed, through filePath, and the
	 * directory itself and its emptied subdirectories stay in place.
	 */
	public void deleteFilePath(String filePath)
	{
		File file = new File(filePath);
		if (file.isFile())
		{
			file.delete();
		}
		else if (file.isDirectory())
		{
			filePath(filePath);
		}
	}

	/**
	 * The content URL is resolved against rootPath first; deleteSessionUrl below passes its URL
	 * unchanged.
	 */
	public int deleteSession(String content_url, DownloadSession downloadSession)
	{
		return drmManager.deleteSession(resolveContentPath(content_url), downloadSession);
	}

	public int deleteSessionUrl(String downloadlistUrl, DownloadSession downloadSession)
	{
		return drmManager.deleteSession(downloadlistUrl, downloadSession);
	}

	/**
	 * The model sent is the URL-encoded value from getDeviceModel.
	 */
	public int deviceRegister(Context context, String downloadListUrl) throws Exception
	{

		Logger.i("DEVICE : " + getDeviceModel());
		return drmManager.deviceRegister(downloadListUrl, getDeviceModel());
	}

	/**
	 * Produces "<app label> <versionName> (Linux;Android <release>;<MANUFACTURER> <MODEL>)
	 * Mobile". When package info cannot be read, the version part is empty. The same three parts
	 * are also handed to drmManager.
	 */
	public void deviceUserAgentDesc()
	{
		PackageInfo packageInfo = null;
		String user_agent = "";

		try
		{
			Logger.d("Package Version = Name:" + appContext.getPackageName());
			packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
					PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		if (packageInfo != null)
		{
			String version = packageInfo.versionName;
			Logger.d("Package Version === " + version);

			user_agent = packageInfo.versionName;
		}
		String appLabel = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
		String deviceDesc = String.format("(Linux;Android %s;%s %s)", Build.VERSION.RELEASE,
				Build.MANUFACTURER.toUpperCase(), Build.MODEL.toUpperCase());
		drmManager.deviceUserAgentDesc(appLabel, user_agent, deviceDesc);
		deviceUserAgent = String.format("%s %s %s Mobile", appLabel, user_agent, deviceDesc);
		Logger.i("deviceUserAgent=>" + deviceUserAgent);
	}

	/**
	 * Ensures the waterMark folder exists before createwaterMarkFile writes into it.
	 */
	public String downLoadImageWaterMark(String customId, String watermarkUrl) throws Exception
	{
		createwaterMarkForder(appContext);
		String imagePath = createwaterMarkFile(appContext, customId, watermarkUrl);
		return imagePath;
	}

	/**
	 * Ensures the subTitle folder exists before createSubTitleFile writes into it.
	 */
	public String downLoadSubTitle(String contentPath, String subTitleUrl) throws Exception
	{
		createSubTitleForder(appContext);
		String subTitlePath = createSubTitleFile(appContext, contentPath, subTitleUrl);
		return subTitlePath;
	}

	/**
	 * The path is resolved to its root-relative or external-slot form before the DRM layer records
	 * the finish.
	 */
	public void downloadFinish(String content_path, DownloadSession header, boolean isFinish) throws Exception
	{
		drmManager.downLoadFinish(resolveContentPath(content_path), header, isFinish);
	}

	/**
	 * Unlike createSubTitleFile, it writes to the exact path given, so its parent folder must
	 * already exist. It blocks until the download thread ends.
	 */
	public void downloadSubtitle(String subTitlePath, String subTitleURL) throws Exception
	{
		Thread subTitleThread = new SubtitleDownloadThread(subTitlePath, subTitleURL);
		subTitleThread.start();
		subTitleThread.join();
		if (new File(subTitlePath).exists())
		{
			Log.e("duks", "SMI download success");
		}
	}

	/**
	 * Encrypts with encryptAquaCrypto. setLicense and makeLicenseTime write its output to the
	 * license file.
	 */
	public String encryptStr(String data)
	{

		return drmManager.encryptAquaCrypto(data);
	}

	/**
	 * Deletes everything inside the given folder.
	 */
	public void filePath(String path)
	{
		// The path must be an existing directory, because File.list returns null otherwise and the
		// loop would throw.
		Logger.d("FILE PATH : " + path);
		File file = new File(path);
		for (String fileName : file.list())
		{
			deleteFilePath(file.getAbsolutePath() + "/" + fileName);
		}
	}

	/**
	 * 파일리스트 가져오기
	 */
	public ArrayList<String> getFileList(String path)
	{
		ArrayList<String> returnPath = new ArrayList<String>();

		File[] files = new File(path).listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				if (file != null)
				{
					String sPath = file.getAbsolutePath();
					Logger.i("getFileList path=>" + sPath);
					returnPath.add(sPath);
				}
			}
		}

		return returnPath;
	}

	/**
	 * 현재존 시간을 GMT로 변경 하는 함수
	 */
	public String getGMTStartTime()
	{
		TimeZone time = TimeZone.getTimeZone("GMT");
		Date date = new Date();
		// SimpleDateFormat상세한 날짜 형식 적용 가능
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		format.setTimeZone(time);
		String tmplicenseTime = format.format(date);
		return tmplicenseTime;
	}

	public String getGMTTime(long nowTime)
	{
		String retval = null;

		// The millisecond value is divided by 1000, so drmManager receives seconds. licenseCheck
		// parses the returned text as a long.
		retval = drmManager.GmtToLocalTime(nowTime / 1000);

		return retval;
	}

	/**
	 * Logs every value of every response header. The status line appears under the null key.
	 */
	public void getHeaderParse(HttpURLConnection conn)
	{
		Map<String, List<String>> headers = conn.getHeaderFields();

		for (String k : headers.keySet())
		{
			List<String> v = headers.get(k);
			for (int i = 0; i < v.size(); i++)
			{
				Logger.i("KEY: [" + k + "] " + v.get(i));
			}
		}
	}

	public String getLocalLang()
	{
		Resources sysRes = appContext.getResources();
		Configuration conf = sysRes.getConfiguration();
		Locale kk = conf.locale;

		// Returns the JVM default locale as text, such as "ko_KR", not the locale read from the
		// configuration above.
		Locale locale = Locale.getDefault();
		String lang = locale.toString();
		return lang;
	}

	public String getPackageName() throws Exception
	{
		Context con = appContext.getApplicationContext();
		String cdnContentPath = con.getPackageName();
		Logger.d("getPackageName== " + cdnContentPath);
		return cdnContentPath;
	}

	public int getProxyPort()
	{
		return proxyPort;
	}

	/**
	 * For DRM sessions the result is the last byte index of a file holding the content plus
	 * HEADER_SING_SIZE bytes. Example: content size 1000 gives 1000 + 4110 - 1 = 5109. Non-DRM
	 * sessions return the plain content size.
	 */
	public long getRequestTotalSize(DownloadSession downloadSession)
	{
		long totalSize = 0;
		if (downloadSession.getIsDRM())
		{
			totalSize = downloadSession.getContentsize() + HEADER_SING_SIZE - 1;
		}
		else
		{
			totalSize = downloadSession.getContentsize();
		}
		return totalSize;
	}

	public String getRootPath()
	{
		return rootPath;
	}

	/**
	 * Returns 0 when the storage is usable. It returns -1 when no external base matches, the
	 * marker file is missing, the block size is not positive or anything throws. It returns -2
	 * when drmManager reports a mount access value other than 2.
	 */
	public int getStorageCheck(String storagepath)
	{
		boolean CDNSlot = false;
		try
		{
			// A path inside rootPath skips the external checks and goes straight to the StatFs
			// test.
			if (!rootPath.contains(storagepath))
			{
				ArrayList<String> extPath = setAvaliableExternalBasePath();
				if (extPath == null || extPath.size() == 0)
				{
					return -1;
				}
				// Every matching base must pass both the marker check and the access check. The
				// first failure returns at once.
				for (String ext : extPath)
				{
					if (ext.contains(storagepath))
					{
						if (!CheckExternalStrogeSig(ext))
						{
							Logger.i("CheckExternalStrogeSig fail");
							return -1;
						}
						else
						{
							int isWrite = drmManager.MountsFileAccess(storagepath);
							if (isWrite != 2)
							{
								return -2;
							}
							else
							{
								CDNSlot = true;
							}
						}
					}
				}
				if (!CDNSlot)
					return -1;
			}

			// StatFs throws for a path it cannot stat, and the catch turns that into -1.
			StatFs statfs = new StatFs(storagepath);
			long blockSize = statfs.getBlockSize();
			long totalBlocks = statfs.getBlockCount();
			Logger.i("getStorageCheck=blockSize=>" + blockSize);
			Logger.i("getStorageCheck=totalBlocks=>" + totalBlocks);

			if (blockSize > 0)
			{
				return 0;
			}
			else
			{
				return -1;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Gets total memory capacity of external storage (SDCard, USB memory).
	 *
	 * @return long. Data is in bytes.
	 */
	public long getTotalExternalMemorySize(String extpath)
	{
		try
		{
			File externalDir = new File(extpath);
			StatFs stat = new StatFs(externalDir.getAbsolutePath());
			long memorySize = 0L;

			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();

			// The product of block count and block size. Any exception returns 0.
			memorySize = totalBlocks * blockSize;
			Logger.i("getTotalExternalMemorySize==>" + memorySize);
			return memorySize;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	public String getVerionNo() throws Exception
	{
		PackageInfo packageInfo = null;
		String version = null;

		Context con = appContext.getApplicationContext();
		// Looks up the installed package named by getPackageName().
		packageInfo = con.getPackageManager().getPackageInfo(con.getPackageName(),
				PackageManager.GET_META_DATA);
		version = packageInfo.versionName;
		Logger.d("Package Version === " + version);

		return version;
	}

	/**
	 * Only checks existence; dbCheckInit uses it to decide whether rootPath is cleared.
	 */
	public boolean hasDrmDBPath(String dbfilepath)
	{

		File tempFile = new File(dbfilepath);

		return tempFile.exists();
	}

	/**
	 * Any exception from the DRM call is printed and null is returned.
	 */
	public DownloadContext initProviderInfoWithParam(boolean isEncrytParam, String param)
	{

		DownloadContext existContext = null;
		try
		{
			existContext = drmManager.InitDownloadDRM(param, getDeviceModel(), isEncrytParam);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return existContext;
	}

	public DownloadContext initProviderInfoWithParameter(boolean isEncrytParam, String customId, String userId,
			String masterKey, String downloadlistUrl, String offlinePeriod, String lmsUrl, String lmsId, String lmsKey,
			String contentProtect_root, String contentProtect_output, String contentProtect_recent, String wmText,
			String wmText_size, String wmText_color, String wmBackground_color, String wmImage_url, String wmtext_padding,
			String wmPosition_type, String dupType, String dupPeriodType, String dupPeriod, String dupFormat,
			String dupToken)
	{

		// Values are concatenated without URL-encoding, and null arguments become the text "null".
		// For example, customId "c1" and userId "u1" start the string with
		// "customer_id=c1&user_id=u1&". The lmsKey argument fills lms_option and lmsId fills
		// mega_lms.
		String paramSTR = "customer_id=" + customId + "&" + "user_id=" + userId
				+ "&" + "masterkey=" + masterKey + "&" + "download_list_url=" + downloadlistUrl + "&" + "offline_period="
				+ offlinePeriod + "&" + "lms_url=" + lmsUrl + "&" + "lms_option=" + lmsKey + "&" + "prevent_rooting="
				+ contentProtect_root + "&" + "prevent_output=" + contentProtect_output + "&" + "prevent_capture="
				+ contentProtect_recent + "&" + "wm_text=" + wmText + "&" + "wm_size=" + wmText_size + "&" + "wm_color="
				+ wmText_color + "&" + "wm_shade_color=" + wmBackground_color + "&" + "wm_image=" + wmImage_url + "&"
				+ "wm_padding=" + wmtext_padding + "&" + "wm_pos=" + wmPosition_type + "&" + "mega_lms=" + lmsId;

		String dupInfo = "&dup_user=" + dupType + "&dup_scope=" + dupPeriodType + "&dup_cycle=" + dupPeriod
				+ "&dup_custom_key=" + dupFormat + "&dup_domain=" + dupToken;
		paramSTR = paramSTR + dupInfo;

		DownloadContext existContext = null;
		try
		{
			// The encrypted form goes to getDownloadList; the plain form goes to InitDownloadDRM
			// with the flag false. Either failure returns null.
			if (isEncrytParam)
			{
				String encrypted = drmManager.encryptAquaCrypto(paramSTR);
				existContext = getDownloadList(appContext, encrypted);
			}
			else
			{
				existContext = drmManager.InitDownloadDRM(paramSTR, getDeviceModel(), isEncrytParam);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return existContext;
	}

	public DownloadContext initProviderInfoWithScheme(boolean isEncrypt, String scheme) throws Exception
	{
		DownloadContext existContext = null;
		String param = "";
		int firstIndex = scheme.indexOf("?");
		param = scheme.substring(firstIndex + 1);
		String[] strArry = param.split("&");
		for (String str : strArry)
		{
			if (str.startsWith("param"))
			{
				param = str;
			}
		}
		if (param != "")
		{
			String paramResult = param.substring("param=".length());
			String tm2 = drmManager.decryptAquaCrypto(paramResult);
			existContext = drmManager.InitDownloadDRM(tm2, getDeviceModel(), isEncrypt);
		}
		return existContext;
	}

	/**
	 * True for an active Ethernet or Wi-Fi network (both counted as Wi-Fi) or a WiMAX or mobile
	 * network (both counted as mobile). Other network types give false. The connected state of the
	 * network is not examined.
	 */
	public boolean isAllNetworkEnable(Context context)
	{
		if (connectivityManager == null)
		{
			initConnectivityManager(context);
		}
		if (connectivityManager == null)
		{
			return false;
		}
		boolean retval = false;
		boolean isWifi = false; // WIFI 여부
		boolean isMobile = false; // 3G, HSDPA 등 여부
		if (this.connectivityManager.getActiveNetworkInfo() != null)
		{
			NetworkInfo activeNetwork = this.connectivityManager.getActiveNetworkInfo();

			if (activeNetwork == null)
			{
				return false;
			}
			int currentType = activeNetwork.getType();

			switch (currentType)
			{
			case ConnectivityManager.TYPE_ETHERNET:
				isWifi = true;
				break;

			case ConnectivityManager.TYPE_WIMAX:
				isMobile = true;
				break;

			case ConnectivityManager.TYPE_WIFI:
				isWifi = true;
				break;

			case ConnectivityManager.TYPE_MOBILE:
				isMobile = true;
				break;

			default:
				break;

			}

			retval = isWifi || isMobile;
		}
		return retval;
	}

	/**
	 * Reads the Settings.System table using the Global airplane-mode key name, with a default of
	 * 0. Only the value 1 gives true.
	 */
	public boolean isAplainMode(Context context)
	{
		return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
	}

	/**
	 * A null path gives false instead of an exception.
	 */
	public boolean isFileExists(String filePath)
	{
		Logger.i("FileExists : [" + filePath + "]");
		if (filePath == null)
		{
			return false;
		}
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * Only checks; unlike makeLicense, it never creates the folder or file.
	 */
	public boolean isLicenseFileExists(Context context)
	{
		File file = context.getFilesDir();
		String folderPath = file.getAbsolutePath() + File.separator + licenseFolderName;
		File folder = new File(folderPath);
		if (!folder.exists())
		{
			return false;
		}
		String filePath = file.getAbsolutePath() + File.separator + licenseFolderName + File.separator + licenseFileName;
		File licenseFile = new File(filePath);
		if (!licenseFile.exists())
		{
			return false;
		}
		return true;
	}

	/**
	 * Same classification as isAllNetworkEnable. When allowMobile is false, only Wi-Fi and
	 * Ethernet count. With no active network both flags stay false and the result is false.
	 */
	public boolean isNetworkEnable(Context context, boolean allowMobile)
	{
		if (connectivityManager == null)
		{
			initConnectivityManager(context);
		}
		if (connectivityManager == null)
		{
			Logger.i("isNetworkEnable connectManager null");
			return false;
		}
		boolean retval = false;
		boolean isWifi = false; // WIFI 여부
		boolean isMobile = false; // 3G, HSDPA 등 여부
		if (this.connectivityManager.getActiveNetworkInfo() != null)
		{
			NetworkInfo activeNetwork = this.connectivityManager.getActiveNetworkInfo();

			if (activeNetwork == null)
			{
				Logger.i("isNetworkEnable activeNetwork null");
				return false;
			}
			Logger.i("isNetworkEnable allow mobile=" + allowMobile + "   currentType=" + activeNetwork.getType());
			int currentType = activeNetwork.getType();

			switch (currentType)
			{
			case ConnectivityManager.TYPE_ETHERNET:
				isWifi = true;
				break;

			case ConnectivityManager.TYPE_WIMAX:
				isMobile = true;
				break;

			case ConnectivityManager.TYPE_WIFI:
				isWifi = true;
				break;

			case ConnectivityManager.TYPE_MOBILE:
				isMobile = true;
				break;

			default:
				break;

			}

		}
		else
		{
			Logger.i("isNetworkEnable getActiveNetworkInfo null");
		}

		if (allowMobile)
		{
			retval = isWifi || isMobile;
		}
		else
		{
			retval = isWifi;
		}
		return retval;
	}

	/**
	 * Requires an exact length match with item.getRightSize(), which setSaveFileSize sets. A
	 * missing file has length 0.
	 */
	public boolean isRightContentFileCheck(String filePath, DownloadInfo item)
	{
		boolean retval = false;
		long totalSize = item.getRightSize();
		File file = new File(filePath);
		Logger.i("FILE LENGTH : FILE [ " + file.length() + " ], TOTAL [" + totalSize + "]");
		if (file.length() == totalSize)
		{
			retval = true;
		}

		return retval;
	}

	/**
	 * Checks only the two listed su binary locations.
	 */
	public boolean isRooted()
	{
		boolean isRoot = false;
		try
		{
			if ((new File("/system/bin/su")).exists() || (new File("/system/xbin/su")).exists())
			{
				isRoot = true;
			}
		}
		catch (Exception e)
		{
			Log.d("duks", "exception!!!");
		}
		return isRoot;
	}

	public int isSDCardEnable(String filepath)
	{
		int cdnExtPathIndex = -1;
		Logger.i("isSDCardEnable=>" + filepath);

		try
		{
			// Example: "/storage/X/Android/data/pkg/.CDN/c1/m.mp4" is cut to
			// "/storage/X/Android/data/pkg". That still matches the external base ending in .CDN
			// in getStorageCheck, because the base contains it.
			cdnExtPathIndex = filepath.indexOf(cdnFolderName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			cdnExtPathIndex = filepath.indexOf("/.CDN");
		}
		if (cdnExtPathIndex > -1)
		{
			filepath = filepath.substring(0, cdnExtPathIndex);
			Logger.i("isSDCardEnable=path fixed=>" + filepath);
		}
		int result = getStorageCheck(filepath);
		Logger.i("isSDCardEnable=result=>" + result);
		return result;
	}

	/**
	 * Uses a freshly fetched ConnectivityManager. Unlike the other checks, it also requires the
	 * network to be connected, and it counts only Wi-Fi and Ethernet.
	 */
	public boolean isWifiNetworkEnable(Context context)
	{
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		boolean isWifi = false; // WIFI 여부
		if (info == null)
		{
			return false;
		}

		if (info.isConnected() != true)
		{
			return false;
		}

		if (info.getType() == ConnectivityManager.TYPE_WIFI ||
				info.getType() == ConnectivityManager.TYPE_ETHERNET)
		{
			isWifi = true;
		}
		return isWifi;
	}

	public boolean licenseCheck(Context context)
	{
		try
		{

			String license = readLicense(context);
			if (license == null || license.length() < 1)
				return false;
			// The license text is decrypted with decryptStr first. If that result does not parse
			// as a long, the decryptStr_Aqua result is used instead.
			String str = decryptStr(license);
			try
			{
				Long.parseLong(str);
			}
			catch (Exception e)
			{
				// fall back to the other cipher when the first one gives no number
				Logger.e("crypto exception aqua retry1");
				str = decryptStr_Aqua(license);
			}

			Logger.e("readLicense time : " + str);

			long noTime = Long.parseLong(getGMTTime(System.currentTimeMillis()));
			long bfTime = Long.parseLong(str);
			Logger.e("noTime : " + noTime);
			Logger.e("bfTime : " + bfTime);

			// The license fails only when its stored time exceeds the current value by more than
			// 600. Example: with a current value of 1000, a stored value of 1601 fails and 1600
			// passes. An earlier stored time always passes.
			if (noTime + 600 < bfTime)
			{
				return false;
			}
		}
		catch (Exception exception)
		{

			// An empty file, an unparsable value or any read error makes the check fail.
			Logger.e("License Read Fail", exception);

			return false;
		}
		return true;
	}

	/**
	 * Returns null when the file is missing or BitmapFactory cannot decode it.
	 */
	public Bitmap loadWaterMarkBitMap(String waterMarkPath)
	{
		Bitmap waterMarkBitMap = null;

		File mWaterMarkFile = new File(waterMarkPath);

		if (mWaterMarkFile.exists())
		{
			waterMarkBitMap = BitmapFactory.decodeFile(waterMarkPath);
		}

		return waterMarkBitMap;
	}

	/**
	 * Same shape as calcurateRequestRange, but it starts at the session's rangeStart.
	 * getDownloadRequest must have set that value, and getDownloadAuthHttpHeaderProperty uses this
	 * result for its Range header.
	 */
	public String makeDownloadRange(DownloadSession downloadSession)
	{
		String range = null;
		if (downloadSession.getIsDRM())
		{
			long totalSize = getRequestTotalSize(downloadSession);
			range = downloadSession.getRangeStart() + "-" + totalSize;
			String HEADER_RANGE = "bytes=" + range;
			Logger.i("HEADER RANGE SET [" + HEADER_RANGE + "]");
			return HEADER_RANGE;
		}
		else
		{
			range = downloadSession.getRangeStart() + "-";
			String HEADER_RANGE = "bytes=" + range;
			return HEADER_RANGE;
		}
	}

	/**
	 * Creates the license folder and an empty file when missing and returns the file path. That is
	 * why readLicense and writeLicense can call it without checking first.
	 */
	public String makeLicense(Context context) throws Exception
	{
		if (drmManager == null)
			throw new Exception();
		createLicenseFolder(context, licenseFolderName);
		String licensePath = createLicenseFile(context, licenseFolderName, licenseFileName);
		return licensePath;
	}

	public String makeLicenseTime(long time) throws Exception
	{
		// The current GMT time from drmManager is encrypted and written. The value then encrypted
		// and returned is the license file's last-modified time in milliseconds, as returned by
		// writeLicense.
		String nowGMTTime = drmManager.GmtTime();
		String nowGMTTimeEncrypty = encryptStr(nowGMTTime);
		long filesize = writeLicense(appContext, nowGMTTimeEncrypty);
		return encryptStr(Long.toString(filesize));
	}

	/**
	 * Delegates to the four-argument contentPlay, so the network flag comes from
	 * isAllNetworkEnable.
	 */
	public int playCount(String content_path, String downloadListUrl, String contentId, String masterKey)
	{
		return contentPlay(content_path, downloadListUrl, contentId, masterKey);
	}

	/**
	 * Returns only the first line. A freshly created empty file yields null, which licenseCheck
	 * treats as no license.
	 */
	public String readLicense(Context context) throws Exception
	{
		File file = new File(makeLicense(context));
		Logger.i("readLicense file len=>" + file.length());
		BufferedReader reader = new BufferedReader(new FileReader(file));
		return reader.readLine();
	}

	/**
	 * rootPath must be an existing directory. Folders under it are emptied but kept, as in
	 * deleteFilePath.
	 */
	public void removeAllFile()
	{
		Logger.d("FILE PATH : " + rootPath);
		File file = new File(rootPath);
		String[] fileList = file.list();
		for (String fileName : fileList)
		{
			deleteFilePath(file.getAbsolutePath() + "/" + fileName);
		}

	}

	/**
	 * Computes the path without creating anything and ignores whether the delete succeeded.
	 */
	public void removeLicense(Context context) throws Exception
	{
		String licensePath = getLicenseFilePath(context, licenseFolderName, licenseFileName);
		File file = new File(licensePath);
		file.delete();
	}

	public void removeSubTitleFile(Context context, String filePath)
	{
		File subTitleFile = new File(filePath);
		if (subTitleFile.exists())
		{
			subTitleFile.delete();
		}
	}

	public void removewaterMarkFile(Context context, String filePath)
	{
		File mWaterMarkFile = new File(filePath);
		if (mWaterMarkFile.exists())
		{
			mWaterMarkFile.delete();
		}

	}

	/**
	 * Each base gets "/<package>/.CDN" appended unless it already contains the package name. A
	 * base whose folder cannot be created is left out, which shifts the indices cdnExtPath uses
	 * for later bases.
	 */
	public ArrayList<String> setAvaliableExternalBasePath()
	{
		ArrayList<String> extPath = getExternalSDPath();
		ArrayList<String> retPath = new ArrayList<String>();
		if (extPath != null && extPath.size() > 0)
		{
			for (int i = 0; i < extPath.size(); i++)
			{
				String tmpPath = extPath.get(i);
				Logger.i("setAvaliableExternalBasePath extPath=>" + tmpPath);
				if (!tmpPath.contains(appContext.getApplicationContext().getPackageName()))
				{
					tmpPath = tmpPath + "/" + appContext.getApplicationContext().getPackageName() + cdnFolderName;
				}
				else
				{
					tmpPath += cdnFolderName;
				}
				Logger.i("setAvaliableExternalBasePath Modify extPath=>" + tmpPath);
				try
				{
					setMakeFolder(appContext, tmpPath);
					retPath.add(tmpPath);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// The DRM layer receives the same list only when at least one base was reported. With
			// a null or empty source list it is not updated.
			drmManager.setExtPath2(retPath.toArray());
		}
		return retPath;
	}

	public void setDebuglog(boolean verboseLog, boolean debugLog)
	{
		this.verboseLog = verboseLog;
		this.debugLog = debugLog;
		if (drmManager != null)
		{
			// drmManager.setLog is called with debugLog first and verboseLog second.
			drmManager.setLog(debugLog, verboseLog);
		}
	}

	/**
	 * Only copies the rights into the item; nothing is persisted here.
	 */
	public void setDownloadContentRight(DownloadInfo item, String startDate, String endDate, int playCount)
	{
		item.setStartDate(startDate);
		item.setEndDate(endDate);
		item.setPlayCount(playCount);
	}

	/**
	 * Encrypts with encryptAquaCrypto and overwrites the license file. Any failure is logged and
	 * returns false.
	 */
	public boolean setLicense(Context context, String str)
	{
		try
		{
			str = encryptStr(str);
			Logger.i("setLicense=>" + str);
			writeLicense(context, str);
		}
		catch (Exception exception)
		{
			Logger.e("License Write Fail", exception);
			return false;
		}
		return true;
	}

	/**
	 * Creates only the file, so its parent folder must exist. Any failure is rethrown as
	 * err_folder.
	 */
	public String setMakeFile(Context context, String filePath) throws Exception
	{
		Logger.i("setMakeFile =>" + filePath);
		try
		{
			File file = new File(filePath);
			if (!file.exists())
			{
				file.createNewFile();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception(err_folder);
		}
		return filePath;
	}

	/**
	 * Walks the path from "/" and creates each missing segment in turn. For example, "/a/b" checks
	 * "/a" and then "/a/b". Empty segments from doubled slashes are skipped, and any mkdir that
	 * returns false aborts with err_folder.
	 */
	public String setMakeFolder(Context context, String CDNFolderPath) throws Exception
	{
		try
		{
			Logger.i("setMakeFolder =>" + CDNFolderPath);
			String[] folder = CDNFolderPath.split("/");
			String folderCheck = "/";
			for (String Path : folder)
			{
				if (Path.length() > 0)
				{
					folderCheck = folderCheck + Path;
					File CDNFolder = new File(folderCheck);
					if (!CDNFolder.exists())
					{
						boolean ret = CDNFolder.mkdir();
						Logger.i("setMakeFolder[" + folderCheck + "] result=>" + ret);
						if (!ret)
							throw new Exception(err_folder);
					}
					folderCheck += "/";
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception(err_folder);
		}
		return CDNFolderPath;
	}

	/**
	 * Same as setMakeFolder, but it replaces the exception with a new one whose message is
	 * err_folder.
	 */
	public String setMakeFolderInnerSD(Context context, String CDNFolderPath) throws Exception
	{
		try
		{
			return setMakeFolder(context, CDNFolderPath);
		}
		catch (Exception e)
		{
			throw new Exception(err_folder);
		}
	}

	/**
	 * The redirect URL is only logged and the item is not changed. The method refreshes the
	 * session's tid and returns 0 on success or -1 when that throws.
	 */
	public int setRedirectUrlAndSessionUpdate(String redirectUrl, DownloadInfo item, DownloadSession header)
	{
		int retStatus = 0;

		Logger.i("302_URL_LOCATION : [" + redirectUrl + "]");
		try
		{
			setUpdateContentHeaderTid(header);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			retStatus = -1;
		}

		return retStatus;
	}

	public DownloadSession setUpdateContentHeaderTid(DownloadSession downloadSession) throws Exception
	{
		return drmManager.setDownLoadTid(downloadSession);
	}

	public int unDeviceRegister(Context context, String downloadListUrl) throws Exception
	{

		Logger.i("unDeviceRegister DEVICE : " + getDeviceModel());
		return drmManager.unDeviceRegister(downloadListUrl, getDeviceModel());
	}

	public ContentInfo webContentInfo(String downloadListUrl) throws Exception
	{
		return drmManager.webContentInfo(downloadListUrl);
	}

	/**
	 * Downloads and decodes on a new thread and reports through the handler. A message with what 0
	 * carries the bitmap in obj, which may be null if decoding fails. A message with what -1
	 * reports any exception, including a null connection.
	 */
	public void webLoadWaterMarkBitMap(final String waterMarkURL, final Handler callbackHandler)
	{
		Thread downloadThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{

					URL imageURL = new URL(waterMarkURL);
					HttpURLConnection conn = getHttpSetURLConnection(imageURL);
					conn.setRequestMethod("GET");
					int resCode = conn.getResponseCode();
					String message = conn.getResponseMessage();
					Logger.i("webLoadWaterMarkBitMap responseCode=" + resCode);
					Logger.i("webLoadWaterMarkBitMap message=" + message);
					InputStream inputstream = conn.getInputStream();

					Bitmap bitMap = BitmapFactory.decodeStream(inputstream);
					inputstream.close();

					Message msg = callbackHandler.obtainMessage();
					msg.obj = bitMap;
					msg.what = 0;
					callbackHandler.sendMessage(msg);

				}
				catch (Exception exception)
				{
					Logger.e("ImageException", exception);

					Message msg = callbackHandler.obtainMessage();
					msg.what = -1;
					callbackHandler.sendMessage(msg);
				}
			}
		});
		downloadThread.start();
	}

	/**
	 * Synchronized so that concurrent writers do not interleave. FileWriter truncates, so the file
	 * holds only the new text. Write errors are printed, not thrown, and the return value is the
	 * file's last-modified time, which is 0 when the file is missing.
	 */
	public synchronized long writeLicense(Context context, String str) throws Exception
	{
		String licensePath = makeLicense(context);
		Logger.i("writeLicense FILE PATH : " + licensePath + " DATA : " + str);
		File file = new File(licensePath);
		try
		{
			if (file.exists())
			{
				FileWriter filewriter = new FileWriter(file);
				filewriter.write(str);
				filewriter.flush();
				filewriter.close();

				Logger.e("writeLicense file len: " + file.length() + "  retry_count=>" + 0);
			}
			else
			{
				Logger.i("FILE NOT FOUND");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return file.lastModified();
	}

	/**
	 * A file whose length matches the expected size passes. For a DRM session, downloadFinish is
	 * then told whether the download completed, and the result is true unless it throws. Otherwise
	 * the session is deleted by URL and the result is true. A size mismatch deletes the file and
	 * returns false.
	 */
	private boolean completeRightFileCheck(boolean isDownloadComplete, DownloadInfo item)
	{
		Logger.i("COMPLETERIGHTFILECHECK");
		boolean retval = false;
		if (isRightContentFileCheck(item.toString(), item))
		{
			if (item.getSession() != null && item.getSession().getIsDRM())
			{
				try
				{
					if (isDownloadComplete)
					{
						downloadFinish(item.toString(), item.getSession(), true);
						// 正常完了
					}
					else
					{
						downloadFinish(item.toString(), item.getSession(), false);
					}
					retval = true;
				}
				catch (Exception e)
				{
					Logger.i("completeRightFileCheck [ ERROR ]=" + e.toString());
				}
			}
			else
			{
				deleteSessionUrl(item.getDownloadListUrl(), item.getSession());
				retval = true;
			}
		}
		else
		{
			// 삭제
			long totalSize = item.getRightSize();
			Logger.i("FILE LENGTH : FILE [ " + new File(item.toString()).length() + " ], TOTAL [" + totalSize + "]");
			try
			{
				deleteFile(appContext, item.toString());
			}
			catch (Exception e)
			{
				Logger.i("completeRightFileCheck [ ERROR ]=" + e.toString());
			}
		}
		return retval;

	}

	/**
	 * The license folder must already exist, which makeLicense ensures by creating it first.
	 */
	private String createLicenseFile(Context context, String folderName, String licenseFileName) throws IOException
	{
		String filePath = context.getFilesDir().getAbsolutePath() + File.separator + folderName + File.separator + licenseFileName;
		File file = new File(filePath);
		Logger.i("license createInnerFile path=>" + filePath);
		if (!file.exists())
		{
			Logger.i("license createInnerFile createNewFile=>" + filePath);
			file.createNewFile();
		}
		return filePath;
	}

	private void createLicenseFolder(Context context, String licenseFolderName)
	{
		String filePath = context.getFilesDir().getAbsolutePath() + File.separator + licenseFolderName;
		File file = new File(filePath);
		if (!file.exists())
		{
			file.mkdir();
		}
	}

	private String getLicenseFilePath(Context context, String folderName, String licenseFileName)
	{
		String filePath = context.getFilesDir().getAbsolutePath() + File.separator + folderName + File.separator + licenseFileName;
		return filePath;
	}

	/**
	 * Downloads one URL to a file with a 3-second connect timeout, replacing any existing file.
	 * Errors are only logged, so callers join the thread and then check that the file exists.
	 */
	class SubtitleDownloadThread extends Thread
	{
		public String ContentPath;
		public String SubtitleURL;

		public SubtitleDownloadThread(String contentPath, String subTitleURL)
		{
			ContentPath = contentPath;
			SubtitleURL = subTitleURL;
			Logger.i("ContentPath=>" + ContentPath);
			Logger.i("SubtitleURL=>" + SubtitleURL);
		}

		@Override
		public void run()
		{
			super.run();
			try
			{

				File file = new File(ContentPath);

				if (!file.exists())
				{
					Logger.i("createNewFile=>" + SubtitleURL);
					file.createNewFile();
				}
				else
				{
					file.delete();
					Logger.i("delete=>" + SubtitleURL);
					file.createNewFile();
				}

				URL url = new URL(SubtitleURL);
				HttpURLConnection httpConn = getHttpSetURLConnection(url);
				httpConn.setConnectTimeout(3000);
				DataInputStream dis = new DataInputStream(httpConn.getInputStream());
				FileOutputStream fos = new FileOutputStream(file);

				byte[] buffer = new byte[4048];
				int byteRead = 0;
				while ((byteRead = dis.read(buffer)) >= 0)
				{
					fos.write(buffer, 0, byteRead);
					fos.flush();
				}
				dis.close();
				fos.flush();
				fos.close();
				httpConn.disconnect();
			}
			catch (SocketTimeoutException e3)
			{
				Log.e("duks", "SocketTimeoutException download exception=" + e3.toString());
			}
			catch (Exception e2)
			{
				Log.e("duks", "download exception=" + e2.toString());
			}
		}
	}

	/**
	 * Returns 0 when the transfer can proceed, or one of the negative ERROR_ codes. On the paths
	 * that reach the file step it also stores the prepared session in the item. There are three
	 * cases: a session passed in (a resume, for example after a redirect), no session with an
	 * empty file (a fresh start), and no session with an existing file (a continue).
	 */
	public int getDownloadRequest(boolean isDRMService, DownloadInfo item, DownloadSession downSession,
			File downloadFile)
	{
		int returnValue = 0;
		boolean isAppend = false;

		DownloadSession downloadSession = downSession;

		if (downloadSession != null)
		{
			long fileSize = downloadFile.length();
			Logger.i("# [ 302 REDOWNLOAD FileSize=" + fileSize);
			if (downloadSession.getIsDRM())
			{
				// The local file length is converted to a server offset by removing the stored
				// header length and adding 4110. Example: a 6000-byte file with a stored header
				// length of 100 resumes at 6000 - 100 + 4110 = 10010.
				fileSize = fileSize - downloadSession.getDldrmheaderlength() + 4110;
			}
			downloadSession.setRangeStart(fileSize);
			Logger.i("# [ 302 REDOWNLOAD (" + fileSize + ") ] #");
			isAppend = true;
		}
		else
		{
			// TID update
			if (downloadFile.length() == 0)
			{
				Logger.d("# [ downLoad : FILE NOT EXISTS DOWNLOAD CONTINUE ] #");
				DownloadSession downLoadHeader = null;
				try
				{
					Logger.i("DOWNLOAD_HEADER : [ " + item.getContentPath() + " ]");
					Logger.i("DOWNLOAD_HEADER : [ " + item.getDownloadListUrl() + " ]");
					Logger.i("DOWNLOAD_HEADER : [ " + item.getcId() + " ]");
					Logger.i("DOWNLOAD_HEADER : [ " + item.getDownloadContext() + " ]");

					if (isDRMService)
					{
						downLoadHeader = getDownloadContentHeader(item.getDownloadContext(), item.getDownloadListUrl(),
								item.getcId(), item.getContentPath());

					}
					else
					{
						downLoadHeader = FirstDownloadContent(item.getDownloadContext(), item.getDownloadListUrl(),
								item.getcId(), item.getContentPath(), item.getContentRightXML());

					}
					Logger.i("SESSION ERRORCODE" + downLoadHeader.getErrorCode());
					long fileSize = 0;
					// Each known DRM error code is mapped to an SDK error code, and nothing is
					// written to the file.
					if (downLoadHeader.getErrorCode() == ErrorCode.CDDR_DL_NETWORK_ERROR)
					{
						Logger.i("# [ downLoadSession LIBRARY -601 ERROR REDOWNLOAD ] #");
						return ERROR_SERVER_ERROR;
					}
					else if (downLoadHeader.getErrorCode() == ErrorCode.CDDR_DL_SID_AUTH_FAIL)
					{
						Logger.i("# [ downLoadSession LIBRARY -801 ERROR REDOWNLOAD ] #");
						return ERROR_AUTH_FAIL;
					}
					else if (downLoadHeader.getErrorCode() == ErrorCode.CDDR_DL_AUTH_FAIL)
					{
						Logger.i("# [ downLoadSession LIBRARY 903 ERROR REDOWNLOAD ] #");
						return ERROR_AUTH_FAIL;
					} 
					else if (downLoadHeader.getErrorCode() == ErrorCode.CDDR_DL_FILE_NOTFOUND)
					{
						Logger.i("# [ downLoadSession LIBRARY -801 ERROR REDOWNLOAD ] #");
						return ERROR_FILE_NOTFOUND;
					} 
					// Non-DRM content
					else if (downLoadHeader.getErrorCode() == ErrorCode.CDDR_DL_SIGNATURE_MISMATCH)
					{
						Logger.i("DOWNLOAD_HEADER : [ NON-DRM Download ]");
						
						downloadSession = getDownloadSession(item.getCustomerId(), item.getDownloadListUrl());
						downloadSession.setIsDRM(false);
					} else
					{
						// A fresh DRM session gets a new tid and starts its range at 4110. The
						// file is truncated, and the decoded header is written locally further
						// down.
						downLoadHeader = setUpdateContentHeaderTid(downLoadHeader);
						fileSize = 4110;
						downloadSession = downLoadHeader;
					}
					Logger.i("# [ FILE NOT EXISTS TID 갱신 이어받기 ] #");
					downloadSession.setRangeStart(fileSize);
					isAppend = false;
					
				}
				catch (Exception e)
				{
					Logger.i("# Exception="+e.getMessage());
					e.getMessage();

					returnValue = ERROR_UNKNOWN;
					return returnValue;
				}

			}
			else
			{
				long fileSize = downloadFile.length();
				Logger.i("# [ downLoad FILE EXISTS DOWNLOAD REDOWNLOAD (" + fileSize + ") ] #");
				try
				{
					Logger.i("DOWNLOAD_CONTINUE : [ " + item.toString() + " ]");
					if (isDRMService)
					{
						downloadSession = getCheckContinueDownloadContent(item.toString());
					}
					else
					{
						downloadSession = ResumeDownloadContent(item.toString(), item.getContentRightXML());
					}
					Logger.i("SESSION ERRORCODE ["+downloadSession.getErrorCode()+"]");
					if (downloadSession.getErrorCode() == ErrorCode.CDDR_DL_NETWORK_ERROR)
					{
						Logger.i("# [ continueDownLoad LIBRARY -601 ERROR REDOWNLOAD ] #");
						return ERROR_SERVER_ERROR;
					}
					else if (downloadSession.getErrorCode() == ErrorCode.CDDR_DL_SID_AUTH_FAIL)
					{
						Logger.i("# [ continueDownLoad LIBRARY -801 ERROR REDOWNLOAD ] #");
						return ERROR_AUTH_FAIL;
					}
					else if (downloadSession.getErrorCode() == ErrorCode.CDDR_DL_AUTH_FAIL)
					{
						Logger.i("# [ continueDownLoad LIBRARY -801 ERROR REDOWNLOAD ] #");
						return ERROR_AUTH_FAIL;
					} 
					else if (downloadSession.getErrorCode() == ErrorCode.CDDR_DL_FILE_NOTFOUND)
					{
						Logger.i("# [ continueDownLoad LIBRARY -801 ERROR REDOWNLOAD ] #");
						return ERROR_FILE_NOTFOUND;
					}
					// Non-DRM content
					else if (downloadSession.getErrorCode() == ErrorCode.CDDR_DL_SIGNATURE_MISMATCH)
					{
						Logger.i("DOWNLOAD_HEADER : [ NON-DRM Download ]");
						downloadSession = getDownloadSession(item.getCustomerId(), item.getDownloadListUrl());
						
						downloadSession.setIsDRM(false);
					} else
					{
						// The same local-to-server offset conversion as the resume branch, applied
						// to the continued DRM session.
						fileSize = fileSize - downloadSession.getDldrmheaderlength() + 4110;
						
					}
					downloadSession.setRangeStart(fileSize);
					isAppend = true;

				}
				catch (Exception e)
				{
					e.getMessage();

					returnValue = ERROR_UNKNOWN;
					return returnValue;
				}
			}
		}
		// The session is stored before the file is opened, so the item keeps it even if a later
		// step returns an error.
		item.setSession(downloadSession);

		FileOutputStream bw = null;
		try
		{
			// Append mode keeps the bytes already downloaded. A fresh start truncates the file so
			// the header lands at offset 0.
			bw = new FileOutputStream(downloadFile, isAppend);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			returnValue = ERROR_FILE;
			return returnValue;
		}

		if (!isAppend && downloadSession.getIsDRM())
		{

			// Flag 0 is Base64.DEFAULT. The header is written only when a DRM download starts
			// fresh.
			byte[] dldrmheader = Base64.decode(downloadSession.getDldrmheader(), 0);
			try
			{
				bw.write(dldrmheader);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				returnValue = ERROR_FILE;
				return returnValue;
			}
		}

		try
		{
			bw.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		Logger.i("DOWNLOAD URL : " + item.getDownloadListUrl());
		Logger.i("subtitle URL : " + item.getSubtitleUrl());

		// The full expected size is content plus HEADER_SING_SIZE. This is one more than
		// getRequestTotalSize, which returns the last byte index.
		long totalSize = downloadSession.getContentsize() + HEADER_SING_SIZE;
		long sdCardSpace = getAvailableExternalMemorySize(item.getRootPath());
		// Holds 104,857,600 bytes.
		long CDNSDCardSpace_1gb = 100 * 1024 * 1024;
		
		Logger.i("SdCardSpace : [  100 MB High  fixed 1Avail MB_100="+CDNSDCardSpace_1gb);
		
		// 100MB of free space is always kept in reserve
		if (sdCardSpace >  CDNSDCardSpace_1gb)
		{
			Logger.i("SdCardSpace : [  100 MB High  fixed 1Avail Space="+sdCardSpace);
			sdCardSpace = sdCardSpace - CDNSDCardSpace_1gb;
			Logger.i("SdCardSpace : [  100 MB High  fixed 2Avail Space="+sdCardSpace);
			
			Logger.i("SdCardSpace : [ " + sdCardSpace + " ]");

			// Only DRM sessions are compared against the free space. Non-DRM downloads pass once
			// the reserve is met.
			if (downloadSession.getIsDRM())
			{
				long existfileSize = downloadSession.getRangeStart();
				Logger.i("existfileSize : [ " + existfileSize + " ]");
				Logger.i("totalSize : [ " + totalSize + " ]");
				// Example: content size 1000 gives a total of 5110. A range start of 5110 reports
				// completion, a larger one deletes the file and reports an unknown error, and a
				// smaller one needs 5110 - start bytes of usable space.
				if (existfileSize == totalSize)
				{
					returnValue = ERROR_DWONLOADCOMPLETE;
					return returnValue;
				}
				else if (existfileSize > totalSize)
				{
					try
					{
						deleteFile(appContext, item.toString());
					}
					catch (Exception e)
					{
					}
					returnValue = ERROR_UNKNOWN;
					return returnValue;
				}
				else if (sdCardSpace < totalSize - existfileSize)
				{
					returnValue = ERROR_NO_SPACE;
					return returnValue;
				}
			}
			else
			{
				returnValue = 0;
			}
		}
		else
		{
			Logger.i("SdCardSpace : [  100 MB Low ]");
			// Free space at or below the reserve reports no space for both DRM and non-DRM
			// sessions.
			returnValue = ERROR_NO_SPACE;
		}

		return returnValue;
	}

	public DownloadSession getDownloadSession(String content_url, String download_url) throws Exception
	{
		return drmManager.getDownLoadSession(content_url, download_url);
	}

	public String getExceptionTag()
	{
		return drmManager.getExceptionTag();
	}

	/**
	 * Three model strings go straight to the mounted-card list. Other devices try the
	 * external-only list and fall back to the mounted list when it is empty but not null. The
	 * result can therefore be null.
	 */
	public ArrayList<String> getExternalSDPath()
	{
		ArrayList<String> path;
		String model = android.os.Build.MODEL;
		if (model.equalsIgnoreCase("ST-PAD") || model.toUpperCase().contains("CW-HI8")
				|| model.equalsIgnoreCase("ST-PAD2"))
		{
			path = drmManager.getMountedSDCardCount();
		}
		else
		{
			path = drmManager.getExternalSDOnlyPath();
			if (path != null && path.size() == 0)
			{
				path = drmManager.getMountedSDCardCount();
			}
		}
		return path;
	}

	/**
	 * A missing file gives 0.
	 */
	public long getFileSize(String sfile)
	{
		File file = new File(sfile);
		long filesize = 0;
		if (file.exists())
		{
			filesize = file.length();
		}
		return filesize;
	}

	@SuppressWarnings("deprecation")
	public long getAvailableExternalMemorySize(String extpath)
	{
		long sdCardSpace;
		try
		{
			Logger.i("getAvailableExternalMemorySize=extpath=>" + extpath);

			File dsf = new File(extpath);
			StatFs stat = new StatFs(dsf.getAbsolutePath());

			long blockSize = stat.getBlockSize();
			long availBL = (long) stat.getAvailableBlocks();
			sdCardSpace = availBL * blockSize;

			Logger.i("getAvailableExternalMemorySize==>" + sdCardSpace);
			return sdCardSpace;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	@SuppressWarnings("deprecation")
	public long getAvailableExternalMemorySize()
	{
		long sdCardSpace;
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();

		long availBL = (long) stat.getAvailableBlocks();

		sdCardSpace = availBL * blockSize;
		return sdCardSpace;
	}

	/**
	 * For DRM sessions the size is accepted only when tmpsize - HEADER_SING_SIZE equals the
	 * content size. Example: content size 1000 and tmpsize 5110 set the right size to the stored
	 * header length + 1000. Non-DRM sessions accept tmpsize as is, and a missing session gives
	 * false.
	 */
	public boolean setSaveFileSize(DownloadInfo mItem, long tmpsize)
	{
		boolean retval = false;

		DownloadSession session = mItem.getSession();
		if (session != null)
		{
			if (session.getIsDRM())
			{
				Logger.i("# [ getDldrmheaderlength=" + session.getDldrmheaderlength() + "   getContentsize="
						+ session.getContentsize());
				if (tmpsize - HEADER_SING_SIZE == session.getContentsize())
				{
					mItem.setRightSize(session.getDldrmheaderlength() + session.getContentsize());
					retval = true;
				}
				else
				{
					Logger.i("# false");
				}
			}
			else
			{
				mItem.setRightSize(tmpsize);
				retval = true;
			}
		}
		return retval;
	}


	/**
	 * Sets the expected size without the check the boolean overload makes.
	 */
	public void setSaveFileSize(DownloadInfo mItem, DownloadSession session)
	{
        mItem.setRightSize(session.getDldrmheaderlength() + session.getContentsize());
    }

	public DownloadContext getDownloadList(Context context, String param) throws Exception
	{
		return drmManager.getDownloadList(param, getDeviceModel());

	}

	/**
	 * Prefers the id stored by the three-argument init and falls back to drmManager otherwise.
	 */
	public String getDeviceId(Context context) throws Exception
	{
		if (deviceId == null || deviceId.isEmpty())
			return drmManager.getDeviceId(context);
		else
			return deviceId;
	}
	
	/**
	 * Queries drmManager with appContext, whatever context is passed in.
	 */
	public String getDeviceidDrm(Context context) throws Exception
	{
		return drmManager.getDeviceId(appContext);
	}
	
	public String getDeviceidDrm_new(Context context) throws Exception
	{
		return drmManager.getDeviceId_new(appContext);
	}
	
	/**
	 * Example: a model "AB 12" is sent as "AB+12", because URLEncoder writes spaces as '+'. If
	 * encoding fails, the raw model string is used.
	 */
	public String getDeviceModel()
	{
		String finalCopyright;
		String titleCopyright = Build.MODEL;
        
        try {
            finalCopyright = URLEncoder.encode(titleCopyright, "utf-8");
        } catch (UnsupportedEncodingException e) {
            finalCopyright = android.os.Build.MODEL; 
        }
		
        return finalCopyright;

	}
	
	public String getDeviceUserAgent()
	{
		return deviceUserAgent;
	}

	/**
	 * Builds the Cookie, X-Auth-Hash and Range headers from one session. The session's rangeStart
	 * must already be set, normally by getDownloadRequest, because the Range header comes from
	 * makeDownloadRange. Only the header names are logged.
	 */
	public HashMap<String, String> getDownloadAuthHttpHeaderProperty(DownloadSession downloadSession)
	{
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", "sid=" + downloadSession.getSid() + ";tid=" + downloadSession.getTid());
		headers.put("X-Auth-Hash", "" + downloadSession.getHash());
		headers.put("Range", makeDownloadRange(downloadSession));
		for (Map.Entry<String, String> entry : headers.entrySet())
		{
			Logger.i("Key : " + entry.getKey());
		}
		return headers;
	}

	/**
	 * Call after a transfer ends. It validates the file size through completeRightFileCheck and
	 * finishes or deletes the session.
	 */
	public boolean endDownload(boolean isDownloadComplete, DownloadInfo item)
	{
		return completeRightFileCheck(isDownloadComplete, item);
	}

	public DownloadSession getDownloadContentHeader(String custom_id, String downloadListUrl, String content_id,
			String content_path) throws Exception
	{
		// The content path is UTF-8 URL-encoded but not resolved against rootPath before it goes
		// to the DRM layer.
		String tmpEnc = URLEncoder.encode(content_path, "utf-8");
		Logger.d("getDownloadContentHeader :"+tmpEnc);
		return drmManager.downLoadSession(custom_id, downloadListUrl, content_id, tmpEnc);
	}

	/**
	 * Resolves the path and asks the DRM layer for the session needed to continue a partial file.
	 */
	public DownloadSession getCheckContinueDownloadContent(String content_path) throws Exception
	{
		return drmManager.continueDownLoad(resolveContentPath(content_path));
	}

	/**
	 * Turns a content path under the root path into a root-relative path; other
	 * paths are mapped to their external storage slot.
	 */
	private String resolveContentPath(String content_path)
	{

		// Example: with rootPath "/r/app", "/r/app/c1/m.mp4" becomes "/c1/m.mp4". A path outside
		// it goes to cdnExtPath, which returns "" when no external base matches. A null path is
		// returned unchanged.
		if (rootPath != null)
		{
			if (content_path != null)
			{
				Logger.i("ROOT PATH==>" + rootPath);
				Logger.i("cdnContentPath=>" + content_path);
				// The root is searched for anywhere in the path, not only as a prefix, and
				// everything up to and including its first occurrence is removed.
				if (content_path.indexOf(rootPath) < 0)
				{
					content_path = cdnExtPath(content_path);
				}
				else
				{

					int rootIndex = content_path.indexOf(rootPath);
					content_path = content_path.substring(rootIndex + rootPath.length());

				}
			}
		}

		return content_path;
	}

	/**
	 * A linear scan over the full customer list from drmManager. It returns null when no id
	 * matches, and custom_id must not be null.
	 */
	public CustomerInfo getCustommerId(String custom_id) throws Exception
	{
		ArrayList<CustomerInfo> cusList = getCustommerList();
		for (CustomerInfo ci : cusList)
		{
			if (custom_id.equals(ci.getId()))
			{
				return ci;
			}
		}
		return null;
	}

	public ArrayList<CustomerInfo> getCustommerList() throws Exception
	{
		return drmManager.getCustommerList();
	}

	public String getDecryptDownloadList(String downloadlist) {
		
		return drmManager.getDecryptDownloadList(downloadlist);
	}
}
