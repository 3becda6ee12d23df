/*
 * Parcelable holder for one banner entry: an id, a category id and name, a title, an image URL and
 * a nested Resource channel. It is carried in RecommendAdsData's bannerListV2 list.
 */
package com.elnoren.mobile.study.home.config.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

public class BannerBean implements Parcelable {
    public String id;
    public int categoryId;
    public String categoryName;
    public String title;
    public String imgUrl;
    public Resource channel;

    public BannerBean() {
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Resource getChannel() {
        return channel;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setChannel(Resource channel) {
        this.channel = channel;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor below reads back one for
        // one. A new field must be added at the same position in both places.
        dest.writeString(this.id);
        dest.writeInt(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeString(this.title);
        dest.writeString(this.imgUrl);
        dest.writeParcelable(this.channel, flags);
    }

    public BannerBean(Parcel in) {
        this.id = in.readString();
        this.categoryId = in.readInt();
        this.categoryName = in.readString();
        this.title = in.readString();
        this.imgUrl = in.readString();
        // The Resource class loader is needed for readParcelable to build the nested object. A
        // null channel written above comes back as null.
        this.channel = in.readParcelable(Resource.class.getClassLoader());
    }

    /**
     * Also used by RecommendAdsData to rebuild its banner list from a parcel.
     */
    public static final Parcelable.Creator<BannerBean> CREATOR = new Parcelable.Creator<BannerBean>() {
        @Override
        public BannerBean createFromParcel(Parcel source) {
            return new BannerBean(source);
        }

        @Override
        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }
    };
}
