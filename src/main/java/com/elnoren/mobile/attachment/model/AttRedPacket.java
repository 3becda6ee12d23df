/*
 * Stores a red packet's id and title as mutable strings and parcels them, id first, so the pair
 * survives being passed between Android components.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A red packet sent as an attachment: its id and greeting.
 */
public class AttRedPacket implements Parcelable {
    private String id;
    private String title;

    public AttRedPacket() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Mirrors writeToParcel's order; swapping the two reads would exchange id and title without
     * any error.
     */
    protected AttRedPacket(Parcel in) {
        id = in.readString();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
    }

    /**
     * Required by the Parcelable contract to rebuild instances and typed arrays.
     */
    public static final Creator<AttRedPacket> CREATOR = new Creator<AttRedPacket>() {
        @Override
        public AttRedPacket createFromParcel(Parcel in) {
            return new AttRedPacket(in);
        }

        @Override
        public AttRedPacket[] newArray(int size) {
            return new AttRedPacket[size];
        }
    };
}
