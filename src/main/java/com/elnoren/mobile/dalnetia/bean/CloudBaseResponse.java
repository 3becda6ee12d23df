/*
 * Carries the success flag and the server message shared by the cloud-disk replies; the reply
 * classes in this package extend it with their own data field. It parcels just these two fields,
 * with the flag stored as a single byte.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common reply of the cloud-disk server: result tells success, msg carries the server's message.
 */
public class CloudBaseResponse implements Parcelable {
    public boolean result;
    public String msg;

    public boolean isResult() {
        return result;
    }

    /** The same as isResult, under the name some callers use. */
    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public CloudBaseResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as one byte, 1 for true and 0 for false.
        dest.writeByte(this.result ? (byte) 1 : (byte) 0);
        dest.writeString(this.msg);
    }

    protected CloudBaseResponse(Parcel in) {
        // Any nonzero byte reads back as true, so only 0 gives false.
        this.result = in.readByte() != 0;
        this.msg = in.readString();
    }

    /**
     * Android looks up this field by name when it rebuilds the reply from a Parcel.
     */
    public static final Creator<CloudBaseResponse> CREATOR = new Creator<CloudBaseResponse>() {
        @Override
        public CloudBaseResponse createFromParcel(Parcel source) {
            return new CloudBaseResponse(source);
        }

        @Override
        public CloudBaseResponse[] newArray(int size) {
            return new CloudBaseResponse[size];
        }
    };
}
