/*
 * Parcelable holder of two strings, wfwfid and wfwUnitName, so the pair can travel in an Intent or
 * Bundle. writeToParcel writes wfwfid before wfwUnitName, and the Parcel constructor that CREATOR
 * calls reads them back in that order.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cloud disk settings of the user's unit.
 */
public class WfwUnitConfig implements Parcelable {
    public String wfwfid;
    public String wfwUnitName;

    public String getWfwfid() {
        return wfwfid;
    }

    public void setWfwfid(String wfwfid) {
        this.wfwfid = wfwfid;
    }

    public String getWfwUnitName() {
        return wfwUnitName;
    }

    public void setWfwUnitName(String wfwUnitName) {
        this.wfwUnitName = wfwUnitName;
    }

    public WfwUnitConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.wfwfid);
        dest.writeString(this.wfwUnitName);
    }

    /**
     * Read order must mirror writeToParcel. Swapping these two lines would silently swap the two
     * values.
     */
    protected WfwUnitConfig(Parcel in) {
        this.wfwfid = in.readString();
        this.wfwUnitName = in.readString();
    }

    public static final Creator<WfwUnitConfig> CREATOR = new Creator<WfwUnitConfig>() {
        @Override
        public WfwUnitConfig createFromParcel(Parcel source) {
            return new WfwUnitConfig(source);
        }

        @Override
        public WfwUnitConfig[] newArray(int size) {
            return new WfwUnitConfig[size];
        }
    };
}
