/*
 * A Parcelable holder of bbsid, cId and cName that travels between components inside a Parcel.
 * Android rebuilds it through CREATOR, which calls the Parcel constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class Circle4ReplyMe implements Parcelable {

    private String bbsid;
    private int cId;
    private String cName;

    public String getBbsid() {
        return bbsid;
    }

    public int getcId() {
        return cId;
    }

    public String getcName() {
        return cName;
    }

    public Circle4ReplyMe() {
    }

    /**
     * Must read in the order and types writeToParcel writes, String, int, String; changing one
     * side alone shifts every later value, so an int would be read where a string was written.
     */
    protected Circle4ReplyMe(Parcel in) {
        bbsid = in.readString();
        cId = in.readInt();
        cName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bbsid);
        dest.writeInt(cId);
        dest.writeString(cName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Circle4ReplyMe> CREATOR = new Creator<Circle4ReplyMe>() {
        @Override
        public Circle4ReplyMe createFromParcel(Parcel in) {
            return new Circle4ReplyMe(in);
        }

        @Override
        public Circle4ReplyMe[] newArray(int size) {
            return new Circle4ReplyMe[size];
        }
    };
}
