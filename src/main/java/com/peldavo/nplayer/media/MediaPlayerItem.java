/*
 * Describes one playable item: its URL, title, file name, int file type, file size, two subtitle
 * lists, saved position and duration, track choices, and a Config of playback preferences. The
 * item can be sent through an Android Parcel, but only the URL, names, type, size, both subtitle
 * lists and the recent-play flag are written. Position, duration, Config, track selections and
 * quality items do not survive the trip. writeToParcel and the Parcel constructor must keep
 * exactly the same field order.
 */
package com.peldavo.nplayer.media;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import playlist.QualityUrlItem;

public class MediaPlayerItem implements Parcelable {
    public static final int FILE_TYPE_UNKNOWN		= 0;
    public static final int FILE_TYPE_DIRECTORY		= 65536;
    public static final int FILE_TYPE_PLAYLIST	    = 196608;
    public static final int FILE_TYPE_GENERIC_FILE	= 1;
    public static final int FILE_TYPE_VIDEO		    = 5;
    public static final int FILE_TYPE_AUDIO		    = 3;
    public static final int FILE_TYPE_IMAGE		    = 7;
    public static final int FILE_TYPE_DIRECT_URL 	= 11;
    public static final int FILE_TYPE_SUBTITLE	    = 9;


    private String url;
    private String title;
    private String fileName;
    private int fileType;
    private long  fileSize;

    private ArrayList<SubtitleInfo> subtitles;
    private ArrayList<SubtitleInfo> extSubtitles;

    private double mPosition;
    private double mDuration;
    private Config config;
    /**
     * Defaults to true; it is parceled as 1 or 0 and read back as true only for 1.
     */
    private boolean isRegRecentPlayInfo = true;

    private HashMap<Integer, Boolean> selectSubtitleTrackMap;
    /**
     * Both track indexes start at -1, as do the matching fields in Config.
     */
    private int selectAudioTrackIndex =  -1;
    private int selectVideoTrackIndex = -1;

    /**
     * The qualities the item can be played in, for the AquaN quality spinner, and the index of
     * the one playing. Not parceled.
     */
    private ArrayList<QualityUrlItem> qualityItems;
    private int currentQualityItemNum = 0;

    /**
     * Holds playback preferences in public fields; an item only keeps a reference to it through
     * setConfig and getConfig, and it is never parceled.
     */
    public static class Config {
        public HashMap<Integer, Boolean> selectSubtitleTrackMap;
        public int selectAudioTrackIndex = -1;
        public int selectVideoTrackIndex = -1;
        public String audioLanguage;
        public String  subtitleLanguage;
        public boolean showSubtitle = true;
        public double  subtitleDelayTime = 0.0;

        public Config () {}
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * Leaves all strings and lists null, size and type 0, the recent-play flag true, and both
     * track indexes at -1.
     */
    public MediaPlayerItem() {

    }

    public MediaPlayerItem(String url, String title, int fileType) {
        this.url = url;
        this.title = title;
        this.fileName = title;
        this.fileType = fileType;
    }

    /**
     * Works like the three-argument constructor called with FILE_TYPE_UNKNOWN; fileName copies
     * title and fileSize stays 0.
     */
    public MediaPlayerItem(String url, String title) {
        this.url = url;
        this.title = title;
        this.fileName = title;
        this.fileType = FILE_TYPE_UNKNOWN;
    }

    public MediaPlayerItem(String url, String title, String fileName, int fileType, long  fileSize) {
        this.url = url;
        this.title = title;
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileSize = fileSize;
    }

    public static final Creator<MediaPlayerItem> CREATOR = new Creator<MediaPlayerItem>() {
        public MediaPlayerItem createFromParcel(Parcel in) {
            return new MediaPlayerItem(in);
        }

        public MediaPlayerItem[] newArray(int size) {
            return new MediaPlayerItem[size];
        }
    };

    @SuppressLint("WrongConstant")
    @Override
    public int describeContents() {
        // Returning 0 means the parceled data holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(fileName);
        dest.writeInt(fileType);
        dest.writeLong(fileSize);

        // Each list is written as a count, followed by the array only when the count is above 0; a
        // null list and an empty list both write just 0. For example, two subtitles write 2 and
        // then a two-element array.
        if(this.subtitles != null) {
            // write subtitle info
            dest.writeInt(subtitles.size());

            if (subtitles.size() > 0)
                dest.writeParcelableArray(subtitles.toArray(
                        new SubtitleInfo[subtitles.size()]), i);

        }
        else {
            dest.writeInt(0);
        }

        if(this.extSubtitles != null) {
            dest.writeInt(extSubtitles.size());
            if(extSubtitles.size() > 0)
                dest.writeParcelableArray(extSubtitles.toArray(
                        new SubtitleInfo[extSubtitles.size()]), i);

        }
        else {
            dest.writeInt(0);
        }

        dest.writeInt(isRegRecentPlayInfo?1:0);
    }

