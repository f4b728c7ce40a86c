/*
 * Holds the player's user settings behind one shared instance, reading and writing each setting
 * through Util's key-based getters and setters with a fixed key and a default value. The instance
 * keeps a single Context, which every accessor passes to Util, so callers must obtain the object
 * through getInstance before using any getter or setter. Several integer settings fall back to
 * parsing a string when the integer read throws ClassCastException. Changing the screen rotation
 * also posts a notification through NotificationCenter.
 */
package com.peldavo.nplayer.data;

import android.content.Context;
import android.os.Environment;

import com.peldavo.nplayer.utils.NotificationCenter;
import com.peldavo.nplayer.utils.Util;

public class DataManager {
	public static final String TAG = "DataManager";

	/**
	 * Notification name that setScreenRotation posts, with the new orientation boxed as an Integer
	 * as the payload.
	 */
	public static final String ON_SCREEN_ROTATION_CHANGED_NOTIFIACATON = "onScreenRotationChanged";
	
	public static final String KEY_SHOW_SEARCH_VIEW = "search_view";
	public static final String KEY_SHOW_RATE_SETTING_VIEW = "show_rate_setting_view";
	public static final String KEY_PORTRAIT_VIEW_FIXED = "is_portrait_view_fixed";
	public static final String KEY_LANDSCAPE_VIEW_FIXED = "is_landscape_view_fixed";
	public static final String KEY_USING_DATA_CELLUER = "using_data_celluer";
	public static final String KEY_SHOW_RECENT_PLAY_LIST = "recent_play_list_view";
	public static final String KEY_NAVIGATION = "navigation";
	public static final String KEY_FAST_FOWARD = "fast_foward";
	public static final String KEY_FAST_BACK_FOWARD = "fast_back_foward";
	public static final String KEY_USE_ANDROID_PLAYER = "use_android_player";
	public static final String KEY_OUTPUT_SUBTITLE = "output_subtitle";
	public static final String KEY_DOWNLOAD_PATH = "download_path";
	public static final String KEY_INCLUDE_ALL_MEDIA_FILE_IN_AUDIO = "include_all_media_file_in_audio";
	public static final String KEY_NOT_SUPPORT_EXTENSION_VIEW = "not_support_extension_view";
	public static final String KEY_SCREEN_ROTATION = "screen_rotation";
	public static final String KEY_BRIGHTNESS = "brightness";
	public static final String KEY_CACHE_SIZE = "cache_size";
	public static final String KEY_BUFFER_SIZE = "buffer_size";
	public static final String KEY_BACKGROUND_PLAY = "background_play";
	public static final String KEY_FIRST_EXEC = "first_exec";

	public final static String KEY_SUBTITLE_FONT_SIZE = "subtitle_font_size";
	public final static String KEY_EXTERNAL_SUBTITLE = "external_subtitle";
	public final static String KEY_BACKGROUND_SUBTITLE = "background_subtitle";
	public final static String KEY_BLUR_EFFECT_SUBTITLE = "blur_effect_subtitle";
	public final static String KEY_SHADOW_EFFECT_SUBTITLE = "shadow_effect_subtitle";
	public final static String KEY_GUIDELINE_EFFECT_SUBTITLE = "guideline_effect_subtitle";
	public final static String KEY_BUILTIN_SUBTITLE = "builtin_subtitle";

	public final static String KEY_SORT = "sort";
	public final static String KEY_SORT_OPTION = "sort_option";
	
	/**
	 * Values stored under KEY_SCREEN_ROTATION; getScreenRotation returns 0, which is
	 * SCREEN_ORIENTATION_SENSOR, when nothing is stored.
	 */
	public final static int SCREEN_ORIENTATION_SENSOR = 0;
	public final static int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 1;
	public final static int SCREEN_ORIENTATION_SENSOR_PORTRAIT = 2;
	public final static int SCREEN_ORIENTATION_MANUAL = 3;
	
	/**
	 * getSelectSortOption defaults to SORT_OPTION_NAME and getSort defaults to SORT_ASC; the two
	 * keys are stored separately, so field and direction change independently.
	 */
	public final static int SORT_OPTION_NAME = 0;
	public final static int SORT_OPTION_DATE = 1;
	public final static int SORT_OPTION_SIZE = 2;
	public final static int SORT_OPTION_EXTENSION = 3;
	
	public final static int SORT_ASC = 0;
	public final static int SORT_DESC = 1;
	
	/**
	 * Created lazily on the first getInstance call and then shared by every caller for the life of
	 * the process.
	 */
	private static DataManager _dataManager = null;

	/**
	 * The Context given to every Util call. It is set only from getInstance, so it is null until
	 * getInstance has run.
	 */
	private Context mContext;
	
