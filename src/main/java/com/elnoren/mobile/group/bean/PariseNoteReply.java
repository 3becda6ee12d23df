/*
 * A Parcelable wrapper around a single id string. writeToParcel writes it with writeString, the
 * Parcel constructor reads it back with readString, and CREATOR rebuilds instances and arrays.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PariseNoteReply implements Parcelable {

    /**
     * id has no setter, so it is filled only when read from a Parcel or by means outside these
     * methods.
     */
    private String id;

    public String getId() {
        return id;
    }

    public PariseNoteReply() {
    }

    protected PariseNoteReply(Parcel in) {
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

    public static final Creator<PariseNoteReply> CREATOR = new Creator<PariseNoteReply>() {
        @Override
        public PariseNoteReply createFromParcel(Parcel in) {
            return new PariseNoteReply(in);
        }

        @Override
        public PariseNoteReply[] newArray(int size) {
            return new PariseNoteReply[size];
        }
    };
}
