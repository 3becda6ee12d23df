/*
 * A Parcelable carrying two strings, name and openUrl, each with a getter only. writeToParcel
 * writes them in that order, and the Parcel constructor reads them back in that same order.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PariseSpecial implements Parcelable {

    private String name;
    private String openUrl;

    public String getName() {
        return name;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public PariseSpecial() {
    }

    /**
     * The read order must match the write order. Swapping these two lines would put the name into
     * openUrl and the openUrl into name, because both are plain strings.
     */
    protected PariseSpecial(Parcel in) {
        name = in.readString();
        openUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(openUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PariseSpecial> CREATOR = new Creator<PariseSpecial>() {
        @Override
        public PariseSpecial createFromParcel(Parcel in) {
            return new PariseSpecial(in);
        }

        @Override
        public PariseSpecial[] newArray(int size) {
            return new PariseSpecial[size];
        }
    };
}
