/*
 * Holds two integers, status and uploadStatus, and two strings, msg and objectId, with getters and
 * setters. It carries them between Android components as a Parcelable. A new object starts with
 * zeros and nulls.
 */
package com.elnoren.mobile.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceDataUploadResult implements Parcelable {
    public int status;
    public int uploadStatus;
    public String msg;
    public String objectId;

    public FaceDataUploadResult() {
    }

    public String getMsg() {
        return msg;
    }

    public String getObjectId() {
        return objectId;
    }

    public int getStatus() {
        return status;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    /**
     * The layout is two ints followed by two strings. The Parcel constructor reads int, int,
     * string, string in the same order, and a null string is written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(uploadStatus);
        dest.writeString(msg);
        dest.writeString(objectId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public FaceDataUploadResult(Parcel in) {
        status = in.readInt();
        uploadStatus = in.readInt();
        msg = in.readString();
        objectId = in.readString();
    }

    /**
     * The Parcelable mechanism finds this field by name and rebuilds instances through the Parcel
     * constructor. newArray allocates an array of nulls.
     */
    public static final Creator<FaceDataUploadResult> CREATOR = new Creator<FaceDataUploadResult>() {
        @Override
        public FaceDataUploadResult createFromParcel(Parcel in) {
            return new FaceDataUploadResult(in);
        }

        @Override
        public FaceDataUploadResult[] newArray(int size) {
            return new FaceDataUploadResult[size];
        }
    };
}