	/**
	 * Once the instance exists, this returns it immediately and ignores the context argument. The
	 * Context set on the first call stays in use, and callers that race that first call may each
	 * overwrite it.
	 */
	public static DataManager getInstance(Context context)
	{
		if (_dataManager != null)
			return _dataManager;
		
		// The lock plus the second null check ensure that concurrent first calls create only one
		// instance.
		synchronized (DataManager.class) {
			if (_dataManager == null)
				_dataManager = new DataManager();
		}
		
		// Reached only when the unlocked check saw no instance, so later calls never replace the
		// stored Context.
		_dataManager.setContext(context);
		
		return _dataManager;
	}
	
	private DataManager()
	{
		
	}
	
	private void setContext(Context context)
	{
		mContext = context;
	}
	
	public boolean isFirstExec()
	{
		return Util.getBoolForKey(mContext, KEY_FIRST_EXEC, false);
	}
	
	public void setFirstExec(boolean value)
	{
		Util.setBoolForKey(mContext, KEY_FIRST_EXEC, value);
	}

	public boolean getBackgroundPlay()
	{
		return Util.getBoolForKey(mContext, KEY_BACKGROUND_PLAY, false);
	}
	
	public void setBackgroundPlay(boolean set)
	{
		Util.setBoolForKey(mContext, KEY_BACKGROUND_PLAY, set);
	}
	
	public int getSelectSortOption()
	{
		return Util.getIntegerForKey(mContext, KEY_SORT_OPTION, SORT_OPTION_NAME);
	}
	
	public void setSelectSortOption(int option)
	{
		Util.setIntegerForKey(mContext, KEY_SORT_OPTION, option);
	}
	
	public int getSort()
	{
		return Util.getIntegerForKey(mContext, KEY_SORT, SORT_ASC);
	}
	
	public void setSort(int sort)
	{
		Util.setIntegerForKey(mContext, KEY_SORT, sort);
	}

	/**
	 * Returns 5 when nothing is stored. If the integer read throws ClassCastException, the value
	 * is read as a string (default "5") and parsed. A non-numeric string makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	public int getBufferSize()
	{
		try {
			return Util.getIntegerForKey(mContext, KEY_BUFFER_SIZE, 5);
		} catch (ClassCastException e) {
			// the value may have been stored as a string
			return Integer.valueOf(Util.getStringForKey(mContext, KEY_BUFFER_SIZE, "5"));
		}
	}
	
	public int getScreenBrightnessValue()
	{
		return Util.getIntegerForKey(mContext, KEY_BRIGHTNESS, 127) ;		
	}
	
	public void setScreenBrightnessValue(int brightnessValue)
	{
		Util.setIntegerForKey(mContext, KEY_BRIGHTNESS, brightnessValue);
	}

	public boolean isResumeAudioFile()
	{
		// Uses a literal key with no constant; the default is true, so resuming is on until
		// something stores false.
		return Util.getBoolForKey(mContext, "resume_audio_file", true);
	}
	
	/**
	 * Needs the string fallback because setScreenRotation writes this key as a string. For
	 * example, a stored "2" parses to 2, which is SCREEN_ORIENTATION_SENSOR_PORTRAIT.
	 */
	public int getScreenRotation()
	{
		try {
			return Util.getIntegerForKey(mContext, KEY_SCREEN_ROTATION, 0);
		} catch (ClassCastException ex) {
			return Integer.valueOf(Util.getStringForKey(mContext, KEY_SCREEN_ROTATION, "0"));
		}
	}
	
	public void setScreenRotation(int orientation)
	{
		// The value is stored as text, so setScreenRotation(3) writes "3" rather than the integer
		// 3.
		Util.setStringForKey(mContext, KEY_SCREEN_ROTATION, String.valueOf(orientation));
		
		// Posted after the write, so an observer that calls getScreenRotation while handling the
		// notification reads the new value.
		NotificationCenter.defaultCenter().postNotification(ON_SCREEN_ROTATION_CHANGED_NOTIFIACATON, Integer.valueOf(orientation));
	}
	
	public boolean isNotSupportExtensionView()
	{
		return Util.getBoolForKey(mContext, KEY_NOT_SUPPORT_EXTENSION_VIEW, false);
	}
	
	public void setNotSupportExtensionView(boolean isSupport)
	{
		Util.setBoolForKey(mContext, KEY_NOT_SUPPORT_EXTENSION_VIEW, isSupport);
	}
	
	public boolean isIncludeAllMediaFileInAudio()
	{
		return Util.getBoolForKey(mContext, KEY_INCLUDE_ALL_MEDIA_FILE_IN_AUDIO, false);
	}
	
	public String getDownloadPath()
	{
		// The default is computed on every call from the external storage directory with
		// "/download" appended, and applies only when no path has been stored.
		return Util.getStringForKey(mContext, KEY_DOWNLOAD_PATH, Environment.getExternalStorageDirectory().toString() + "/download");
	}
	
	public void setDownloadPath(String downloadPath)
	{
		Util.setStringForKey(mContext, KEY_DOWNLOAD_PATH, downloadPath);		
	}

	public boolean useAndroidPlayer()
	{
		return Util.getBoolForKey(mContext, KEY_USE_ANDROID_PLAYER, false);
	}

