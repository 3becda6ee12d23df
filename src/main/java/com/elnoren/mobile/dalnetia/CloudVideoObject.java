/*
 * Adds hd, md and sd stream addresses to CloudObject and extends its parceling: the parent's
 * fields go first, then hd, md and sd in that order, and the Parcel constructor reads them back
 * the same way.
 */
package com.elnoren.mobile.dalnetia;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cloud video object: the addresses of its high, medium and standard definition streams.
 */
public class CloudVideoObject extends CloudObject implements Parcelable {
    public String hd;
    public String md;
    public String sd;

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public String getMd() {
        return md;
    }

    public void setMd(String md) {
        this.md = md;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public CloudVideoObject() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super first, so the Parcel holds the parent fields ahead of these, matching the order
        // the constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeString(this.hd);
        dest.writeString(this.md);
        dest.writeString(this.sd);
    }

    protected CloudVideoObject(Parcel in) {
        super(in);
        this.hd = in.readString();
        this.md = in.readString();
        this.sd = in.readString();
    }

    /**
     * Hides CloudObject.CREATOR, so unparceling through this class yields a CloudVideoObject with
     * the three stream fields.
     */
    public static final Creator<CloudVideoObject> CREATOR = new Creator<CloudVideoObject>() {
        @Override
        public CloudVideoObject createFromParcel(Parcel source) {
            return new CloudVideoObject(source);
        }

        @Override
        public CloudVideoObject[] newArray(int size) {
            return new CloudVideoObject[size];
        }
    };
}
