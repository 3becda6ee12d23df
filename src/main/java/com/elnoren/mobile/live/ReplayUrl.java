/*
 * A holder for three recording addresses as nullable strings, parcelled in a fixed order so it can
 * be passed in an Intent.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The addresses of a live's recording (replay).
 */
public class ReplayUrl implements Parcelable {
    private String m3u8Url;
    private String mp4Url;
    private String flvUrl;

    public ReplayUrl() {
    }

    /**
     * The read order must match writeToParcel exactly (m3u8, mp4, flv). Otherwise the formats come
     * back swapped.
     */
    protected ReplayUrl(Parcel in) {
        m3u8Url = in.readString();
        mp4Url = in.readString();
        flvUrl = in.readString();
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }

    public String getFlvUrl() {
        return flvUrl;
    }

    public void setFlvUrl(String flvUrl) {
        this.flvUrl = flvUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m3u8Url);
        dest.writeString(mp4Url);
        dest.writeString(flvUrl);
    }

    /**
     * Used by Android to rebuild the object on the receiving side of an Intent or Bundle.
     */
    public static final Creator<ReplayUrl> CREATOR = new Creator<ReplayUrl>() {
        @Override
        public ReplayUrl createFromParcel(Parcel in) {
            return new ReplayUrl(in);
        }

        @Override
        public ReplayUrl[] newArray(int size) {
            return new ReplayUrl[size];
        }
    };
}
