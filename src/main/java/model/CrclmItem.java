/*
 * A Parcelable value handed to the player. The two public constructors set either mid, for a
 * streamed lecture, or fileId, for a downloaded one; the field left out keeps its default of null
 * or 0. writeToParcel and the Parcel constructor must write and read the same fields in the same
 * order.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One lecture of a course's curriculum as the player lists it: number, title, length in
 * minutes and progress (as text), whether its normal (existDownUrl) and HD (existDownHUrl) files
 * exist (1 or 0), and either its mid (streamed lectures) or its download row's fileId (downloaded
 * ones). Handed to the player in the intent.
 */
public class CrclmItem implements Parcelable {

    public String crclmNo;
    public String mvptName;
    public String lctrTime;
    public String pLctrTime;
    public String mid;
    public int existDownUrl;
    public int existDownHUrl;
    public int fileId;

    /** A streamed lecture. */
    public CrclmItem(String crclmNo, String mvptName, String lctrTime, String pLctrTime, String mid,
                     boolean existDownUrl, boolean existDownHUrl) {
        this.crclmNo = crclmNo;
        this.mvptName = mvptName;
        this.lctrTime = lctrTime;
        this.pLctrTime = pLctrTime;
        this.mid = mid;
        // The booleans are stored as 1 or 0 so the parcel can carry them with writeInt.
        this.existDownUrl = existDownUrl ? 1 : 0;
        this.existDownHUrl = existDownHUrl ? 1 : 0;
    }

    /** A downloaded lecture: its file is on the device, whichever quality it has. */
    public CrclmItem(String crclmNo, String mvptName, String lctrTime, String pLctrTime, int fileId) {
        this.crclmNo = crclmNo;
        this.mvptName = mvptName;
        this.lctrTime = lctrTime;
        this.pLctrTime = pLctrTime;
        this.fileId = fileId;
        // Both flags are 1, so a check for either quality finds the downloaded file available.
        this.existDownUrl = 1;
        this.existDownHUrl = 1;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or moving a field means changing
     * both, or every later value is read into the wrong field.
     */
    protected CrclmItem(Parcel in) {
        crclmNo = in.readString();
        mvptName = in.readString();
        lctrTime = in.readString();
        pLctrTime = in.readString();
        mid = in.readString();
        existDownUrl = in.readInt();
        existDownHUrl = in.readInt();
        // fileId comes back as 0 for a streamed lecture, and mid as null for a downloaded one.
        fileId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(crclmNo);
        dest.writeString(mvptName);
        dest.writeString(lctrTime);
        dest.writeString(pLctrTime);
        dest.writeString(mid);
        dest.writeInt(existDownUrl);
        dest.writeInt(existDownHUrl);
        dest.writeInt(fileId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The factory Android uses to rebuild a CrclmItem, or an array of them, from a Parcel.
     */
    public static final Creator<CrclmItem> CREATOR = new Creator<CrclmItem>() {
        @Override
        public CrclmItem createFromParcel(Parcel in) {
            return new CrclmItem(in);
        }

        @Override
        public CrclmItem[] newArray(int size) {
            return new CrclmItem[size];
        }
    };
}
