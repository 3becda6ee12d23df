/*
 * Carries a friend group's id and name between Android components through a Parcel; the Parcel
 * constructor reads the two strings back in the order writeToParcel writes them.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend group as the server lists it.
 */
public class FriendGroup implements Parcelable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FriendGroup() {
    }

    /**
     * Both values are strings, so reading them in the other order would swap id and name without
     * any error.
     */
    protected FriendGroup(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FriendGroup> CREATOR = new Creator<FriendGroup>() {
        @Override
        public FriendGroup createFromParcel(Parcel in) {
            return new FriendGroup(in);
        }

        @Override
        public FriendGroup[] newArray(int size) {
            return new FriendGroup[size];
        }
    };
}
