/*
 * Extends CloudBaseResponse with an exist flag and a CloudObject, and writes both into a Parcel
 * after the base class's fields so the matching constructor can rebuild the object.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.dalnetia.CloudObject;

public class FileCrcResponse extends CloudBaseResponse implements Parcelable {
    public boolean exist;
    public CloudObject data;

    public CloudObject getData() {
        return data;
    }

    public boolean isExist() {
        return exist;
    }

    public void setData(CloudObject data) {
        this.data = data;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public FileCrcResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first because the Parcel constructor calls super(in) before reading
        // exist and data; both sides must keep this order.
        super.writeToParcel(dest, flags);
        dest.writeByte(this.exist ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.data, flags);
    }

    public FileCrcResponse(Parcel in) {
        super(in);
        this.exist = in.readByte() != 0;
        // CloudObject's class loader is used to find the written class; a data written as null
        // comes back as null.
        this.data = in.readParcelable(CloudObject.class.getClassLoader());
    }

    public static final Creator<FileCrcResponse> CREATOR = new Creator<FileCrcResponse>() {
        @Override
        public FileCrcResponse createFromParcel(Parcel source) {
            return new FileCrcResponse(source);
        }

        @Override
        public FileCrcResponse[] newArray(int size) {
            return new FileCrcResponse[size];
        }
    };
}
