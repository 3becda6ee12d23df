/*
 * Holds a banner's image address and the link it opens, and passes them between Android components
 * as a Parcel. writeToParcel writes imgUrl and then imgLink, and the Parcel constructor reads them
 * back in that same order, so any new field must go at the same point on both sides.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Banner implements Parcelable {
    public String imgUrl;
    public String imgLink;

    public String getImgLink() {
        return imgLink;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
        dest.writeString(this.imgLink);
    }

    /**
     * Builds an empty banner, which is then filled through the setters.
     */
    public Banner() {
    }

    public Banner(Parcel in) {
        this.imgUrl = in.readString();
        this.imgLink = in.readString();
    }

    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel source) {
            return new Banner(source);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };
}
