package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The approval details of a notice that needs approval (kept and handed on as the server sends it).
 */
public class ApproveNotice implements Parcelable {


    public ApproveNotice() {
    }

    protected ApproveNotice(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApproveNotice> CREATOR = new Creator<ApproveNotice>() {
        @Override
        public ApproveNotice createFromParcel(Parcel in) {
            return new ApproveNotice(in);
        }

        @Override
        public ApproveNotice[] newArray(int size) {
            return new ApproveNotice[size];
        }
    };
}
