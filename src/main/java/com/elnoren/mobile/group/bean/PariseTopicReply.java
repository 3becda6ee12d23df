package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PariseTopicReply implements Parcelable {

    private String id;

    public String getId() {
        return id;
    }

    public PariseTopicReply() {
    }

    protected PariseTopicReply(Parcel in) {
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

    public static final Creator<PariseTopicReply> CREATOR = new Creator<PariseTopicReply>() {
        @Override
        public PariseTopicReply createFromParcel(Parcel in) {
            return new PariseTopicReply(in);
        }

        @Override
        public PariseTopicReply[] newArray(int size) {
            return new PariseTopicReply[size];
        }
    };
}
