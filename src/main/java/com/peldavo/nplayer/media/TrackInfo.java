/*
 * Describes one media track parsed from JSON or given directly, and compares two tracks. Both JSON
 * constructors hand off to init, which reads the shared fields and then branches on the "type"
 * string, ignoring case. Video tracks keep width and height in a small string map and audio tracks
 * keep sampleRate and channel; any other type gets an empty map and the unknown type code. isEqual
 * then compares the type, name, subtype, language and format map through compareEntries.
 */
package com.peldavo.nplayer.media;

import android.util.Log;

import com.peldavo.nplayer.utils.JsonUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackInfo {
    public final static String TAG = "TrackInfo";
    public final static int MEDIA_TRACK_TYPE_UNKNOWN = 0;
    public final static int MEDIA_TRACK_TYPE_VIDEO = 1;
    public final static int MEDIA_TRACK_TYPE_AUDIO = 2;
    public final static int MEDIA_TRACK_TYPE_SUBTITLE = 3;

    private int mTrackType = MEDIA_TRACK_TYPE_UNKNOWN;
    private Map<String, String> mMediaFormat;
    private int mSubtype = 0;
    private boolean mEnabled = false;
    private boolean mIsDivxPacked = false;

    private String mName = "Unknown";
    private String mDescription;
    private String mLanguage = "und";

    /**
     * Stores the arguments as given and sets no description, so getDescription returns null for
     * tracks built here.
     */
    public TrackInfo(int type, Map<String, String> mediaFormat, String name, int subtype, String language, boolean enabled) {
        mTrackType = type;
        mMediaFormat = mediaFormat;
        mName = name;
        mSubtype = subtype;
        mLanguage = language;
        mEnabled = enabled;
    }

    public TrackInfo(JSONObject data) throws JSONException {
        init(data);
    }

    public TrackInfo(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        init(data);
    }

    /**
     * The getString, getInt and getBoolean calls on the five common keys throw JSONException when
     * a key is absent, so a track is built only if all five are present. A missing description is
     * allowed and leaves the field null.
     */
    private void init(JSONObject data) throws JSONException {
        String type = data.getString("type");
        String name = data.getString("name");
        int subtype = data.getInt("subtype");
        String language = data.getString("language");
        boolean enabled = data.getBoolean("enabled");

        if (data.has("description"))
            mDescription = data.getString("description");

        if (type.equalsIgnoreCase("Video")) {
            String width = data.getString("width");
            String height = data.getString("height");
            // Only video tracks read this flag, and it defaults to false when the key is absent,
            // so audio and unknown tracks always report false.
            mIsDivxPacked = JsonUtil.getBoolean(data, "divx_packed", false);
            Log.i(TAG, "isDivxPacked " + mIsDivxPacked);
            Map<String, String> mediaFormat = new HashMap<>();
            mediaFormat.put("width", width);
            mediaFormat.put("height", height);
            mTrackType = MEDIA_TRACK_TYPE_VIDEO;
            mMediaFormat = mediaFormat;
            mName = name;
            mSubtype = subtype;
            mLanguage = language;
            mEnabled = enabled;
        }
        else if (type.equalsIgnoreCase("Audio")) {
            String sampleRate = data.getString("sampleRate");
            String channel = data.getString("channel");
            Map<String, String> mediaFormat = new HashMap<>();
            mediaFormat.put("sampleRate", sampleRate);
            mediaFormat.put("channel", channel);
            mTrackType = MEDIA_TRACK_TYPE_AUDIO;
            mMediaFormat = mediaFormat;
            mName = name;
            mSubtype = subtype;
            mLanguage = language;
            mEnabled = enabled;
        }
        else {
            Map<String, String> mediaFormat = new HashMap<>();
            mTrackType = MEDIA_TRACK_TYPE_UNKNOWN;
            mMediaFormat = mediaFormat;
            mName = name;
            mSubtype = subtype;
            mLanguage = language;
            mEnabled = enabled;
        }
    }

    /**
     * Only the key "isDivxPacked", in any case, is recognised; any other key returns false instead
     * of failing.
     */
    public boolean get(String key) {
        if (key.equalsIgnoreCase("isDivxPacked"))
            return mIsDivxPacked;
        else
            return false;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public Map<String, String> getMediaFormat() {
        return mMediaFormat;
    }

    public String getName() {
        return mName;
    }

    public int getSubtype() {
        return mSubtype;
    }

    public int getTrackType() {
        return mTrackType;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * The enabled flag, the description and the DivX flag play no part in equality. Names and
     * languages must match exactly and must be non-null on this track, since compareTo is called
     * on them.
     */
    public boolean isEqual(TrackInfo rhs) {
        return getTrackType() == rhs.getTrackType() &&
                getName().compareTo(rhs.getName()) == 0 &&
                getSubtype() == rhs.getSubtype() &&
                getLanguage().compareTo(rhs.getLanguage()) == 0 &&
                compareEntries(getMediaFormat(), rhs.getMediaFormat());
    }

    /**
     * Builds the union of both key sets and fails on the first key that is present in only one map
     * or whose values differ. For example, {width:1920} against {width:1920, height:1080} fails on
     * height. Checking containsKey separately keeps a key mapped to null apart from a key that is
     * absent.
     */
    private static<K extends Comparable<? super K>,V> boolean compareEntries(Map<K,V> m1, Map<K,V>  m2) {
        // prepare the index of the list of merged keys
        Collection<K> mergedIndex = new HashSet<K>();
        mergedIndex.addAll(m1.keySet());
        mergedIndex.addAll(m2.keySet());
        Map<K,V> m3 = new TreeMap<K,V>();
        for (K key : mergedIndex) {
            if (m1.containsKey(key) != m2.containsKey(key) || !equal(m1.get(key), m2.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Two nulls count as equal through the identity test, and a single null never equals a
     * non-null value.
     */
    private static boolean equal(Object o1, Object o2) {
        return o1 == o2 || o1 != null && o1.equals(o2);
    }

}
