package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A part of the splash promotion reply that the app keeps and passes on as it came.
 */
public class CurUserConfig implements Parcelable {

    public CurUserConfig() {
    }

    protected CurUserConfig(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CurUserConfig> CREATOR = new Creator<CurUserConfig>() {
        @Override
        public CurUserConfig createFromParcel(Parcel source) {
            return new CurUserConfig(source);
        }

        @Override
        public CurUserConfig[] newArray(int size) {
            return new CurUserConfig[size];
        }
    };
}
