/*
 * Carries a single long timestamp and parcels it as one writeLong and readLong pair.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RefreshData implements Parcelable {

    public long taskTimestamp;


    public long getTaskTimestamp() {
        return taskTimestamp;
    }

    public void setTaskTimestamp(long taskTimestamp) {
        this.taskTimestamp = taskTimestamp;
    }


    /* Parcelable Start */
    public static final Creator<RefreshData> CREATOR = new Creator<RefreshData>() {
        public RefreshData createFromParcel(Parcel in) {
            return new RefreshData(in);
        }

        public RefreshData[] newArray(int size) {
            return new RefreshData[size];
        }
    };

    /**
     * The only declared constructor takes a Parcel and reads back the one long that writeToParcel
     * writes.
     */
    public RefreshData(Parcel in) {
        taskTimestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(taskTimestamp);
    }
    /* Parcelable End */
}
