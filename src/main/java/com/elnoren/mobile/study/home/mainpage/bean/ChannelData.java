/*
 * Splits channels into a subscribed and an unsubscribed list and carries both through a Parcel.
 * Each list is written with writeTypedList and rebuilt with createTypedArrayList using
 * ChannelItem.CREATOR, subscribed first on both sides.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChannelData implements Parcelable {
    public List<ChannelItem> subscribed;
    public List<ChannelItem> unsubscribed;

    public List<ChannelItem> getSubscribed() {
        return subscribed;
    }

    public List<ChannelItem> getUnsubscribed() {
        return unsubscribed;
    }

    public void setSubscribed(List<ChannelItem> subscribed) {
        this.subscribed = subscribed;
    }

    public void setUnsubscribed(List<ChannelItem> unsubscribed) {
        this.unsubscribed = unsubscribed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a null marker, which createTypedArrayList reads back as null,
        // so a missing list stays null rather than turning into an empty one.
        dest.writeTypedList(this.subscribed);
        dest.writeTypedList(this.unsubscribed);
    }

    public ChannelData() {
    }

    public ChannelData(Parcel in) {
        this.subscribed = in.createTypedArrayList(ChannelItem.CREATOR);
        this.unsubscribed = in.createTypedArrayList(ChannelItem.CREATOR);
    }

    public static final Parcelable.Creator<ChannelData> CREATOR = new Parcelable.Creator<ChannelData>() {
        @Override
        public ChannelData createFromParcel(Parcel source) {
            return new ChannelData(source);
        }

        @Override
        public ChannelData[] newArray(int size) {
            return new ChannelData[size];
        }
    };
}
