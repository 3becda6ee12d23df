/*
 * Carries one forwarded picture as a Parcelable: the local path and image URL as strings, then
 * needForward as an int. The Parcel constructor reads them back in the same order.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture being forwarded: the local file or its URL; needForward 1 when it must be uploaded again.
 */
public class ForwardPictureInfo implements Parcelable {
    private String localPath;
    private String imgUrl;
    /**
     * needForward is an int code kept as given; an unset field reads 0.
     */
    private int needForward;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getNeedForward() {
        return needForward;
    }

    public void setNeedForward(int needForward) {
        this.needForward = needForward;
    }

    public ForwardPictureInfo() {
    }

    /**
     * The read order must match writeToParcel. A swap between localPath and imgUrl would raise no
     * error, since both are strings.
     */
    protected ForwardPictureInfo(Parcel in) {
        localPath = in.readString();
        imgUrl = in.readString();
        needForward = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(imgUrl);
        dest.writeInt(needForward);
    }

    /**
     * Android rebuilds instances, and arrays of the requested size, through this CREATOR.
     */
    public static final Creator<ForwardPictureInfo> CREATOR = new Creator<ForwardPictureInfo>() {
        @Override
        public ForwardPictureInfo createFromParcel(Parcel in) {
            return new ForwardPictureInfo(in);
        }

        @Override
        public ForwardPictureInfo[] newArray(int size) {
            return new ForwardPictureInfo[size];
        }
    };
}
