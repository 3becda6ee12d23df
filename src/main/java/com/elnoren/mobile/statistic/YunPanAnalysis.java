/*
 * Passes the object id, bookFrom and ext between components as a Parcelable. writeToParcel writes
 * them in that order and the Parcel constructor reads them back in the same order, so the two must
 * change together.
 */
package com.elnoren.mobile.statistic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What opening a cloud disk file is counted as: the object (book) id, where it was opened from (bookFrom) and extra statistics data.
 */
public class YunPanAnalysis implements Parcelable {
    private String objectId;
    private int bookFrom;
    private String ext;

    public YunPanAnalysis() {
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(int bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Reads string, int, string, matching writeToParcel; a different order would put values in the
     * wrong fields.
     */
    protected YunPanAnalysis(Parcel in) {
        objectId = in.readString();
        bookFrom = in.readInt();
        ext = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeInt(bookFrom);
        dest.writeString(ext);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The platform uses this to rebuild instances from a parcel and to make typed arrays of them.
     */
    public static final Creator<YunPanAnalysis> CREATOR = new Creator<YunPanAnalysis>() {
        @Override
        public YunPanAnalysis createFromParcel(Parcel in) {
            return new YunPanAnalysis(in);
        }

        @Override
        public YunPanAnalysis[] newArray(int size) {
            return new YunPanAnalysis[size];
        }
    };
}
