/*
 * Parcelable pair of a label name and a label URL, written to and read from a Parcel in the same
 * order.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveLabel implements Parcelable {

    public String labelName;
    public String labelUrl;

    /**
     * Reads the fields in the order writeToParcel writes them: name, then URL. This is the only
     * constructor, so instances are created from a Parcel.
     */
    public LiveLabel(Parcel source) {
        this.labelName = source.readString();
        this.labelUrl = source.readString();
    }

    public String getLabelName() {
        return labelName;
    }

    public String getLabelUrl() {
        return labelUrl;
    }

    public static final Creator<LiveLabel> CREATOR = new Creator<LiveLabel>() {
        @Override
        public LiveLabel createFromParcel(Parcel source) {
            return new LiveLabel(source);
        }

        @Override
        public LiveLabel[] newArray(int size) {
            return new LiveLabel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.labelName);
        dest.writeString(this.labelUrl);
    }
}
