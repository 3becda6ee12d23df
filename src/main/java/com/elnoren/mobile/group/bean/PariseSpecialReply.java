package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcelable carrying an int circleId and a string id, each with a getter only. writeToParcel
 * writes the int and then the string, and the Parcel constructor reads them back in that same
 * order.
 */
public class PariseSpecialReply implements Parcelable {

    private int circleId;
    private String id;

    public int getCircleId() {
        return circleId;
    }

    public String getId() {
        return id;
    }

    public PariseSpecialReply() {
    }

    /**
     * readInt must come before readString here, mirroring writeToParcel. Reversing them would make
     * each read pick up data that was written as a different type.
     */
    protected PariseSpecialReply(Parcel in) {
        circleId = in.readInt();
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(circleId);
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PariseSpecialReply> CREATOR = new Creator<PariseSpecialReply>() {
        @Override
        public PariseSpecialReply createFromParcel(Parcel in) {
            return new PariseSpecialReply(in);
        }

        @Override
        public PariseSpecialReply[] newArray(int size) {
            return new PariseSpecialReply[size];
        }
    };
}
