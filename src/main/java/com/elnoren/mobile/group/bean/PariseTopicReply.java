/*
 * Carries a single int id through a Parcel, written with writeInt and read with readInt in
 * matching order.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PariseTopicReply implements Parcelable {

    /**
     * Kept as an int, unlike the long id of PariseTopic, so an id above Integer.MAX_VALUE cannot
     * be held here.
     */
    private int id;

    public int getId() {
        return id;
    }

    public PariseTopicReply() {
    }

    protected PariseTopicReply(Parcel in) {
        id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PariseTopicReply> CREATOR = new Creator<PariseTopicReply>() {
        @Override
        public PariseTopicReply createFromParcel(Parcel in) {
            return new PariseTopicReply(in);
        }

        @Override
        public PariseTopicReply[] newArray(int size) {
            return new PariseTopicReply[size];
        }
    };
}
