/*
 * Groups a banner with a list of recommended notes and flattens both into a Parcel. The list is
 * written first and the banner second, and the Parcel constructor reads them in the same order.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RecommendData4Note implements Parcelable {

    public Banner banner;
    public List<RecommendNote> data;

    public Banner getBanner() {
        return banner;
    }

    public List<RecommendNote> getData() {
        return data;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public void setData(List<RecommendNote> data) {
        this.data = data;
    }

    /* Parcelable Start */
    public static final Creator<RecommendData4Note> CREATOR = new Creator<RecommendData4Note>() {
        public RecommendData4Note createFromParcel(Parcel in) {
            return new RecommendData4Note(in);
        }

        public RecommendData4Note[] newArray(int size) {
            return new RecommendData4Note[size];
        }
    };

    /**
     * The read order must mirror writeToParcel: the list comes before the banner, even though the
     * fields are declared the other way round.
     */
    public RecommendData4Note(Parcel in) {
        data = in.createTypedArrayList(RecommendNote.CREATOR);
        banner = in.readParcelable(Banner.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
        dest.writeParcelable(banner, flags);
    }
    /* Parcelable End */
}