	/**
	 * Uses the same integer-then-string read as getBufferSize, defaulting to 0.
	 */
	public int getOutputSubtitle()
	{
		 try {
			 return Util.getIntegerForKey(mContext, KEY_OUTPUT_SUBTITLE, 0);
		 } catch (ClassCastException e) {
			 return Integer.valueOf(Util.getStringForKey(mContext, KEY_OUTPUT_SUBTITLE, "0"));
		 }

	}
	
	public void setUseAndroidPlayer(boolean useAndroidPlayer)
	{
		Util.setBoolForKey(mContext, KEY_USE_ANDROID_PLAYER, useAndroidPlayer);
	}
	
	/**
	 * Forward and backward step settings each default to 10 and use the same string fallback, with
	 * "10" as the string default.
	 */
	public int getFastFoward()
	{
		try {
			return Util.getIntegerForKey(mContext, KEY_FAST_FOWARD, 10);
		} catch (ClassCastException e) {
			return Integer.valueOf(Util.getStringForKey(mContext, KEY_FAST_FOWARD, "10"));
		}
	}
	
	public int getFastBackFoward()
	{
		try {
			return Util.getIntegerForKey(mContext, KEY_FAST_BACK_FOWARD, 10);
		} catch (ClassCastException e) {
			return Integer.valueOf(Util.getStringForKey(mContext, KEY_FAST_BACK_FOWARD, "10"));
		}
	}
	
	public boolean getUsingCelluerData()
	{
		return Util.getBoolForKey(mContext, KEY_USING_DATA_CELLUER, false);
	}
	
	public boolean isShowRecentPlayList()
	{
		return Util.getBoolForKey(mContext, KEY_SHOW_RECENT_PLAY_LIST, true);
	}
	
	/**
	 * Defaults to 2, with the same string fallback using "2".
	 */
	public int getNavigationValue()
	{
		try {
			return Util.getIntegerForKey(mContext, KEY_NAVIGATION, 2);
		} catch (ClassCastException e) {
			return Integer.valueOf(Util.getStringForKey(mContext, KEY_NAVIGATION, "2"));
		}
	}
	
	public boolean getLandscapeViewFixed()
	{
		return Util.getBoolForKey(mContext, KEY_LANDSCAPE_VIEW_FIXED, false);
	}

	public void setLandscapeViewFixed(boolean set)
	{
		Util.setBoolForKey(mContext, KEY_LANDSCAPE_VIEW_FIXED, set);
	}
	
	public boolean isShowRateSettingView()
	{
		return Util.getBoolForKey(mContext, KEY_SHOW_RATE_SETTING_VIEW, true);
	}
	
	public void setShowRateSettingView(boolean set)
	{
		Util.setBoolForKey(mContext, KEY_SHOW_RATE_SETTING_VIEW, set);		
	}
	
	public boolean isShowSearchView()
	{
		return Util.getBoolForKey(mContext, KEY_SHOW_SEARCH_VIEW, true);
	}
	
	public void setShowSearchView(boolean set)
	{
		Util.setBoolForKey(mContext, KEY_SHOW_SEARCH_VIEW, set);
	}

	/**
	 * Uses a literal key like isResumeAudioFile and is likewise on by default.
	 */
	public boolean isResumeVideoFile() {
		return Util.getBoolForKey(mContext, "resume_video_file", true);
	}

	/**
	 * Stored as a double and defaults to 14 when nothing is stored.
	 */
	public double getSubtitleFontSize() {
		return Util.getDoubleForKey(mContext, KEY_SUBTITLE_FONT_SIZE, 14);
	}
	
	public void setSubtitleFontSize(double fontSize) {
		Util.setDoubleForKey(mContext, KEY_SUBTITLE_FONT_SIZE, fontSize);
	}
	
	/**
	 * Of the subtitle flags, external, blur, shadow and built-in default to true, while background
	 * and guideline default to false.
	 */
	public boolean isExternalSubtitle() {
		return Util.getBoolForKey(mContext, KEY_EXTERNAL_SUBTITLE, true);
	}

	public boolean isBackgroundSubtitle() {
		return Util.getBoolForKey(mContext, KEY_BACKGROUND_SUBTITLE, false);
	}
	
	public boolean isBlurEffectSubtitle() {
		return Util.getBoolForKey(mContext, KEY_BLUR_EFFECT_SUBTITLE, true);
	}
	
	public boolean isShadowEffectSubtitle() {
		return Util.getBoolForKey(mContext, KEY_SHADOW_EFFECT_SUBTITLE, true);
	}
	
	public boolean isGuideLineEffectSubtitle() {
		return Util.getBoolForKey(mContext, KEY_GUIDELINE_EFFECT_SUBTITLE, false);
	}
	
	public boolean isBuiltinSubtitle() {
		return Util.getBoolForKey(mContext, KEY_BUILTIN_SUBTITLE, true);
	}
}
