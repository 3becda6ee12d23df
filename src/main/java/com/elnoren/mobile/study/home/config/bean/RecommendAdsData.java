/*
 * Parcelable bundle holding a search flag, search and source URLs, a list of RecommendAds and a
 * list of BannerBean. Each list is packed with its element type's own parcel code.
 */
package com.elnoren.mobile.study.home.config.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RecommendAdsData implements Parcelable {
    public int isSearch;
    public String searchUrl;
    public String sourceUrl;
    public List<RecommendAds> adsList;
    public List<BannerBean> bannerListV2;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isSearch);
        dest.writeString(this.searchUrl);
        dest.writeString(this.sourceUrl);
        // writeTypedList writes a null list as a -1 count, and createTypedArrayList below turns
        // that back into null rather than an empty list.
        dest.writeTypedList(this.adsList);
        dest.writeTypedList(this.bannerListV2);
    }

    public RecommendAdsData() {
    }

    public RecommendAdsData(Parcel in) {
        this.isSearch = in.readInt();
        this.searchUrl = in.readString();
        this.sourceUrl = in.readString();
        // The lists must be read in the order they were written, each with its element type's
        // CREATOR.
        this.adsList = in.createTypedArrayList(RecommendAds.CREATOR);
        this.bannerListV2 = in.createTypedArrayList(BannerBean.CREATOR);
    }

    public static final Parcelable.Creator<RecommendAdsData> CREATOR = new Parcelable.Creator<RecommendAdsData>() {
        @Override
        public RecommendAdsData createFromParcel(Parcel source) {
            return new RecommendAdsData(source);
        }

        @Override
        public RecommendAdsData[] newArray(int size) {
            return new RecommendAdsData[size];
        }
    };
}
