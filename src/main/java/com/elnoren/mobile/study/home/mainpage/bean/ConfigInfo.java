/*
 * Holds a position string and a float ratio and carries both through a Parcel, writing position
 * then ratio and reading them back in that order.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigInfo implements Parcelable {
    /**
     * The "RIGHT" default is set before the constructor body runs, but the Parcel constructor, the
     * only one, then overwrites it with whatever was written, null included.
     */
    public String position = "RIGHT";
    public float ratio;

    public String getPosition() {
        return position;
    }

    public float getRatio() {
        return ratio;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.position);
        dest.writeFloat(this.ratio);
    }

    public ConfigInfo(Parcel in) {
        this.position = in.readString();
        this.ratio = in.readFloat();
    }

    public static final Parcelable.Creator<ConfigInfo> CREATOR = new Parcelable.Creator<ConfigInfo>() {
        @Override
        public ConfigInfo createFromParcel(Parcel source) {
            return new ConfigInfo(source);
        }

        @Override
        public ConfigInfo[] newArray(int size) {
            return new ConfigInfo[size];
        }
    };
}
