package com.ds.mimacstudy.smartnplayer.cdn.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.ixlefen.movieplayer.CDNDRM;
import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import drm.ErrorCode;
import content.ContentInfo;
import content.CustomerInfo;
import download.DownloadContext;
import session.DownloadSession;

import util.NetworkUtils;
import common.StorageUtils;

import download.DownloadInfo;
import settings.NativeSettings;

public class CDNSystemManager {
	/**
	 * Kept for the object's whole life and used for resources, shared preferences and the database
	 * path.
	 */
	private Context context;
	/**
	 * Engine instance created in the constructor; most public methods forward to it, and Close
	 * releases it.
	 */
	private CDNDRM cdnDrm;
	/**
	 * Set by the constructor to the primary external files directory and extended by init;
	 * resolveContentPath strips this prefix from content paths.
	 */
	private String rootPath = "";
	/**
	 * Prefix that cdnPlayerUrl puts in front of an engine-relative content path.
	 */
	private String playerUrlPrefix = "/cddr_dnp";
	protected String logTag = "<so>CDN</so>";
	private void reportError(int code,String message){
	}

	/**
	 * Reads the current process's total private dirty memory from Debug.MemoryInfo, which reports
	 * it in KB, and returns it inside a log-style string.
	 */
	public static String memInfo(){
		android.os.Debug.MemoryInfo info = new android.os.Debug.MemoryInfo();
		android.os.Debug.getMemoryInfo(info);

		long totalMem = info.getTotalPrivateDirty();
		return "Memory >>consumed memory in KB-> "+ String.valueOf(totalMem);
	}


