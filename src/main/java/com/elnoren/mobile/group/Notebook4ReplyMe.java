/*
 * Parcelable pair of a notebook's cid and name, written and read as two Strings in that order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class Notebook4ReplyMe implements Parcelable {

    private String cid;
    private String name;

    public String getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public Notebook4ReplyMe() {
    }

    protected Notebook4ReplyMe(Parcel in) {
        cid = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when reading the object back, so it must stay public,
     * static and named CREATOR; newArray builds typed arrays of the class.
     */
    public static final Creator<Notebook4ReplyMe> CREATOR = new Creator<Notebook4ReplyMe>() {
        @Override
        public Notebook4ReplyMe createFromParcel(Parcel in) {
            return new Notebook4ReplyMe(in);
        }

        @Override
        public Notebook4ReplyMe[] newArray(int size) {
            return new Notebook4ReplyMe[size];
        }
    };
}
