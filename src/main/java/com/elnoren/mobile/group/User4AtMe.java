/*
 * Wraps a single name string as a Parcelable, so it can be passed through a Parcel, for example
 * inside an Intent or a Bundle.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class User4AtMe implements Parcelable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public User4AtMe() {
    }

    /**
     * Reads the name with readString to match the single writeString in writeToParcel; a null name
     * comes back as null.
     */
    protected User4AtMe(Parcel in) {
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User4AtMe> CREATOR = new Creator<User4AtMe>() {
        @Override
        public User4AtMe createFromParcel(Parcel in) {
            return new User4AtMe(in);
        }

        @Override
        public User4AtMe[] newArray(int size) {
            return new User4AtMe[size];
        }
    };
}
