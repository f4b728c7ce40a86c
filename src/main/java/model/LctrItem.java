/*
 * A Parcelable carrier of a course's fields. The no-argument constructor lets callers fill the
 * fields one by one. The Parcel constructor reverses writeToParcel, field for field.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The course that the lecture list screen (LctrListDetailActivity) opens, handed to it in the
 * intent: its numbers (authNo, pid, ordNo, crclmNo), subject (relm, relmName), teacher (tcd,
 * tname), course name, type and slogan, and whether it is a favourite.
 */
public class LctrItem implements Parcelable {

    public String authNo;
    public String pid;
    public String ordNo;
    public String crclmNo;
    public String relm;
    public String relmName;
    public String tcd;
    public String tname;
    public String prodName;
    public String prodType;
    public String slogan;
    public boolean favor;

    public LctrItem() {
    }

    /**
     * The read order must match writeToParcel exactly; a mismatch shifts every later string into
     * the wrong field.
     */
    protected LctrItem(Parcel in) {
        authNo = in.readString();
        pid = in.readString();
        ordNo = in.readString();
        crclmNo = in.readString();
        relm = in.readString();
        relmName = in.readString();
        tcd = in.readString();
        tname = in.readString();
        prodName = in.readString();
        prodType = in.readString();
        slogan = in.readString();
        // Any non-zero int reads back as true.
        favor = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authNo);
        dest.writeString(pid);
        dest.writeString(ordNo);
        dest.writeString(crclmNo);
        dest.writeString(relm);
        dest.writeString(relmName);
        dest.writeString(tcd);
        dest.writeString(tname);
        dest.writeString(prodName);
        dest.writeString(prodType);
        dest.writeString(slogan);
        // The boolean goes into the parcel as the int 1 or 0.
        dest.writeInt(favor ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The factory Android uses to rebuild a LctrItem, or an array of them, from a Parcel.
     */
    public static final Creator<LctrItem> CREATOR = new Creator<LctrItem>() {
        @Override
        public LctrItem createFromParcel(Parcel in) {
            return new LctrItem(in);
        }

        @Override
        public LctrItem[] newArray(int size) {
            return new LctrItem[size];
        }
    };
}
