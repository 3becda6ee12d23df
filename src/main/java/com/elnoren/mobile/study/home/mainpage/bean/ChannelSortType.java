/*
 * Pairs a sort option's display name with its sort value and carries the pair through a Parcel.
 * name is written first and sort second, and both are read back in that same order.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChannelSortType implements Parcelable {
    public String name;
    public String sort;

    /**
     * This is the only constructor, so in this code an instance is made from a Parcel and then
     * changed through the setters.
     */
    public ChannelSortType(Parcel in) {
        this.name = in.readString();
        this.sort = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getSort() {
        return sort;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.sort);
    }

    public static final Creator<ChannelSortType> CREATOR = new Creator<ChannelSortType>() {
        @Override
        public ChannelSortType createFromParcel(Parcel source) {
            return new ChannelSortType(source);
        }

        @Override
        public ChannelSortType[] newArray(int size) {
            return new ChannelSortType[size];
        }
    };
}
