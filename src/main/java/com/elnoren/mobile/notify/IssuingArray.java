/*
 * A Parcelable holder of a department name and its check flag, so it can travel in Intents and
 * Bundles.
 */
package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A department a notice is issued under (issuing directory); check 1 = the selected one.
 */
public class IssuingArray implements Parcelable {

    private String name;
    private int check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public IssuingArray() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them, name then check; changing one
     * order without the other mixes up the fields.
     */
    protected IssuingArray(Parcel in) {
        name = in.readString();
        check = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(check);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<IssuingArray> CREATOR = new Creator<IssuingArray>() {
        @Override
        public IssuingArray createFromParcel(Parcel in) {
            return new IssuingArray(in);
        }

        @Override
        public IssuingArray[] newArray(int size) {
            return new IssuingArray[size];
        }
    };
}
