/*
 * A data holder for a recommended person that Android can pass between components as a Parcelable.
 * writeToParcel writes tid, puid, name and photo as strings and then subCnt as an int. The
 * protected Parcel constructor reads them back in the same order, and CREATOR uses that
 * constructor to rebuild single objects and arrays. A Parcel carries no field names, so the write
 * order and the read order must stay matched.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recommended person (talent) whose collection can be browsed.
 */
public class TalentData implements Parcelable {
    public String tid;
    public String puid;
    public String name;
    public String photo;
    public int subCnt;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getSubCnt() {
        return subCnt;
    }

    public void setSubCnt(int subCnt) {
        this.subCnt = subCnt;
    }

    public TalentData() {
    }

    /**
     * Returns 0 because none of the fields is a file descriptor, so no content flags are needed.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tid);
        dest.writeString(this.puid);
        dest.writeString(this.name);
        dest.writeString(this.photo);
        dest.writeInt(this.subCnt);
    }

    /**
     * Reads in exactly the order writeToParcel wrote. A new field must go at the same position in
     * both methods, or every value after it shifts.
     */
    protected TalentData(Parcel in) {
        this.tid = in.readString();
        this.puid = in.readString();
        this.name = in.readString();
        this.photo = in.readString();
        this.subCnt = in.readInt();
    }

    public static final Creator<TalentData> CREATOR = new Creator<TalentData>() {
        @Override
        public TalentData createFromParcel(Parcel source) {
            return new TalentData(source);
        }

        @Override
        public TalentData[] newArray(int size) {
            return new TalentData[size];
        }
    };
}
