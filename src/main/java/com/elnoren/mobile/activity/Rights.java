package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A part of the splash promotion reply that the app keeps and passes on as it came.
 */
public class Rights implements Parcelable {

    public Rights() {
    }

    protected Rights(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<Rights> CREATOR = new Creator<Rights>() {
        @Override
        public Rights createFromParcel(Parcel source) {
            return new Rights(source);
        }

        @Override
        public Rights[] newArray(int size) {
            return new Rights[size];
        }
    };
}
