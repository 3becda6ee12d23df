/*
 * A holder for four stream address strings that can travel in an Intent through Parcelable. Any of
 * the addresses can be null, since Parcel reads and writes null strings as they are.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The addresses a live stream can be pulled from.
 */
public class PullLinks implements Parcelable {
    private String rtmpPullUrl;
    private String originalPullUrl;
    private String hlsPullUrl;
    private String httpPullUrl;

    public PullLinks() {
    }

    /**
     * Reads in the same order that writeToParcel writes: rtmp, original, hls, http. A reorder on
     * only one side would silently swap the addresses.
     */
    protected PullLinks(Parcel in) {
        rtmpPullUrl = in.readString();
        originalPullUrl = in.readString();
        hlsPullUrl = in.readString();
        httpPullUrl = in.readString();
    }

    public String getRtmpPullUrl() {
        return rtmpPullUrl;
    }

    public void setRtmpPullUrl(String rtmpPullUrl) {
        this.rtmpPullUrl = rtmpPullUrl;
    }

    public String getOriginalPullUrl() {
        return originalPullUrl;
    }

    public void setOriginalPullUrl(String originalPullUrl) {
        this.originalPullUrl = originalPullUrl;
    }

    public String getHlsPullUrl() {
        return hlsPullUrl;
    }

    public void setHlsPullUrl(String hlsPullUrl) {
        this.hlsPullUrl = hlsPullUrl;
    }

    public String getHttpPullUrl() {
        return httpPullUrl;
    }

    public void setHttpPullUrl(String httpPullUrl) {
        this.httpPullUrl = httpPullUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is unused because only strings are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rtmpPullUrl);
        dest.writeString(originalPullUrl);
        dest.writeString(hlsPullUrl);
        dest.writeString(httpPullUrl);
    }

    /**
     * Parcelable needs a public static CREATOR field, which Intent.getParcelableExtra uses to
     * rebuild the object.
     */
    public static final Creator<PullLinks> CREATOR = new Creator<PullLinks>() {
        @Override
        public PullLinks createFromParcel(Parcel in) {
            return new PullLinks(in);
        }

        @Override
        public PullLinks[] newArray(int size) {
            return new PullLinks[size];
        }
    };
}
