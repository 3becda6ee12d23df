/*
 * A Parcelable wrapper around one cid string, read through getCid. writeToParcel writes the
 * string, the Parcel constructor reads it back, and CREATOR lets Android rebuild instances.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PariseNote implements Parcelable {

    /**
     * cid has no setter, so it is set only through parceling or by means outside these methods.
     */
    private String cid;

    public String getCid() {
        return cid;
    }

    public PariseNote() {
    }

    protected PariseNote(Parcel in) {
        cid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PariseNote> CREATOR = new Creator<PariseNote>() {
        @Override
        public PariseNote createFromParcel(Parcel in) {
            return new PariseNote(in);
        }

        @Override
        public PariseNote[] newArray(int size) {
            return new PariseNote[size];
        }
    };
}