	/**
	 * Capacity is block size times block count, for example 4096 × 1,000,000 = 4,096,000,000
	 * bytes. StatFs throws for a path it cannot stat, and the catch then turns that into 0.
	 */
	public long getTotalExternalMemorySize(String extpath) {
		try{
			File f = new File(extpath);

			StatFs sf = new StatFs(f.getAbsolutePath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long t =blockSize *blockCount;
			Logger.i("getTotalExternalMemorySize==>"+t);
			return t;
		}catch (Exception e){
			e.printStackTrace();
		}


		return 0;
	}
	/**
	 * Free space is available blocks times block size. Any failure returns 0, so a full volume and
	 * an unreadable path give the same result.
	 */
	public long getAvailableExternalMemorySize(String extPath) {
		try {
			Logger.i("getAvailableExternalMemorySize=extpath=>"+extPath);
			File f = new File(extPath);
			StatFs sf = new StatFs(f.getAbsolutePath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			long t = availCount * blockSize;
			Logger.i("getAvailableExternalMemorySize==>"+t);
			return t;
		} catch (Exception e) {

			e.printStackTrace();
			return 0;
		}

	}
	/**
	 * Appends CDN_EXTERNAL_PATH to the given base. If the base does not already contain the
	 * package name, "/<package>" is inserted first, so "/storage/X" becomes "/storage/X/<package>"
	 * followed by the suffix. A folder-creation failure is only logged, so the returned path may
	 * not exist.
	 */
	public String Check_or_Crate_BasePath(String extPath){
		Logger.i("Check_or_Crate_BasePath extPath=>"+extPath);
		MiMacStudyApp appContext = ((MiMacStudyApp)this.context.getApplicationContext());
		if(extPath.contains(context.getApplicationContext().getPackageName())){
			extPath = extPath + appContext.CDN_EXTERNAL_PATH;
		}else{
			extPath = extPath + "/"+context.getApplicationContext().getPackageName() + appContext.CDN_EXTERNAL_PATH;
		}
		Logger.i("Check_or_Crate_BasePath Modify extPath=>"+extPath);
		try {
			this.setMakeFolder(context, extPath);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return extPath;
	}
	/**
	 * Measures the primary external storage instead of a given path; getDownloadFileSize and
	 * nonDRMDownloadFileCheck use this value for logging.
	 */
	public long getAvailableExternalMemorySize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		return availCount * blockSize;
	}

	public String getRootPath(){
		return	this.rootPath;
	}
	/**
	 * getExternalFilesDirs lists the primary volume first, and that entry can be null when the
	 * volume is not mounted; in that case rootPath keeps its empty initial value. The engine is
	 * created here, so every later method can use cdnDrm.
	 */
	public CDNSystemManager(Context pContext){
		
		this.context = pContext;
		File []roots = ContextCompat.getExternalFilesDirs(pContext,null);
		if (roots.length>0 && roots[0] != null) {
			String absolutePath = roots[0].getAbsolutePath();
			Logger.d("getExternalFilesDirs ==>" + absolutePath);
			this.rootPath = absolutePath;
		}
		cdnDrm = new CDNDRM(pContext);
	}
	
	/**
	 * If the path contains rootPath, the text after its first occurrence is returned: with
	 * rootPath "/a/files/CDN", "/a/files/CDN/x/v.mp4" becomes "/x/v.mp4". Any other path goes to
	 * cdnExtPath, which returns "/EXTERNALn…" or an empty string. A null path is returned as null.
	 */
	private String resolveContentPath(String cdnContentPath) {
		if (rootPath != null && cdnContentPath != null) {
			Logger.i("ROOT PATH==>"+rootPath);
			Logger.i("cdnContentPath=>"+cdnContentPath);
			if (cdnContentPath.indexOf(rootPath) < 0) {
				return cdnExtPath(cdnContentPath);
			} else {
				return cdnContentPath.substring(cdnContentPath
						.indexOf(rootPath) + rootPath.length());
			}
		}
		return cdnContentPath;
	}

	/**
	 * Builds a session from a fixed JSON literal; if parsing fails the error is logged and null is
	 * returned.
	 */
	public DownloadSession CreeateDumySession(){
		JSONObject jb;
		DownloadSession session = null;
		try {
			jb= new JSONObject("{errcode:\t0,session:\t{sid:\t98c17052a2cc2c2a3b9a05c253cd28ba,tid:\t4d1826707329c248,hash:\t5}}");
			session = new DownloadSession(jb);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return session;
	}
	/**
	 * Returns the trimmed device id after preparing the library folder, the database file and the
	 * engine, in that order.
	 */
	public String init(Context context, String path)
			throws Exception {

		// Appends rather than assigns, so a second call would append path to rootPath again.
		rootPath = rootPath + path;

		String deviceId = this.getDeviceId(context);
		Logger.v("ID-AQUA"+" init deviceId:"+deviceId);

		// Trimming lets a whitespace-only id count as blank. A null id skips the check below,
		// because "".equals(null) is false.
		if (deviceId != null)
			deviceId = deviceId.trim();

		// A blank id aborts setup with a localized message that starts with the engine's exception
		// tag.
		if (("").equals(deviceId)) {
			throw new Exception(
					cdnDrm.getExceptionTag()
							+ context
									.getResources()
									.getString(
											com.ds.mimacstudy.smartnplayer.R.string.device_id_fail));
		}


		// Throws the err_folder message if the folder cannot be created, before the engine is
		// touched.
		String libpath = setMakeFolderInnerSD(context, rootPath);

		Logger.i(("LIBRARY : "+libpath));

		// Runs before drm_initailize, so a missing database file leads to rootPath being emptied
		// before the engine starts.
		dbCheckInit(path);
		cdnDrm.drm_initailize(context, deviceId, libpath);
		cdnDrm.setLog(false, false);

		return deviceId;
	}

	/**
	 * When the database file is absent, every file under rootPath is deleted, the parent folder is
	 * created (one level only, with mkdir) and an empty database file is created.
	 */
	public void dbCheckInit(String path) throws Exception {
		String dbPath = context.getApplicationContext().getDatabasePath("aqua_dnp.db")
				.getPath();
		Logger.i("DB path [ "+dbPath+" ]");
		if (!this.hasDrmDBPath(dbPath)) {
			Logger.e("DB_FILE_DELETE [ " + dbPath + " ]");
			// Deletes files recursively but keeps rootPath and every subdirectory, which are left
			// empty.
			filePath(rootPath);

			// The folder is the text before the last "/" of the database path.
			String dbFolder = dbPath.substring(0,dbPath.lastIndexOf("/"));
			Logger.i("DB Folder [ "+dbFolder+" ]");
			File dbFolderPath = new File(dbFolder);
			if(!dbFolderPath.exists()){
				boolean result=dbFolderPath.mkdir();
				Logger.i("DB Folder Create [ "+dbFolder+" ]"+"==>"+result);
			}
			File db = new File(dbPath);
			if(!db.exists()){
				boolean result = db.createNewFile();

				Logger.i("DB file Create [ "+dbPath+" ]"+"==>"+result);

			}

		}

	}
	public void Close(){
		cdnDrm.close();
	}

	public boolean hasDrmDBPath(String path) {
		File f = new File(path);
		return f.exists();
	}

	/**
	 * Returns true only if an su binary exists at one of the two fixed system paths. An exception
	 * during the check falls through to false.
	 */
	public boolean isRooted() {
		try {
			return (new File("/system/bin/su").exists() || new File(
					"/system/xbin/su").exists());
		} catch (Exception e) {
		}

		Logger.d("exception!!!");

		return false;
	}


	/**
	 * A null path returns false instead of throwing.
	 */
	public boolean isFileExists(String file) {
		Logger.i("FileExists : ["+file+"]");
		if (file == null) {
			return false;
		}
		File f = new File(file);
		return f.exists();
	}

	/**
	 * Returns the same path when the folder exists or mkdirs creates it. Every failure, including
	 * mkdirs returning false, is caught and logged, then reported as one err_folder exception
	 * thrown after the try block.
	 */
	public String setMakeFolder(Context context, String file) throws Exception {
		try {
			Logger.i("setMakeFolder =>"+file);
			File mediaStorageDir = new File(file);
			boolean flag = mediaStorageDir.exists();
			if (!flag) {
				flag= mediaStorageDir.mkdirs();
				Logger.i("setMakeFolder["+file+"] result=>"+flag);
				if (!flag) {
					throw new Exception(context.getResources().getString(
							com.ds.mimacstudy.smartnplayer.R.string.err_folder));
				}
			}

			return file;
		} catch (Exception e) {

			e.printStackTrace();
		}
		throw new Exception(context.getResources().getString(
				com.ds.mimacstudy.smartnplayer.R.string.err_folder));
	}
	/**
	 * Creates an empty file only if none exists. Parent folders are not created, so createNewFile
	 * throws when the parent is absent, and that becomes the err_folder exception.
	 */
	public String setMakeFile(Context context, String file) throws Exception {
		Logger.i("setMakeFile =>"+file);
		try {
			File mediaStorageDir = new File(file);
			boolean flag = mediaStorageDir.exists();
			if (!flag) {
				mediaStorageDir.createNewFile();
			}
			return file;
		} catch (Exception e) {

			e.printStackTrace();
		}
		throw new Exception(context.getResources().getString(
				com.ds.mimacstudy.smartnplayer.R.string.err_folder));
	}


	/**
	 * Replaces any exception from setMakeFolder with a fresh err_folder one.
	 */
	public String setMakeFolderInnerSD(Context context, String file)
			throws Exception {

		try {
			return this.setMakeFolder(context, file);


		} catch (Exception e) {
			throw new Exception(context.getResources().getString(
					com.ds.mimacstudy.smartnplayer.R.string.err_folder));
		}

	}
	
	/**
	 * Logs the code and returns the engine's text for it.
	 */
	public String cdnCodeMsg(int code){
		Logger.i("LIBRARY_CODE : [ "+code+" ]");
		return cdnDrm.cdnCodeMsg(code);
	}
	
	/**
	 * DRM sessions return true at once. For others, the total length comes from the part of
	 * Content-Range after "/" (for example "bytes 100-199/5000" gives 5000), or else from
	 * Content-Length, and is stored as the session's content size. If neither header is present,
	 * Long.parseLong(null) throws NumberFormatException to the caller.
	 */
	public boolean nonDRMDownloadFileCheck(HttpURLConnection con,DownloadInfo downloadInfo,DownloadSession session,long totalSize)
	{
		if(session.getIsDRM())
			return true;
		long len;

		String range = con.getHeaderField("Content-Range");


		if (range != null) {
			range = range.substring(range.indexOf("/") + 1);

			len = Long.parseLong(range);
			Logger.d("[range:" + range + "]");
		} else {
			len = Long.parseLong(con.getHeaderField("Content-Length"));
			Logger.d("[len:" + range + "]");
		}

		long sdCardSpace = getAvailableExternalMemorySize();
		Logger.d("SdCardSpace : [ " + sdCardSpace+" ]  [len:" + len + "]");
		if (session.getIsDRM()) {

			if (totalSize == len) {
				return true;
			} else if (totalSize > len) {
				try {
					deleteFile(context, downloadInfo.toString());
				} catch (Exception e) {
					setDownloadError(downloadInfo,com.ds.mimacstudy.smartnplayer.R.string.err_system);
					return false;
				}
				return false;
			}else if (sdCardSpace < len - totalSize) {
				setDownloadError(downloadInfo,com.ds.mimacstudy.smartnplayer.R.string.nospace);
				return false;
			}
		}
		session.setContentsize(len);
		return true;
	}
	/**
	 * Uses the same header parsing and returns the total length. The free-space figure is only
	 * logged.
	 */
	public long getDownloadFileSize(HttpURLConnection con)
	{
		long len;

		String range = con.getHeaderField("Content-Range");


		if (range != null) {
			range = range.substring(range.indexOf("/") + 1);

			len = Long.parseLong(range);
			Logger.d("[range:" + range + "]");
		} else {
			len = Long.parseLong(con.getHeaderField("Content-Length"));
			Logger.d("[len:" + range + "]");
		}

		long sdCardSpace = this.getAvailableExternalMemorySize();
		Logger.d("SdCardSpace : [ " + sdCardSpace+" ]  [len:" + len + "]");
		return len;
	}
	/**
	 * Each error path sets retry to true, sets deleteStack to false and stores the message;
	 * reSetDownloadError below reverses the retry flag and the message.
	 */
	public void setDownloadError(DownloadInfo downloadInfo, String err) {
		downloadInfo.setRetryBtn(true);
		downloadInfo.setDeleteStack(false);
		downloadInfo.setErrmsg(err);
	}


	public void reSetDownloadError(DownloadInfo downloadInfo) {
		downloadInfo.setRetryBtn(false);
		downloadInfo.setDeleteStack(false);
		downloadInfo.setErrmsg("");
	}

	/**
	 * Same as the String version, but resolves a string resource id through the context.
	 */
	public void setDownloadError(DownloadInfo downloadInfo, int errMsg) {
		downloadInfo.setRetryBtn(true);
		downloadInfo.setDeleteStack(false);
		downloadInfo.setErrmsg(context.getResources().getString(errMsg));
	}

	/**
	 * Request properties have to be added before the connection is made; HttpURLConnection throws
	 * IllegalStateException after that. The cookie carries sid and tid, and the hash goes into its
	 * own header.
	 */
	public void setDownloadAuth(HttpURLConnection con,DownloadSession session, String range) {
		
		con.addRequestProperty("Cookie", "sid=" + session.getSid() + ";tid="
				+ session.getTid());
		con.addRequestProperty("X-Auth-Hash", session.getHash() + "");
		con.addRequestProperty("Range", range);
	}

	/**
	 * Expected size is header length plus content size, for example 4110 + 1,000,000 = 1,004,110.
	 */
	public void setDownloadFileRightSize(DownloadInfo downloadInfo,
			DownloadSession session) {
		long totalSize = session.getDldrmheaderlength()
				+ session.getContentsize();
		downloadInfo.setRightSize(totalSize);
	}
	public void setDownloadFileRightSize(DownloadInfo downloadInfo,
			long totalSize) {

		downloadInfo.setRightSize(totalSize);
	}
	public void setDownloadContentRight(DownloadInfo downloadInfo, String sDate, String eDate,
			int count) {

		downloadInfo.setStartDate(sDate);
		downloadInfo.setEndDate(eDate);
		downloadInfo.setPlayCount(count);
	}

	/**
	 * Cuts the path down to the storage root that comes before rootPath, or before "/.CDN" if the
	 * first lookup throws, and then asks getStorageCheck: 0 means usable, -1 means not found or
	 * unusable, -2 means the engine's mount-access check failed.
	 */
	public int isSDCardEnable(String file) {

		int index;
		try {
			index = file.indexOf(rootPath);
		} catch (Exception e) {

			e.printStackTrace();
			index = file.indexOf("/.CDN");
		}
		if(index > -1){
			file = file.substring(0, index);
			Logger.i("isSDCardEnable=path fixed=>" + file);
		}
		int flag = getStorageCheck(file);
		Logger.i("isSDCardEnable=result=>" + flag);
		return flag;
	}
	/**
	 * Synchronized because it rebuilds the external list and pushes it to the engine. Each
	 * removable-storage root becomes "<root>/Android/data/<package>/files" plus CDN_EXTERNAL_PATH,
	 * unless it already contains the package name. Roots whose folder cannot be created are
	 * skipped. The order of the list sets the n in cdnExtPath's "/EXTERNALn" prefix.
	 */
	public synchronized ArrayList<String> setAvaliableExternalBasePath(){
		ArrayList<String> extlist = this.getExternalSDPath();
		ArrayList<String> list = new ArrayList<String>();
		if(extlist !=null && extlist.size() >0){
			for(int i=0;i<extlist.size();i++) {
				String extPath = extlist.get(i);
				Logger.i("setAvaliableExternalBasePath extPath=>"+extPath);
				MiMacStudyApp appContext = ((MiMacStudyApp)this.context
						.getApplicationContext());
				if(extPath.contains(context.getApplicationContext().getPackageName())){
					extPath = extPath + appContext.CDN_EXTERNAL_PATH;
				}else{
					extPath = extPath + "/Android/data/"+context.getApplicationContext().getPackageName() + "/files" + appContext.CDN_EXTERNAL_PATH;
				}
				Logger.i("setAvaliableExternalBasePath Modify extPath=>"+extPath);
				try {
					this.setMakeFolder(context,extPath);
					list.add(extPath);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The engine receives only the folders that were created, and only when at least one
			// removable root was found.
			cdnDrm.setExtPath2(list.toArray());

		}
		return list;
	}

	/**
	 * For the listed device models, the mounted-card listing is used directly. Other devices try
	 * the external-only listing first and fall back only when it is empty; a null list is returned
	 * as it is.
	 */
	public ArrayList<String> getExternalSDPath(){
		String deviceName = Build.MODEL;
		ArrayList<String> list = null;
		if (deviceName.equalsIgnoreCase("ST-PAD") || deviceName.equalsIgnoreCase("ST-PAD2") || deviceName.toUpperCase().contains("CW-HI8")) {
			list=cdnDrm.getMountedSDCardCount();
		}else {
			list=cdnDrm.getExternalSDOnlyPath();
			if(list !=null && list.size() ==0){
				list=cdnDrm.getMountedSDCardCount();
			}
		}
		return list;
	}
	/**
	 * A path that rootPath contains is treated as internal and goes straight to the StatFs test.
	 * Any other path has to lie inside an external base folder, pass CheckExternalStrogeSig and
	 * get 2 from MountsFileAccess. The first matching folder that fails one of these returns -1 or
	 * -2 at once.
	 */
	public int getStorageCheck(String path){
		try {
			if(!rootPath.contains(path)){
				ArrayList<String> storagelist = this.setAvaliableExternalBasePath();
				if ((storagelist == null) || (storagelist.size() == 0)) {
					return -1;
				} else {
					boolean ext_path_flag = false;
					for (String npath : storagelist) {
						if (npath.contains(path)) {
							if(!MiMacStudyApp.CheckExternalStrogeSig(npath)){
								Logger.i("CheckExternalStrogeSig fail");
								return -1;
							}
							if(cdnDrm.MountsFileAccess(path) !=2){
								return -2;
							}
							ext_path_flag = true;
						}
					}
					if (!ext_path_flag) {
						return -1;
					}
				}
			}

			// StatFs throws for a path it cannot stat; the catch then falls through to -1, and a
			// block size of 0 also gives -1.
			StatFs sf = new StatFs(path);
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();

			Logger.i("getStorageCheck=blockSize=>"+blockSize);
			Logger.i("getStorageCheck=totalBlocks=>"+blockCount);

			if (blockSize > 0) {
				return 0;
			}
		}catch(Exception e){
			e.printStackTrace();

		}
		return -1;
	}

	public long getTotalStorageBlocksDummy() {
		return 0;
	}

	/**
	 * Returns the JVM default locale string, such as "en_US".
	 */
	public String getLocalLang(){
		Locale sysLocale = context.getResources().getConfiguration().locale;
		return Locale.getDefault().toString();
	}
	/**
	 * Loads the commons-codec Base64 class by reflection and calls its static decodeBase64. The
	 * content bytes are taken in the platform default charset.
	 */
	public String base64Decoding(String content) {
		byte[] decoded = null;
		Class<?> base64;
		try {
			base64 = Class.forName("org.apache.commons.codec.binary.Base64");
			Method encodeBase64 = base64.getMethod("decodeBase64", byte[].class);
			decoded = (byte[]) encodeBase64.invoke(base64,
					new Object[] { content.getBytes() });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String(decoded);
	}

	/**
	 * Works like base64Decoding, but calls encodeBase64 and returns the encoded bytes as a String.
	 */
	public String base64Ecoding(String content) {
		byte[] encoded = null;
		Class<?> base64;
		try {
			base64 = Class.forName("org.apache.commons.codec.binary.Base64");
			Method encodeBase64 = base64.getMethod("encodeBase64", byte[].class);
			encoded = (byte[]) encodeBase64.invoke(base64,
					new Object[] { content.getBytes() });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String(encoded);
	}
	
	/**
	 * The model name is sent URL-encoded, as getDeviceModel produces it.
	 */
	public int deviceRegister(Context context, String userid) throws Exception {
		Logger.i("DEVICE : " + this.getDeviceModel());
		return cdnDrm.deviceRegister(userid, this.getDeviceModel());
	}
	
	public int unDeviceRegister(Context context, String userid) throws Exception {
		Logger.i("unDeviceRegister DEVICE : " + this.getDeviceModel());
		return cdnDrm.unDeviceRegister(userid, this.getDeviceModel());
	}

	/**
	 * Logs every value of every response header. HttpURLConnection reports the status line under a
	 * null key, so that entry shows as "KEY: [null]".
	 */
	public void getHeaderParse(HttpURLConnection con){
		Map<String,List<String>> map = con.getHeaderFields();
		Set<String> keys =  map.keySet();
		String key;
		List<String> values;
		for(Iterator<String> it=keys.iterator();it.hasNext();){
			key = it.next();
			values = map.get(key);
			for (int i = 0; i < values.size(); i++) {
				Logger.i("KEY: [" + key + "] " + values.get(i));
			}
		}

	}

	/**
	 * The subTitlePath argument is stored as the content path, and path is stored as the subtitle
	 * URL.
	 */
	public DownloadInfo MakeDownloadInfo(DownloadContext dc, String subTitlePath,
			String staticListUrl, String cid,String path, String courseId) {
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setDownloadContext(dc.getDownloadContext());
		downloadInfo.setUserId(dc.getUserId());
		downloadInfo.setCustomerId(dc.getCustomerId());
		downloadInfo.setContentPath(subTitlePath);
		downloadInfo.setDownloadListUrl(staticListUrl);
		downloadInfo.setcId(cid);
		downloadInfo.setSubtitleUrl(path);
		downloadInfo.setCourseId(courseId);
		return downloadInfo;
	}
	/**
	 * Parses the download context JSON and returns null if parsing or DownloadContext construction
	 * fails. Unlike the overload above, no course id is set.
	 */
	public DownloadInfo MakeDownloadInfo(String data, String subTitlePath,
			String staticListUrl, String cid,String path) {
		DownloadContext MainDownloadContent = null;
		JSONObject temp;
		try {
			temp = new JSONObject(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		try {
			MainDownloadContent = new DownloadContext(temp);
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		}

		MainDownloadContent.setDownloadContext(data);

		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setDownloadContext(data);
		downloadInfo.setUserId(MainDownloadContent.getUserId());
		downloadInfo.setCustomerId(MainDownloadContent.getCustomerId());
		downloadInfo.setContentPath(subTitlePath);
		downloadInfo.setDownloadListUrl(staticListUrl);
		downloadInfo.setcId(cid);
		downloadInfo.setSubtitleUrl(path);
		return downloadInfo;
	}

	/**
	 * For DRM the range ends at getContentTotalSize: offset 4110 with content size 1,000,000 gives
	 * "bytes=4110-1004109". Without DRM the range is open-ended, for example "bytes=4110-".
	 */
	public String makeDownloadRange(DownloadSession session,long contentLength) {
		if (session.getIsDRM()) {
			String range = "bytes=" + (contentLength) + "-";
			range =range + getContentTotalSize(session);
			Logger.d("HEADER RANGE SET [" + range + "]");
			return range;
		} else {
			String range = "bytes=" + (contentLength) + "-";
			return range;
		}
	}

	/**
	 * Example: content size 1,000,000 gives 1,004,109 for DRM and 1,000,000 without DRM.
	 */
	public long getContentTotalSize(DownloadSession session) {
		return session.getIsDRM() ? session.getContentsize() + 4109L : session.getContentsize();
	}

	/**
	 * Joins the values into a key=value query string without URL encoding, so a value must not
	 * contain "&" or "=". mega_lms comes after wm_pos, and the dup_* keys come last. Any exception
	 * returns null after reportError is called.
	 */
	public DownloadContext InitDownloadContext(boolean newDevice,String cutomerName, String userId, String masterKey,
			 String downloadListUrl, String offlinePeriod, String lms_url,
			 String mega_lms_url, String lms_option, String prevet_rooting,
			 String prevent_output, String prevent_capture,
			 String wm_text, String wm_size, String wm_color, String wm_shade_color,
			 String wm_image, String wm_padding, String wm_pos,String dup_user,
			 String dup_scope,String dup_cycle,String dup_custom_key,String dup_domain) {

		String innerParam = "customer_id=" + cutomerName + "&";

		innerParam = innerParam + "user_id=" + userId + "&";
		innerParam = innerParam + "masterkey=" + masterKey + "&";

		innerParam = innerParam + "download_list_url=" + downloadListUrl + "&";
		innerParam = innerParam + "offline_period=" + offlinePeriod + "&";
		innerParam = innerParam + "lms_url=" + lms_url + "&";

		innerParam = innerParam + "lms_option=" + lms_option + "&";
		innerParam = innerParam + "prevent_rooting=" + prevet_rooting + "&";
		innerParam = innerParam + "prevent_output=" + prevent_output + "&";
		innerParam = innerParam + "prevent_capture=" + prevent_capture + "&";
		innerParam = innerParam + "wm_text=" + wm_text + "&";
		innerParam = innerParam + "wm_size=" + wm_size + "&";
		innerParam = innerParam + "wm_color=" + wm_color + "&";
		innerParam = innerParam + "wm_shade_color=" + wm_shade_color + "&";
		innerParam = innerParam + "wm_image=" + wm_image + "&";
		innerParam = innerParam + "wm_padding=" + wm_padding + "&";
		innerParam = innerParam + "wm_pos=" + wm_pos + "&";
		innerParam = innerParam + "mega_lms=" + mega_lms_url+"&";
		innerParam = innerParam + "dup_user=" + dup_user;
		innerParam = innerParam + "&dup_scope=" + dup_scope;
		innerParam = innerParam + "&dup_cycle=" + dup_cycle;
		innerParam = innerParam + "&dup_custom_key=" + dup_custom_key;
		innerParam = innerParam + "&dup_domain=" + dup_domain;
		try {

			// A new device sends the encrypted parameter string through getDownloadList; any other
			// device goes through the engine's InitDownloadDRM.
			if(newDevice){
				return getDownloadList(context, cdnDrm.encryptAquaCrypto(innerParam));

			}else{
				// the master key is kept out of the log
				Logger.d("InitDownloadDRM innerparam : "
						+ innerParam.replace("masterkey=" + masterKey + "&", "masterkey=***&"));
				Logger.d("InitDownloadDRM getDeviceModel() : " + this.getDeviceModel());
				Logger.d("InitDownloadDRM registerDevice: " + newDevice);

				DownloadContext dc = cdnDrm.InitDownloadDRM(innerParam, this.getDeviceModel(), newDevice);
				Logger.d("InitDownloadDRM dl_context: " + dc);
				return dc;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.reportError(2,e.getMessage());
			return null;
		}

	}
	/**
	 * Returns a map whose "return" entry is a Long: 1 means an error was recorded on downloadInfo,
	 * 2 means the DRM file is already complete, 3 means an oversized file was deleted, and any
	 * other value is the byte offset to resume from. A "session" entry is added when a new session
	 * was chosen. The three branches handle a redirect with a session supplied, a partial file,
	 * and an empty or missing file.
	 */
	public HashMap<String,Object>  PreparedownloadContentFile(DownloadInfo downloadInfo,DownloadSession session,File file){
		HashMap<String,Object> rmap = new HashMap<String,Object>();
		// set when a session is passed in, i.e. a 302 redirect of a running download
		boolean redirected;
		// Decides whether the FileOutputStream below appends to the file or truncates it.
		boolean append;
		long totalSize;
		if (session != null) {
			// On a redirect the offset is the length already on disk; no new session is requested.
			totalSize = file.length();
			Logger.d(("# [ 302 REDOWNLOAD FileSize=" + totalSize));

			// the DRM header takes 4110 bytes at the start of the file
			if (session.getIsDRM())
				totalSize = totalSize - session.getDldrmheaderlength()+4110L;
			Logger.d("# [ 302 REDOWNLOAD (" + totalSize + ") ] #");
			redirected = true;
			append = true;
		} else if (file.length() != 0) {

			// A partial file asks the engine to continue, through the interface route or the
			// rights-XML route depending on NativeSettings.getUseInterface.
			totalSize = file.length();
			Logger.d("# [ downLoad"
					+ " FILE EXISTS DOWNLOAD REDOWNLOAD (" + totalSize + ") ] #");
			Logger.d(("DOWNLOAD_CONTINUE : [ " + downloadInfo + " ]"));
			try {


				Logger.d(("DOWNLOAD_CONTINUE : [ "
						+ downloadInfo.toString() + " ]"));
				Logger.d(("DOWNLOAD_CONTINUE  11111111111111111111111111111111111111111111"));
				if(NativeSettings.getUseInterface(context)){
					session = getCheckContinueDownloadContent(downloadInfo.toString());
				}else {

					Logger.d("getContentRightXML DOWNLOAD_CONTINUE :" + downloadInfo.getContentRightXML());
					session = ResumeDownloadContent(downloadInfo.toString(),downloadInfo.getContentRightXML());
				}

				Logger.d(
						("SESSION ERRORCODE [" + session.getErrorCode() + "]"));
				// Network errors, SID authentication failures and missing files end the call with
				// code 1. A signature mismatch switches to a plain session that is marked non-DRM.
				if (session.getErrorCode() == ErrorCode.CDDR_DL_NETWORK_ERROR) {
					Logger.d(
							"# [ continueDownLoad LIBRARY -601 ERROR REDOWNLOAD ] #");
					setDownloadError(downloadInfo,
							R.string.server_fail);
					rmap.put("return", 1L);
					return rmap;
				}

				else if (session.getErrorCode() == ErrorCode.CDDR_DL_SIGNATURE_MISMATCH)
				{
					Logger.d(("DOWNLOAD_HEADER : [ NON-DRM Download ]"));
					session = getDownloadSession(
							downloadInfo.getCustomerId(),
							downloadInfo.getDownloadListUrl());
					rmap.put("session", session);
					// rmap already holds this same session object, so marking it non-DRM here also
					// changes the map entry.
					session.setIsDRM(false);
				} else if (session.getErrorCode() == ErrorCode.CDDR_DL_SID_AUTH_FAIL) {
					Logger.d(
							"# [ downLoadSession LIBRARY -801 ERROR REDOWNLOAD ] #");
					setDownloadError(downloadInfo,
							R.string.dl_sid_auth_fail);
					rmap.put("return", 1L);
					return rmap;
				} else if (session.getErrorCode() == ErrorCode.CDDR_DL_FILE_NOTFOUND) {
					Logger.d(
							"# [ downLoadSession LIBRARY 904 ERROR REDOWNLOAD ] #");
					setDownloadError(downloadInfo,"File Not Found");
					rmap.put("return", 1L);
					return rmap;
				}else {
					rmap.put("session", session);
				}
			} catch (Exception e) {
				Logger.d("DOWNLOAD_CONTINUE ERR: [ " +e.toString());

				setDownloadError(downloadInfo,e.getMessage());
				rmap.put("return", 1L);
				return rmap;
			}
			// The existing bytes are kept and appended to, and the header is rewritten by the
			// adjustment below.
			redirected = false;
			append = true;

		} else {
			// No usable file: a new session is requested, through the same interface or rights-XML
			// split as the resume branch.
			Logger.d(("# [ downLoad : FILE NOT EXISTS DOWNLOAD CONTINUE ] #"));
			try {

				Logger.d(
						("DOWNLOAD_HEADER : [ " + downloadInfo.getContentPath() + " ]"));
				Logger.d(("DOWNLOAD_HEADER : [ " + downloadInfo.getDownloadListUrl() + " ]"));
				Logger.d(("DOWNLOAD_HEADER : [ " + downloadInfo.getcId() + " ]"));
				Logger.d(("DOWNLOAD_HEADER : [ " + downloadInfo.getDownloadContext() + " ]"));
				if(NativeSettings.getUseInterface(context)){
					session = getDownloadContentHeader(
							downloadInfo.getDownloadContext(),
							downloadInfo.getDownloadListUrl(),
							downloadInfo.getcId(),
							downloadInfo.getContentPath());
				}else{
					session = FirstDownloadContent(
							downloadInfo.getDownloadContext(),
							downloadInfo.getDownloadListUrl(),
							downloadInfo.getcId(),
							downloadInfo.getContentPath(),
							downloadInfo.getContentRightXML()
					);

				}
				Logger.d("SESSION ERRORCODE" + session.getErrorCode());
				if (session.getErrorCode() == ErrorCode.CDDR_DL_NETWORK_ERROR) {
					Logger.d("# [ downLoadSession LIBRARY -601 ERROR REDOWNLOAD ] #");
					setDownloadError(downloadInfo,R.string.server_fail);
					rmap.put("return", 1L);
					return rmap;

				} else if (session.getErrorCode() == ErrorCode.CDDR_DL_SIGNATURE_MISMATCH) {

					Logger.d(
							"DOWNLOAD_HEADER : [ NON-DRM Download ]");
					session = getDownloadSession(
							downloadInfo.getCustomerId(),
							downloadInfo.getDownloadListUrl());
					session.setIsDRM(false);
					rmap.put("session", session);

					// A plain download with no header starts from byte 0.
					totalSize = 0;
				} else if (session.getErrorCode() == ErrorCode.CDDR_DL_SID_AUTH_FAIL) {
					Logger.d(("# [ downLoadSession LIBRARY -801 ERROR REDOWNLOAD ] #"));
					setDownloadError(downloadInfo,R.string.dl_sid_auth_fail);
					rmap.put("return", 1L);
					return rmap;
				} else if (session.getErrorCode() == ErrorCode.CDDR_DL_FILE_NOTFOUND) {
					Logger.d("# [ downLoadSession LIBRARY 904 ERROR REDOWNLOAD ] #");
					setDownloadError(downloadInfo,"File Not Found");
					rmap.put("return", 1L);
					return rmap;
				}else {
					// A DRM session gets a fresh tid, and the offset starts after the header that
					// is written further down.
					session = setUpdateContentHeaderTid(session);
					rmap.put("session", session);

					totalSize = 4110L;
				}
				Logger.d(
						("# [ FILE NOT EXISTS TID 갱신 이어받기 ] #"));

			} catch (Exception e) {
				setDownloadError(downloadInfo,e.getMessage());
				Logger.e(("[ FIRST_DOWNLOAD ERROR ]" + e));
				rmap.put("return", 1L);
				return rmap;
			}
			redirected = false;
			append=false;
		}
		// Attaches the chosen session so later steps can read it from downloadInfo.
		downloadInfo.setSession(session);

		FileOutputStream out = null;
		try {
			// Append mode keeps partial data; otherwise the file is truncated before the header is
			// written.
			out = new FileOutputStream(file, append);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			setDownloadError(downloadInfo,R.string.err_system);
			rmap.put("return", 1L);
			return rmap;
		}

		// Only a fresh DRM download writes the header. On a redirect the offset was already
		// adjusted, and on a resume the recorded header length is swapped for 4110 below.
		if(!redirected){
			if(!append){
				if (session.getIsDRM()) {

					// Flag 0 is Base64.DEFAULT. The decoded header becomes the first bytes of the
					// file.
					byte header[] = Base64.decode(session.getDldrmheader(),
							0);
					try {

						out.write(header);
					} catch (IOException e1) {
						e1.printStackTrace();
						setDownloadError(downloadInfo,R.string.err_system);
						rmap.put("return", 1L);
						return rmap;
					}
				}
			}else{
				// Example: with a 504,200-byte file and a stored header length of 4200, the offset
				// becomes 504,200 − 4200 + 4110 = 504,110.
				if (session.getIsDRM())
					totalSize = totalSize - session.getDldrmheaderlength()+4110L;}
		}
		try {
			out.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		Logger.d(("DOWNLOAD URL : " + downloadInfo.getDownloadListUrl()));
		Logger.d(("subtitle URL : " + downloadInfo.getSubtitleUrl()));
		Logger.d(("session.getContentsize() : " + session.getContentsize()));
		Logger.d(("session.getErrorCode() : " + session.getErrorCode()));
		Logger.d(("session.getSid() : " + session.getSid()));
		Logger.d(("session.getTid() : " + session.getTid()));
		Logger.d(("session.getDldrmheader() : "
				+ session.getDldrmheader()));

		// A session without a content size cannot be sized or ranged, so it fails with
		// dl_session_fail.
		if (session.getContentsize() == 0) {
			setDownloadError(downloadInfo,R.string.dl_session_fail);
			rmap.put("return", 1L);
			return rmap;
		}
		// Expected final size for the DRM checks below, for example 1,000,000 + 4109 = 1,004,109.
		long totalFileSizeLong = (session.getContentsize() + 4109L);



		// Free space is read from the NativeSettings storage root through StorageUtils, not from
		// rootPath.
		long sdCardSpace = StorageUtils.getAvailableBytes(NativeSettings.getStoageRootPath(MiMacStudyApp.context));
		Logger.d("SdCardSpace : [ " + sdCardSpace+" ]");
		Logger.d(("ID-DOWNLOAD header_size:"+totalSize+" , totalSize:"+totalFileSizeLong));


		// Only DRM downloads are compared with the expected size. Equal returns 2. Larger deletes
		// the file named by downloadInfo.toString() and returns 3. Too little free space for the
		// remaining bytes returns 1. Non-DRM downloads skip all three checks.
		if (session.getIsDRM()) {
			if (totalSize == totalFileSizeLong) {

				rmap.put("return", 2L);
				return rmap;
			} else if (totalSize > totalFileSizeLong) {
				try {
					deleteFile(context,downloadInfo.toString());
				} catch (Exception e) {
					setDownloadError(downloadInfo,R.string.err_system);
					rmap.put("return", 1L);
					return rmap;
				}
				setDownloadError(downloadInfo,R.string.dl_filesize_fail);
				rmap.put("return", 3L);
				return rmap;
			} else if (sdCardSpace < totalFileSizeLong - totalSize) {
				setDownloadError(downloadInfo,R.string.nospace);
				rmap.put("return", 1L);
				return rmap;
			}
		}
		// The offset is returned as it is, for example 4110 for a fresh DRM file or 0 for a fresh
		// plain file.
		rmap.put("return", totalSize);
		return rmap;
	}

	public DownloadSession setUpdateContentHeaderTid(DownloadSession session)
			throws Exception {
		// Asks the engine for a session carrying a refreshed tid; failures propagate to the
		// caller.
		return cdnDrm.setDownLoadTid(session);
	}

	public DownloadSession getDownloadSession(String customerId, String downloadListUrl)
			throws Exception {
		return cdnDrm.getDownLoadSession(customerId, downloadListUrl);
	}
	/**
	 * The content path is converted by resolveContentPath before the engine sees it.
	 */
	public DownloadSession getCheckContinueDownloadContent(String dlContent)
			throws Exception {
		return cdnDrm.continueDownLoad(resolveContentPath(dlContent));
	}
	public DownloadSession ResumeDownloadContent(String dlContent,String dlrightXML)
			throws Exception {
		// Converts the path like getCheckContinueDownloadContent, but resumes with the stored
		// rights XML.
		return cdnDrm.ResumeContentDownLoad(resolveContentPath(dlContent),dlrightXML);
	}


	/**
	 * Refreshes the session tid first, then switches the download URL to the Location header.
	 * Returns 0 on success, or -1 with the error message recorded.
	 */
	public int processRedirectDownload(HttpURLConnection con, DownloadInfo downloadInfo,
									   DownloadSession session){
		String redirect = con.getHeaderField("Location");
		Logger.d("302_URL_LOCATION : [" + redirect + "]");
		int durl_res = -1;
		try {
			this.setUpdateContentHeaderTid(session);
			downloadInfo.setDownloadListUrl(redirect);
			durl_res = 0;

		} catch (Exception e) {
			setDownloadError(downloadInfo, e.getMessage());
		}
		return durl_res;
	}

	/**
	 * Same redirect handling, but without refreshing the tid. A missing Location header stores a
	 * null URL.
	 */
	public int processRedirectDownload(HttpURLConnection con, DownloadInfo downloadInfo){
		String redirect = con.getHeaderField("Location");
		Logger.d("302_URL_LOCATION : [" + redirect + "]");
		int durl_res = -1;
		try {
			downloadInfo.setDownloadListUrl(redirect);
			durl_res = 0;

		} catch (Exception e) {
			setDownloadError(downloadInfo, e.getMessage());
		}
		return durl_res;
	}

	/**
	 * The content path is URL-encoded as UTF-8 here, while FirstDownloadContent passes it
	 * unencoded.
	 */
	public DownloadSession getDownloadContentHeader(String info, String staticListUrl,
			String cid,String contentPath) throws Exception {
		contentPath= URLEncoder.encode(contentPath, "utf-8");
		Logger.d("getDownloadContentHeader :"+contentPath);
		return cdnDrm.downLoadSession(info, staticListUrl, cid,contentPath);
	}

	public DownloadSession FirstDownloadContent(String info, String staticListUrl,String cid,String contentPath,String xml)
			throws Exception {
		return cdnDrm.FirstDownloadContent(info, staticListUrl, cid,contentPath,xml);
	}

	public String encryptStr(String str) {

		return cdnDrm.encryptAquaCrypto(str);
	}

	/**
	 * Forwards to the engine's Blowfish decryption; decryptStr_Aqua below uses the engine's other
	 * cipher.
	 */
	public String decryptStr(String str) {

		return cdnDrm.decryptBlowfish(str);
	}
	public String decryptStr_Aqua(String str) {

		return cdnDrm.decryptAquaCrypto(str);
	}

	public String getDecryptDownloadList(String str) {
		return cdnDrm.getDecryptDownloadList(str);
	}

	public String getExceptionTag() {
		return cdnDrm.getExceptionTag();
	}

	/**
	 * Reads the "airplane_mode_on" system setting, where 1 means on.
	 */
	public boolean isAplainMode(Context con) {
		return Settings.System.getInt(con.getContentResolver(),
				"airplane_mode_on", 0) == 1;
	}

	/**
	 * When NativeSettings.isNetworkAvailable is true, Wi-Fi or mobile data counts as a network;
	 * otherwise only Wi-Fi does.
	 */
	public boolean isNetworkEnable(Context con) {
		if(NativeSettings.isNetworkAvailable(con)){
			if (NetworkUtils.isWifiConnected(con)
					|| NetworkUtils.isMobileConnected(con)) {
				return true;
			}
		}else {
			if (NetworkUtils.isWifiConnected(con)) {
				return true;
			}

		}
		return false;
	}


	public boolean isWifiNetworkEnable(Context con) {

		if (NetworkUtils.isWifiConnected(con)) {
			return true;
		}
		return false;
	}

	public boolean isAllNetworkEnable(Context con) {

		if (NetworkUtils.isWifiConnected(con)
				|| NetworkUtils.isMobileConnected(con)) {
			return true;
		}
		return false;
	}

	/**
	 * URL-encodes Build.MODEL, so "Pixel 5" becomes "Pixel+5". UTF-8 is always supported, so the
	 * raw-model fallback is not expected to run.
	 */
	public String getDeviceModel() {
		String str;

		String deviceModelNumber = Build.MODEL;
		try {
			str = URLEncoder.encode(deviceModelNumber, "utf-8");
		} catch (UnsupportedEncodingException e) {
			str = Build.MODEL;
		}
		return str;
	}

	public DownloadContext getDownloadList(Context context, String info)
			throws Exception {
		return cdnDrm.getDownloadList(info, this.getDeviceModel());

	}
	public ArrayList<CustomerInfo> getCustommerList()
			throws Exception {

		return cdnDrm.getCustommerList();

	}

	/**
	 * Linear search by id; returns null when nothing matches. name must not be null.
	 */
	public CustomerInfo getCustommerId(String name)
			throws Exception {
		ArrayList<CustomerInfo> list = cdnDrm.getCustommerList();
		Iterator<CustomerInfo> iter = list.iterator();
		while(iter.hasNext()){
			CustomerInfo item = iter.next();
			if(name.equals(item.getId())){
				return item;
			}
		}
		return null;
	}
	

	/**
	 * The id is computed once and then read from shared preferences. The engine call depends on
	 * the SDK level: Android P and earlier use getDeviceId, later versions use getDeviceId_new. If
	 * the engine returns null, putString removes the key, so the id is computed again on the next
	 * call.
	 */
	public String getDeviceId(Context context) throws Exception {


		SharedPreferences sp = context.getSharedPreferences(
				"aqua_device_id.xml", Context.MODE_PRIVATE);
		String device_id = sp.getString("aqua_device_id", null);
		Logger.v("ID-AQUA id 11:"+device_id);

		if (device_id == null) {
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
				device_id = cdnDrm.getDeviceId(context);
			}else{
				device_id = cdnDrm.getDeviceId_new(context);
			}
			sp.edit().putString("aqua_device_id", device_id).apply();
		}
		Logger.v("ID-AQUA id 22:"+device_id);
		return device_id;
	}

	/**
	 * Returns the versionName from the package manager; a missing package throws to the caller.
	 */
	public String getVerionNo() throws Exception {
		PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		Logger.d("Package Version === " + packageInfo.versionName);
		return packageInfo.versionName;
	}

	/**
	 * Returns 0 both for a missing file and for an empty one.
	 */
	public long getFileSize(String path) {
		File f = new File(path);
		if (f.exists()) {
			return f.length();
		}
		return 0;
	}

	/**
	 * Returns the current UTC time as a 14-digit "yyyyMMddHHmmss" string.
	 */
	public String getGMTStartTime() {
		TimeZone timeZone = TimeZone.getTimeZone("GMT");
		DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		format.setTimeZone(timeZone);
		return format.format(new Date());
	}

	/**
	 * A null path or any engine exception gives null. The path is converted twice, once for the
	 * log line and once for the call.
	 */
	public ContentInfo contentInfo(String contentPath) {
		ContentInfo cinfo = null;
		try {
			if (contentPath != null) {
				Logger.i(   "ID-CONTENT path==>"+contentPath);
				Logger.i(   "ID-CONTENT cdnContentPath==>"+resolveContentPath(contentPath));
				cinfo = this.cdnDrm.localContentInfo(resolveContentPath(contentPath));
			}

		} catch (Exception e) {
			Logger.e("localContentInfo"+e);
		}
		return cinfo;
	}

	public ContentInfo webContentInfo(String contentPath) throws Exception {
		return cdnDrm.webContentInfo(contentPath);
	}

	/**
	 * The rights XML is used only if it is longer than one character; otherwise renewal works from
	 * the path alone.
	 */
	public int contentRenewal(String contentPath, String contentRightXML) {
		if(contentRightXML !=null && contentRightXML.length()> 1){
			return cdnDrm.contentRenewal(resolveContentPath(contentPath),contentRightXML);
		}
		return cdnDrm.contentRenewal(resolveContentPath(contentPath));
	}
	
	public int contentUpdate(String contentPath) {
		return cdnDrm.contentRenewal(resolveContentPath(contentPath));
	}

	/**
	 * A file is deleted. A directory is only emptied, recursively, and stays on disk.
	 */
	public void deleteFilePath(String path) {
		File path_file = new File(path);
		if (path_file.isFile()) {
			path_file.delete();
		} else if (path_file.isDirectory()) {
			filePath(path);
		}
	}

	/**
	 * dirPath must be an existing directory, because list() returns null otherwise and the loop
	 * would throw NullPointerException.
	 */
	public void filePath(String dirPath) {
		Logger.d(   "FILE PATH : " + dirPath);
		File mediaStorageDir = new File(dirPath);
		String[] flist = mediaStorageDir.list();
		for (String fname : flist) {
			deleteFilePath(mediaStorageDir.getAbsolutePath() + "/" + fname);
		}
	}

	/**
	 * Like filePath, but always starts from rootPath.
	 */
	public void removeAllFile() {
		Logger.d(   "FILE PATH : " + rootPath);
		File mediaStorageDir = new File(rootPath);
		String[] flist = mediaStorageDir.list();
		for (String fname : flist) {
			deleteFilePath(mediaStorageDir.getAbsolutePath() + "/" + fname);
		}
	}

	/**
	 * Deletes one file if it exists, and a null path does nothing. The delete result is not
	 * checked, and an exception is reported with the path followed by the err_folder text.
	 */
	public void deleteFile(Context context, String dlcontent) throws Exception {
		if(dlcontent ==null){
			return;
		}


			try {
				File pfile = new File(dlcontent);
				if (pfile.exists()) {
					Logger.e("DELETE_FILE : [ "+ dlcontent + "]");
					pfile.delete();
				}
			} catch (Exception e) {
				throw new Exception((dlcontent
						+ context.getResources().getString(com.ds.mimacstudy.smartnplayer.R.string.err_folder)));
			}

	}


	/**
	 * With the interface setting on, the engine is told whether any network is up; otherwise it
	 * always receives false.
	 */
	public int contentPlay(String contentPath, String cid, String staticUrl, String days){
		if(NativeSettings.getUseInterface(context)){
			return cdnDrm.contentPlay(resolveContentPath(contentPath),cid,staticUrl,days,isAllNetworkEnable(context));
		}else{
			return cdnDrm.contentPlay(resolveContentPath(contentPath),cid,staticUrl,days,false);
		}

	}


	public int playCount(String contentPath, String cid, String staticUrl, String days) {
		return this.contentPlay(contentPath,cid,staticUrl,days);
	}

	/**
	 * Creates the "subTitle" folder under the internal files directory, including parents.
	 */
	public void createSubTitleForder(Context c){

		String subTitlePath = c.getFilesDir().getAbsolutePath()+File.separator+"subTitle";
		File subTitlePathFolder = new File(subTitlePath);

		if (!subTitlePathFolder.exists()) {
			subTitlePathFolder.mkdirs();

		}
	}

	/**
	 * Saves to files/subTitle/<a_id>. The network I/O runs on a new thread while the caller waits
	 * in join, so this call still blocks. Download failures are only logged inside the thread, so
	 * the returned path may name an empty file.
	 */
	public String createSubTitleFile(Context c, String name, String fileurl, String a_id) throws Exception {

		String subTitleFilePath = c.getFilesDir().getAbsolutePath()+File.separator+"subTitle"+File.separator+a_id;

		Logger.e("download subtitle path : " + subTitleFilePath);

		Thread thread = new SubtitleDownloadThread(subTitleFilePath,fileurl);
		thread.start();
		thread.join();

		File checkSubtitleFile = new File(subTitleFilePath);
		if(checkSubtitleFile.exists()){
			Logger.e("SMI download success");
		}

		return subTitleFilePath;

	}
	/**
	 * Thread that recreates the target file empty and copies the URL's body into it in 4048-byte
	 * chunks. The connect timeout is 3 seconds and no read timeout is set.
	 */
	class SubtitleDownloadThread extends Thread
	{
		public String ContentPath ;
		public String SubtitleURL ;
		public SubtitleDownloadThread(String contentPath ,String subtitleURL ) {
			super();
			this.ContentPath = contentPath;
			this.SubtitleURL = subtitleURL;
			Logger.i("ContentPath=>"+this.ContentPath);
			Logger.i("SubtitleURL=>"+this.SubtitleURL);

		}


		@Override
		public void run() {
			super.run();
			try {
				File mediaStorageDir = new File(ContentPath);
				boolean flag = mediaStorageDir.exists();
				if(!flag){
					Logger.i("createNewFile=>"+SubtitleURL);
					mediaStorageDir.createNewFile();
				}else{
					// Deleting and recreating the file means the copy always starts from an empty
					// file.
					mediaStorageDir.delete();
					Logger.i("delete=>"+SubtitleURL);
					mediaStorageDir.createNewFile();

				}
				URL url = new URL(SubtitleURL);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(3000);
				DataInputStream stream = new DataInputStream(con.getInputStream());
				FileOutputStream out = new FileOutputStream(mediaStorageDir);
				int readfile = 0;
				byte buffer[] = new byte[4048];
				while ((readfile = stream.read(buffer)) != -1) {
					out.write(buffer, 0, readfile);
					out.flush();
				}
				stream.close();
				out.flush();
				out.close();
				con.disconnect();
			} catch (SocketTimeoutException e) {
				Logger.e("SocketTimeoutException download exception=" + e.toString());
			} catch (Exception e) {
				Logger.e("download exception=" + e.toString());
			}
		}

	}
	/**
	 * Same blocking download as createSubTitleFile, but the caller supplies the full target path.
	 */
	public void downloadSubtitle(String subTitleFilePath, String fileurl) throws Exception {
		Thread thread = new SubtitleDownloadThread(subTitleFilePath,fileurl);
		thread.start();
		thread.join();

		File checkSubtitleFile = new File(subTitleFilePath);
		if(checkSubtitleFile.exists()){
			Logger.e("SMI download success");
		}

	}

	/**
	 * Uses a single-level mkdir, which works because the internal files directory already exists.
	 */
	public void createwaterMarkForder(Context c){

		String subTitlePath = c.getFilesDir().getAbsolutePath()+File.separator+"waterMark";
		File subTitlePathFolder = new File(subTitlePath);

		if (!subTitlePathFolder.exists()) {
			subTitlePathFolder.mkdir();

		}
	}

	/**
	 * Skips null, empty and literal "NULL" URLs by returning null. The extension is everything
	 * from the last "." in the URL, so a URL with no dot throws StringIndexOutOfBoundsException.
	 */
	public String createwaterMarkFile(Context c, String name, String fileurl) throws Exception{

		if(fileurl !=null && fileurl.length() >=1 && !fileurl.equals("NULL")) {

			String extName = fileurl.substring(fileurl.lastIndexOf("."));
			String fileName = name + extName;
			String waterMarkFilePath = c.getFilesDir().getAbsolutePath() + File.separator + "waterMark" + File.separator + fileName;
			File waterMarkFile = new File(waterMarkFilePath);
			String waterMarkDirPath = new File(c.getFilesDir().getAbsolutePath() + File.separator + "waterMark").getCanonicalPath();
			// Both paths are canonicalised, so a name such as "../x" that points outside the
			// waterMark folder is rejected before any file is written.
			if (!waterMarkFile.getCanonicalPath().startsWith(waterMarkDirPath + File.separator)) {
				throw new Exception(c.getResources().getString(
						com.ds.mimacstudy.smartnplayer.R.string.err_folder));
			}
			if (!waterMarkFile.exists()) {
				waterMarkFile.createNewFile();
			} else {
				waterMarkFile.delete();
				waterMarkFile.createNewFile();
			}

			// Downloads with a 5-second connect timeout on the calling thread, overwriting the
			// file prepared above.
			URL url = new URL(fileurl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5000);
			DataInputStream stream = new DataInputStream(
					con.getInputStream());
			FileOutputStream out = new FileOutputStream(waterMarkFile);
			int readfile = 0;
			byte buffer[] = new byte[4048];
			while ((readfile = stream.read(buffer)) != -1) {
				out.write(buffer, 0, readfile);
				out.flush();
			}
			stream.close();
			out.flush();
			out.close();
			con.disconnect();

			return waterMarkFilePath;
		}
		return null;
	}

	/**
	 * Loads on a background thread and posts to the handler: what 0 carries the Bitmap (null if
	 * the stream cannot be decoded), and what -1 reports an exception.
	 */
	public void webLoadWaterMarkBitMap(final String urlstr, final Handler handler){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(urlstr);
					URLConnection conn = url.openConnection();
					conn.connect();
					InputStream is = conn.getInputStream();
					Bitmap mBitmap = BitmapFactory.decodeStream(is);
					is.close();
					Message msg = handler.obtainMessage();
					msg.obj = mBitmap;
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Logger.e("ImageException"+e);
					Message msg = handler.obtainMessage();
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Makes sure the subtitle folder exists before the blocking download.
	 */
	public String downLoadSubTitle(String name, String fileurl, String a_id) throws Exception {
		createSubTitleForder(this.context);
		return createSubTitleFile(this.context,name,fileurl,a_id);
	}

	/**
	 * Here a_id is a full file path, not the name used by createSubTitleFile. An empty value does
	 * nothing.
	 */
	public void removeSubTitleFile(Context c, String a_id){
		if(TextUtils.isEmpty(a_id)){
			return;
		}
		File subTitlePathFolder = new File(a_id);

		if (subTitlePathFolder.exists()) {
			subTitlePathFolder.delete();
		}

	}

	/**
	 * a_id is a full file path; the file is deleted only if it exists.
	 */
	public void removewaterMarkFile(Context c, String a_id){
		File subTitlePathFolder = new File(a_id);

		if (subTitlePathFolder.exists()) {
			subTitlePathFolder.delete();
		}
	}

	/**
	 * Returns null if the file is absent or BitmapFactory cannot decode it.
	 */
	public Bitmap loadWaterMarkBitMap(String a_id) {

		File checkFile = new File(a_id);
		if(checkFile.exists()){
			return BitmapFactory.decodeFile(a_id);
		}else{
			return null;
		}
	}

	/**
	 * Creates the watermark folder first, then downloads; the result is null when the URL is
	 * skipped.
	 */
	public String downLoadImageWaterMark(String name, String url) throws Exception{
		createwaterMarkForder(this.context);
		return	createwaterMarkFile(this.context, name, url);
	}
	/**
	 * Converts the path with resolveContentPath before reporting completion to the engine.
	 */
	public void downloadFinish(String dlcontentPath, DownloadSession session,boolean iswebPlay) throws Exception {
		cdnDrm.downLoadFinish(resolveContentPath(dlcontentPath), session,iswebPlay);
	}


	/**
	 * Example: with rootPath "/r", "/r/a.mp4" becomes "/cddr_dnp/a.mp4".
	 */
	public String cdnPlayerUrl(String seedFile)
	{
		return this.playerUrlPrefix+this.resolveContentPath(seedFile);
	}
	/**
	 * Rebuilds the external list on every call, which also recreates folders and updates the
	 * engine. The first base folder found in the path gives "/EXTERNAL<i>" plus the rest of the
	 * path: with base index 1 "/s/CDN", "/s/CDN/v.mp4" becomes "/EXTERNAL1/v.mp4". If none
	 * matches, an empty string is returned.
	 */
	public String cdnExtPath(String seedFile){
		ArrayList<String> extlist = this.setAvaliableExternalBasePath();
		for(int i=0;i< extlist.size();i++){
			String avalPath = extlist.get(i);
			int p= seedFile.indexOf(avalPath);
			if(p >-1){
				Logger.i("this PATH==>"+seedFile+" ext Storage");
				String ret = "/EXTERNAL"+i+seedFile.substring(avalPath.length());
				Logger.i("cdnExtPath=>"+ret);
				return ret;
			}
		}
		return "";
	}
	/**
	 * After this, the next init finds no database and empties rootPath.
	 */
	public void cdnDbDelete(){
		String dbPath = context.getApplicationContext().getDatabasePath("aqua_dnp.db").getPath();
		File mediaStorageDir = new File(dbPath);
		boolean flag = mediaStorageDir.exists();
		if (flag) {
			mediaStorageDir.delete();
		}
	}

	public void contentDelete(String seedFile) throws Exception{
		String rseedFile = this.resolveContentPath(seedFile);
		Logger.v(   "ID-DELETE:"+seedFile);
		Logger.v(   "ID-DELETE:"+rseedFile);
		cdnDrm.contentDelete(this.resolveContentPath(seedFile));
	}
	/**
	 * Passes the path to the engine as given, while deleteSession below converts it with
	 * resolveContentPath first.
	 */
	public int deleteSessionUrl(String  contentPath, DownloadSession session) {
		return cdnDrm.deleteSession(contentPath,session);
	}
	public int deleteSession(String  contentPath, DownloadSession session) {
		return cdnDrm.deleteSession(this.resolveContentPath(contentPath),session);
	}
}
