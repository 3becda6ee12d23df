/*
 * A Parcelable that holds one id string, written with writeString and read back with readString.
 * CREATOR lets Android recreate instances and arrays from a Parcel.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PariseNotice implements Parcelable {

    /**
     * With no setter, id changes only through the Parcel constructor or by means outside these
     * methods.
     */
    private String id;

    public String getId() {
        return id;
    }

    public PariseNotice() {
    }

    protected PariseNotice(Parcel in) {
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

    public static final Creator<PariseNotice> CREATOR = new Creator<PariseNotice>() {
        @Override
        public PariseNotice createFromParcel(Parcel in) {
            return new PariseNotice(in);
        }

        @Override
        public PariseNotice[] newArray(int size) {
            return new PariseNotice[size];
        }
    };
}