    public MediaPlayerItem(Parcel in) {
        this.url = in.readString();
        this.title = in.readString();
        this.fileName = in.readString();
        this.fileType = in.readInt();
        this.fileSize = in.readLong();

        // read subtitle info
        int count = in.readInt();;
        // The array is read only when the count is above 0, matching the writer; a count of 0
        // leaves the list null, so an empty list that is sent comes back as null.
        if (count > 0) {
            Parcelable[] parcels = in.readParcelableArray(SubtitleInfo.class.getClassLoader());
            this.subtitles
                    = new ArrayList<SubtitleInfo>();

            // The list is rebuilt from the array itself; the count only decides whether an array
            // follows.
            for(Parcelable p : parcels)
                subtitles.add((SubtitleInfo) p);

        }

        int count_ext_subs = in.readInt();
        if (count_ext_subs > 0) {
            Parcelable[] parcels = in.readParcelableArray(SubtitleInfo.class.getClassLoader());
            this.extSubtitles
                    = new ArrayList<SubtitleInfo>();

            for(Parcelable p : parcels)
                extSubtitles.add((SubtitleInfo) p);
        }

        int regReentPlayInfoIntValue = in.readInt();
        isRegRecentPlayInfo  = regReentPlayInfoIntValue == 1 ? true:false;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the internal list itself, which stays null until a subtitle is added or one is read
     * from a Parcel.
     */
    public ArrayList<SubtitleInfo> getSubtitles() {
        return subtitles;
    }

    public List<SubtitleInfo> getExtSubtitles() {
        return extSubtitles;
    }


    public void addExtSubtitle(String title, String suburl, String provider)
    {
        // The list is created on first use, so it stays null until the first add.
        if(extSubtitles == null)
        {
            extSubtitles = new ArrayList<SubtitleInfo>();
        }

        // URLs are compared with equals, so adding the same suburl twice keeps only the first
        // entry, with its title and provider.
        for(SubtitleInfo s : extSubtitles)
        {
            if(s.getUrl().equals(suburl))
                return;
        }
        extSubtitles.add(new SubtitleInfo(title, suburl, provider));
    }

    public void addSubtitle(String title, String suburl, String provider)
    {
        if(subtitles == null)
        {
            subtitles = new ArrayList<SubtitleInfo>();
        }

        // Unlike addExtSubtitle, there is no duplicate check here: adding the same URL twice gives
        // two entries.
        subtitles.add(new SubtitleInfo(title, suburl, provider));
    }

    public void clearExtSubtitles() {
        if(extSubtitles != null) {
            extSubtitles.clear();
            // The field is set to null rather than left empty, so getExtSubtitles returns null
            // afterward and writeToParcel writes a count of 0.
            extSubtitles = null;
        }
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileType() {
        return fileType;
    }


    public double getPosition() {
        return mPosition;
    }

    public void setPosition(double position) {
        this.mPosition = position;
    }

    public double getDuration() {
        return mDuration;
    }

    public void setDuration(double duration) {
        this.mDuration = duration;
    }

    public boolean isRegRecentPlayInfo() {
        return isRegRecentPlayInfo;
    }

    public void setRegRecentPlayInfo(boolean regRecentPlayInfo) {
        isRegRecentPlayInfo = regRecentPlayInfo;
    }

    public HashMap<Integer, Boolean> getSelectSubtitleTrackMap() {
        return selectSubtitleTrackMap;
    }

    public void setSelectSubtitleTrackMap(HashMap<Integer, Boolean> selectSubtitleTrackMap) {
        this.selectSubtitleTrackMap = selectSubtitleTrackMap;
    }

    public int getSelectAudioTrackIndex() {
        return selectAudioTrackIndex;
    }

    public void setSelectAudioTrackIndex(int selectAudioTrackIndex) {
        this.selectAudioTrackIndex = selectAudioTrackIndex;
    }

    public int getSelectVideoTrackIndex() {
        return selectVideoTrackIndex;
    }

    public void setSelectVideoTrackIndex(int selectVideoTrackIndex) {
        this.selectVideoTrackIndex = selectVideoTrackIndex;
    }

    public boolean getHasQuality() {
        // True only for a non-null list with at least one entry; both null and empty give false.
        return qualityItems != null && qualityItems.size() > 0;
    }

    public ArrayList<QualityUrlItem> getQualityItem() {
        return qualityItems;
    }

    public int getCurrentQualityItemNum() {
        return currentQualityItemNum;
    }
}
