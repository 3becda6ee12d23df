package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Same layout as FileCrcResponse, but data is a DalneTiaFile1. The two classes do not share a
 * parcel format.
 */
public class MoocFileCrcResponse extends CloudBaseResponse implements Parcelable {
    public boolean exist;
    public DalneTiaFile1 data;

    public DalneTiaFile1 getData() {
        return data;
    }

    public boolean isExist() {
        return exist;
    }

    public void setData(DalneTiaFile1 data) {
        this.data = data;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public MoocFileCrcResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields are written first, then exist, then data. The Parcel constructor
        // below reads them in the same order.
        super.writeToParcel(dest, flags);
        dest.writeByte(this.exist ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.data, flags);
    }

    public MoocFileCrcResponse(Parcel in) {
        super(in);
        this.exist = in.readByte() != 0;
        // This loader must match the class written as data, DalneTiaFile1. Using another class's
        // loader can fail to find the type.
        this.data = in.readParcelable(DalneTiaFile1.class.getClassLoader());
    }

    public static final Creator<MoocFileCrcResponse> CREATOR = new Creator<MoocFileCrcResponse>() {
        @Override
        public MoocFileCrcResponse createFromParcel(Parcel source) {
            return new MoocFileCrcResponse(source);
        }

        @Override
        public MoocFileCrcResponse[] newArray(int size) {
            return new MoocFileCrcResponse[size];
        }
    };
}
