/*
 * A Parcelable wrapper around a single id string. The write and read each handle that one string,
 * and CREATOR lets Android rebuild instances and arrays from a Parcel.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PariseNoticeReply implements Parcelable {

    /**
     * id has only a getter, so within these methods its value comes solely from the Parcel
     * constructor.
     */
    private String id;

    public String getId() {
        return id;
    }

    public PariseNoticeReply() {
    }

    protected PariseNoticeReply(Parcel in) {
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PariseNoticeReply> CREATOR = new Creator<PariseNoticeReply>() {
        @Override
        public PariseNoticeReply createFromParcel(Parcel in) {
            return new PariseNoticeReply(in);
        }

        @Override
        public PariseNoticeReply[] newArray(int size) {
            return new PariseNoticeReply[size];
        }
    };
}
