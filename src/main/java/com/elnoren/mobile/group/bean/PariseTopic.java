/*
 * Carries a single long id between Android components through a Parcel. The Parcel constructor
 * reads back exactly the one long that writeToParcel writes, so any new field must be added to
 * both at the same position.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PariseTopic implements Parcelable {

    private long id;

    public long getId() {
        return id;
    }

    public PariseTopic() {
    }

    protected PariseTopic(Parcel in) {
        id = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PariseTopic> CREATOR = new Creator<PariseTopic>() {
        @Override
        public PariseTopic createFromParcel(Parcel in) {
            return new PariseTopic(in);
        }

        @Override
        public PariseTopic[] newArray(int size) {
            return new PariseTopic[size];
        }
    };
}
