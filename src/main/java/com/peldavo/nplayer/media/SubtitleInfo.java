/*
 * Carries a subtitle's name, url and mime type across a Parcel. writeToParcel writes the three
 * strings in that order and the Parcel constructor reads them back in the same order, so the two
 * must change together.
 */
package com.peldavo.nplayer.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes one subtitle source of a media item: a display name (usually the file name, whose
 * extension decides the format), the url it is loaded from and its mime type.
 */
public class SubtitleInfo implements Parcelable {

	private String name;
	private String url;
	private String mimeType;

	public SubtitleInfo(String name, String url, String mimeType) {
		this.name = name;
		this.url = url;
		this.mimeType = mimeType;
	}

	/**
	 * The read order must match writeToParcel; a string written as null reads back as null.
	 */
	protected SubtitleInfo(Parcel in) {
		name = in.readString();
		url = in.readString();
		mimeType = in.readString();
	}

	/**
	 * Used by Android to rebuild single instances and arrays from a Parcel.
	 */
	public static final Creator<SubtitleInfo> CREATOR = new Creator<SubtitleInfo>() {
		public SubtitleInfo createFromParcel(Parcel in) {
			return new SubtitleInfo(in);
		}

		public SubtitleInfo[] newArray(int size) {
			return new SubtitleInfo[size];
		}
	};

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getMimeType() {
		return mimeType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(url);
		dest.writeString(mimeType);
	}
}
