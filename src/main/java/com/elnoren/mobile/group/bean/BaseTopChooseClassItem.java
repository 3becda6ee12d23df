/*
 * A Parcelable holding a single bName string. It is written with writeString and read back in the
 * Parcel constructor, and CREATOR lets Android rebuild instances and arrays from a Parcel.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseTopChooseClassItem implements Parcelable {

    private String bName;

    public BaseTopChooseClassItem() {
    }

    /**
     * Only bName is read, matching the single write. Any field added later must be written and
     * read in the same order.
     */
    protected BaseTopChooseClassItem(Parcel in) {
        bName = in.readString();
    }

    public String getbName() {
        return bName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseTopChooseClassItem> CREATOR = new Creator<BaseTopChooseClassItem>() {
        @Override
        public BaseTopChooseClassItem createFromParcel(Parcel in) {
            return new BaseTopChooseClassItem(in);
        }

        @Override
        public BaseTopChooseClassItem[] newArray(int size) {
            return new BaseTopChooseClassItem[size];
        }
    };
}
