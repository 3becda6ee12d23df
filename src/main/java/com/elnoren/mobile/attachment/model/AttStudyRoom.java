/*
 * Holds a user's uid, pUid and name as mutable strings and parcels them in that order so the room
 * can be passed between Android components.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's study room (personal page) shared as an attachment: the user's ids and name.
 */
public class AttStudyRoom implements Parcelable {
    private String uid;
    private String pUid;
    private String userName;

    public AttStudyRoom() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getpUid() {
        return pUid;
    }

    public void setpUid(String pUid) {
        this.pUid = pUid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Reads uid, then pUid, then userName, mirroring writeToParcel. Both ids are strings, so
     * reading them in the wrong order would not fail but would mix them up.
     */
    protected AttStudyRoom(Parcel in) {
        uid = in.readString();
        pUid = in.readString();
        userName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(pUid);
        dest.writeString(userName);
    }

    /**
     * The framework looks up this field by name to recreate rooms and arrays of rooms.
     */
    public static final Creator<AttStudyRoom> CREATOR = new Creator<AttStudyRoom>() {
        @Override
        public AttStudyRoom createFromParcel(Parcel in) {
            return new AttStudyRoom(in);
        }

        @Override
        public AttStudyRoom[] newArray(int size) {
            return new AttStudyRoom[size];
        }
    };
}
