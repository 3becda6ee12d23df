package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One node of the approval flow of a notice (kept and handed on as the server sends it).
 */
public class ApproveFlow implements Parcelable {


    public ApproveFlow() {
    }

    protected ApproveFlow(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApproveFlow> CREATOR = new Creator<ApproveFlow>() {
        @Override
        public ApproveFlow createFromParcel(Parcel in) {
            return new ApproveFlow(in);
        }

        @Override
        public ApproveFlow[] newArray(int size) {
            return new ApproveFlow[size];
        }
    };
}
