/*
 * A Parcelable wrapper around one announcement URL string. writeToParcel writes that string and
 * the Parcel constructor reads it back. Any field added later must be written and read at the same
 * position on both sides.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupAnnouncement implements Parcelable {

    private String announcementUrl;

    public String getAnnouncementUrl() { return announcementUrl; }


    public GroupAnnouncement() {
    }

    protected GroupAnnouncement(Parcel in) {
        announcementUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(announcementUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupAnnouncement> CREATOR = new Creator<GroupAnnouncement>() {
        @Override
        public GroupAnnouncement createFromParcel(Parcel in) {
            return new GroupAnnouncement(in);
        }

        @Override
        public GroupAnnouncement[] newArray(int size) {
            return new GroupAnnouncement[size];
        }
    };
}
