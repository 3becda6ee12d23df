/*
 * A Parcelable holding one lastUpdateUid string, with a getter only. writeToParcel and the Parcel
 * constructor each handle that single string. CREATOR lets Android rebuild the object from a
 * Parcel, for example one carried by an Intent.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class LastTopic implements Parcelable {

    private String lastUpdateUid;

    public String getLastUpdateUid() {
        return lastUpdateUid;
    }

    public LastTopic() {
    }

    protected LastTopic(Parcel in) {
        lastUpdateUid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lastUpdateUid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LastTopic> CREATOR = new Creator<LastTopic>() {
        @Override
        public LastTopic createFromParcel(Parcel in) {
            return new LastTopic(in);
        }

        @Override
        public LastTopic[] newArray(int size) {
            return new LastTopic[size];
        }
    };
}
