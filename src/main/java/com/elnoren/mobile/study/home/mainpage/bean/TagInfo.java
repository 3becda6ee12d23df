/*
 * Parcelable holder of three strings, written and read in the order cataid, key, name; both
 * methods must keep that order.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The resource a home-page tag points at.
 */
public class TagInfo implements Parcelable {
    public String cataid;
    public String key;
    public String name;

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Declared explicitly because the Parcel constructor would otherwise hide the default one.
     */
    public TagInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cataid);
        dest.writeString(this.key);
        dest.writeString(this.name);
    }

    /**
     * Mirrors writeToParcel. Swapping two lines would exchange values silently, since the strings
     * carry no names.
     */
    protected TagInfo(Parcel in) {
        this.cataid = in.readString();
        this.key = in.readString();
        this.name = in.readString();
    }

    /**
     * Android finds this by name whenever a TagInfo is read back from a Parcel.
     */
    public static final Creator<TagInfo> CREATOR = new Creator<TagInfo>() {
        @Override
        public TagInfo createFromParcel(Parcel source) {
            return new TagInfo(source);
        }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    };
}
