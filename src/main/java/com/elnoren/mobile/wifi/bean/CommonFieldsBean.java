/*
 * Holds three integers, result, errorCode and verifyResult, with getters and setters. It carries
 * them between Android components as a Parcelable, always as three ints in that fixed order. A new
 * object from the no-argument constructor starts with all three at zero.
 */
package com.elnoren.mobile.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonFieldsBean implements Parcelable {
    public int result;
    public int errorCode;
    public int verifyResult;

    public CommonFieldsBean() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getResult() {
        return result;
    }

    public int getVerifyResult() {
        return verifyResult;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setVerifyResult(int verifyResult) {
        this.verifyResult = verifyResult;
    }

    /**
     * The Parcel constructor reads these three ints back in this same order. Swapping two lines in
     * one method but not the other would silently exchange their values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
        dest.writeInt(errorCode);
        dest.writeInt(verifyResult);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CommonFieldsBean(Parcel in) {
        result = in.readInt();
        errorCode = in.readInt();
        verifyResult = in.readInt();
    }

    /**
     * The Parcelable mechanism finds this field by name and rebuilds instances through the Parcel
     * constructor. newArray returns an array of nulls.
     */
    public static final Creator<CommonFieldsBean> CREATOR = new Creator<CommonFieldsBean>() {
        @Override
        public CommonFieldsBean createFromParcel(Parcel in) {
            return new CommonFieldsBean(in);
        }

        @Override
        public CommonFieldsBean[] newArray(int size) {
            return new CommonFieldsBean[size];
        }
    };
}
