/*
 * Bundles a list of channels with a list of sort options and carries both through a Parcel.
 * channels is rebuilt with ChannelItem.CREATOR and sorts with ChannelSortType.CREATOR, in that
 * order, and each list must be read with the creator of the type written at the same position.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChannelTypes implements Parcelable {
    public List<ChannelItem> channels;
    public List<ChannelSortType> sorts;

    public List<ChannelItem> getChannels() {
        return channels;
    }

    public List<ChannelSortType> getSorts() {
        return sorts;
    }

    public void setChannels(List<ChannelItem> channels) {
        this.channels = channels;
    }

    public void setSorts(List<ChannelSortType> sorts) {
        this.sorts = sorts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.channels);
        dest.writeTypedList(this.sorts);
    }

    /**
     * Only constructor; a list written as null comes back as null, not empty.
     */
    public ChannelTypes(Parcel in) {
        this.channels = in.createTypedArrayList(ChannelItem.CREATOR);
        this.sorts = in.createTypedArrayList(ChannelSortType.CREATOR);
    }

    public static final Creator<ChannelTypes> CREATOR = new Creator<ChannelTypes>() {
        @Override
        public ChannelTypes createFromParcel(Parcel source) {
            return new ChannelTypes(source);
        }

        @Override
        public ChannelTypes[] newArray(int size) {
            return new ChannelTypes[size];
        }
    };
}
