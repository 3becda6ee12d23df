/*
 * Carries one recommended ad entry as public fields and makes it Parcelable. writeToParcel writes
 * the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package com.elnoren.mobile.study.home.config.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendAds implements Parcelable{
    public String cellType;

    public String name;

    public String imgUrl;

    public String url;

    public String des;

    public int toolbarType;

    public int openType;

	/**
	 * Only field with a getter and setter; in the parcel it sits between openType and nameColor.
	 */
	public String cataid;
	
    public String nameColor;

    public String getCataid() {
		return cataid;
	}

	public void setCataid(String cataid) {
		this.cataid = cataid;
	}


    /**
     * Returns 0, meaning the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: cellType, name, imgUrl, url, des, toolbarType, openType, cataid, nameColor. This must
        // match the Parcel constructor field for field.
        dest.writeString(this.cellType);
        dest.writeString(this.name);
        dest.writeString(this.imgUrl);
        dest.writeString(this.url);
        dest.writeString(this.des);
        dest.writeInt(this.toolbarType);
        dest.writeInt(this.openType);
        // The parcel ends with nameColor. Any field not written here comes back with its default
        // value after unparceling.
        dest.writeString(this.cataid);
        dest.writeString(this.nameColor);
    }

    /**
     * Leaves every string null and both ints 0.
     */
    public RecommendAds() {
    }

    /**
     * Each read must mirror the write order, since Parcel values carry no field names; a null
     * string written is read back as null.
     */
    public RecommendAds(Parcel in) {
        this.cellType = in.readString();
        this.name = in.readString();
        this.imgUrl = in.readString();
        this.url = in.readString();
        this.des = in.readString();
        this.toolbarType = in.readInt();
        this.openType = in.readInt();
        this.cataid = in.readString();
        this.nameColor = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<RecommendAds> CREATOR = new Parcelable.Creator<RecommendAds>() {
        @Override
        public RecommendAds createFromParcel(Parcel source) {
            return new RecommendAds(source);
        }

        @Override
        public RecommendAds[] newArray(int size) {
            // Returns an array of the given size filled with nulls.
            return new RecommendAds[size];
        }
    };
}
