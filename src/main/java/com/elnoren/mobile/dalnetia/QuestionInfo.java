/*
 * Parcelable holder for a single count, carried across a Parcel as one int.
 */
package com.elnoren.mobile.dalnetia;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionInfo implements Parcelable {

    public int num;//试题数量

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.num);
    }

    public QuestionInfo() {
    }

    /**
     * Reads the single int written by writeToParcel, so the write and read sides must change
     * together.
     */
    public QuestionInfo(Parcel in) {
        this.num = in.readInt();
    }

    /**
     * Rebuilds instances through the Parcel constructor and supplies typed arrays for
     * unmarshalling lists.
     */
    public static final Parcelable.Creator<QuestionInfo> CREATOR = new Parcelable.Creator<QuestionInfo>() {
        @Override
        public QuestionInfo createFromParcel(Parcel source) {
            return new QuestionInfo(source);
        }

        @Override
        public QuestionInfo[] newArray(int size) {
            return new QuestionInfo[size];
        }
    };
}
