package common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ds.mimacstudy.smartnplayer.MiMacStudyApp;
import com.ds.mimacstudy.smartnplayer.SettingActivity;
import com.ds.mimacstudy.smartnplayer.cdn.manager.CDNSystemManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's settings and sign-in state, kept in SharedPreferences.
 */
public class AppConfig {

    private static final String PREF_NAME = "app_config";

    private static AppConfig instance;

    private final SharedPreferences pref;

    private AppConfig(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig(MiMacStudyApp.context);
        }
        return instance;
    }

    /**
     * The scheme put in front of the host-relative URLs of AppConstants.
     */
    public String getUrlProtocol() {
        return "https://";
    }

    private String getString(String key) {
        return pref.getString(key, "");
    }

    private void put(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        pref.edit().putBoolean(key, value).apply();
    }

    private void put(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    private void put(String key, long value) {
        pref.edit().putLong(key, value).apply();
    }

    // sign-in

    public String getLoginType() { return pref.getString("login_type", "idpw"); }
    public void setLoginType(String type) { put("login_type", type); }
    public String getLoginId() { return getString("login_id"); }
    public void setLoginId(String id) { put("login_id", id); }
    public String getLoginPw() { return getString("login_pw"); }
    public void setLoginPw(String pw) { put("login_pw", pw); }
    public String getLoginName() { return getString("login_name"); }
    public void setLoginName(String name) { put("login_name", name); }
    public String getLoginUniqueId() { return getString("login_unique_id"); }
    public void setLoginUniqueId(String uniqueId) { put("login_unique_id", uniqueId); }
    public void setKakaoLoginId(String id) { put("kakao_login_id", id); }
    public boolean isAutoLogin() { return pref.getBoolean("auto_login", false); }
    public void setAutoLogin(boolean auto) { put("auto_login", auto); }
    public boolean allowMediacast() { return pref.getBoolean("allow_mediacast", false); }
    public void setMediacast(boolean allow) { put("allow_mediacast", allow); }

    // QnA form defaults

    public int getMbrGrade() { return pref.getInt("mbr_grade", 0); }
    public void setMbrGrade(int grade) { put("mbr_grade", grade); }
    public int getMbrSer() { return pref.getInt("mbr_ser", 0); }
    public void setMbrSer(int ser) { put("mbr_ser", ser); }
    public int getSubjectGrade() { return pref.getInt("subject_grade", 0); }
    public void setSubjectGrade(int grade) { put("subject_grade", grade); }

    // playback

    public boolean isHd() { return pref.getBoolean("hd", false); }
    public void setHd(boolean hd) { put("hd", hd); }
    public boolean isIntro() { return pref.getBoolean("intro", true); }
    public void setIntro(boolean intro) { put("intro", intro); }
    public boolean isRateAlways() { return pref.getBoolean("rate_always", false); }
    public void setRateAlways(boolean always) { put("rate_always", always); }
    /** 0: ask whether to continue from the last position. */
    public int getContinueMode() { return pref.getInt("continue_mode", 0); }
    public int getDecorderType() { return pref.getInt("decoder_type", 0); }
    public void setDecorderType(int type) { put("decoder_type", type); }
    /** Audio delay of the player, in milliseconds. */
    public int getAudioDelay() { return pref.getInt("audio_delay", 0); }
    public void setAudioDelay(int delay) { put("audio_delay", delay); }
    public boolean isDefaultPlayer() { return pref.getBoolean("default_player", false); }
    public void setDefaultPlyaer(boolean defaultPlayer) { put("default_player", defaultPlayer); }
    public boolean isYoutube() { return pref.getBoolean("youtube", false); }
    public void setYoutube(boolean youtube) { put("youtube", youtube); }
    public boolean isWifiOnly() { return pref.getBoolean("wifi_only", false); }
    public void setWiFiOnly(boolean wifiOnly) { put("wifi_only", wifiOnly); }

    // screens

    public boolean isFixedBottomBar() { return pref.getBoolean("fixed_bottom_bar", false); }
    public void setFixedBottomBar(boolean fixed) { put("fixed_bottom_bar", fixed); }
    public int getThemeMode() { return pref.getInt("theme_mode", 0); }
    public void setThemeMode(int mode) { put("theme_mode", mode); }
    public boolean isShownPushSetting() { return pref.getBoolean("shown_push_setting", true); }
    public void setShownPushSetting(boolean shown) { put("shown_push_setting", shown); }
    public String getLatestVersion() { return getString("latest_version"); }

    // first-run guides

    public boolean isFirstLaunchFinished() { return pref.getBoolean("first_launch", false); }
    public void setFirstLaunchFinished() { put("first_launch", true); }
    public void setFirstLctrFinished() { put("first_lctr", true); }
    public boolean isFirstFocusFinished() { return pref.getBoolean("first_focus", false); }
    public void setFirstFocusFinished() { put("first_focus", true); }
    public void setFirstFavoritesFinished() { put("first_favorites", true); }
    public void setFirstTimelineFinished() { put("first_timeline", true); }
    public void setFirstPushFinished() { put("first_push", true); }

    // focus study

    public boolean isFocusMode() { return pref.getBoolean("focus_mode", false); }
    public void setFocusMode(boolean focus) { put("focus_mode", focus); }
    public long getFocusEndTime() { return pref.getLong("focus_end_time", 0); }
    public void setFocusEndTime(long time) { put("focus_end_time", time); }
    public long getFocusSetTime() { return pref.getLong("focus_set_time", 0); }
    public void setFocusSetTime(long time) { put("focus_set_time", time); }
    /** Packages of the apps that focus study blocks. */
    public Set<String> getFocusBlockedApps() { return new HashSet<>(pref.getStringSet("focus_blocked_apps", new HashSet<String>())); }
    public void setFocusBlockedApps(Set<String> packages) { pref.edit().putStringSet("focus_blocked_apps", packages).apply(); }

    // storage

    public boolean isUseExtSDCard() { return pref.getBoolean("use_ext_sdcard", false); }

    /**
     * Chooses the storage that downloads go to: the first external SD card folder of the DRM
     * manager, marked as the app's own card by its signature file (sdSig.txt, which the DRM
     * manager's storage check asks for), or its internal root. Without an SD card folder,
     * internal storage is kept.
     */
    public void setUseExtSDCard(boolean useExt, CDNSystemManager systemMgr) {
        String root = systemMgr.getRootPath();
        if (useExt) {
            ArrayList<String> paths = systemMgr.setAvaliableExternalBasePath();
            if (paths != null && !paths.isEmpty()) {
                root = paths.get(0);
                SettingActivity.saveExternalStrogeSig(root);
            } else {
                useExt = false;
            }
        }
        pref.edit().putBoolean("use_ext_sdcard", useExt).putString("storage_root", root).apply();
    }

    public String getStorageRoot() { return pref.getString("storage_root", null); }
}
