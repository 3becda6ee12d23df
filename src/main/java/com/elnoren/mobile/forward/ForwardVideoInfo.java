/*
 * Carries one forwarded video as a Parcelable of three strings: the local path, the image URL and
 * the thumbnail URL, written and read in that order.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video being forwarded: its file or URL and its cover.
 */
public class ForwardVideoInfo implements Parcelable {
    /**
     * Any of the three strings may be null; writeString and readString carry null through
     * unchanged.
     */
    private String localPath;
    private String imgUrl;
    private String thumbnailUrl;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public ForwardVideoInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Since all three are strings, a
     * change of order on one side would not fail but would swap values.
     */
    protected ForwardVideoInfo(Parcel in) {
        localPath = in.readString();
        imgUrl = in.readString();
        thumbnailUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(imgUrl);
        dest.writeString(thumbnailUrl);
    }

    public static final Creator<ForwardVideoInfo> CREATOR = new Creator<ForwardVideoInfo>() {
        @Override
        public ForwardVideoInfo createFromParcel(Parcel in) {
            return new ForwardVideoInfo(in);
        }

        @Override
        public ForwardVideoInfo[] newArray(int size) {
            return new ForwardVideoInfo[size];
        }
    };
}
