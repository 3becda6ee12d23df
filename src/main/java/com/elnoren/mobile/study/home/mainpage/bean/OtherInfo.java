/*
 * Carries four text fields through a Parcel: a focus flag, an avatar, a duration and an avatar
 * url. Both writeToParcel and the Parcel constructor use the order isFocus, avatar, duration,
 * avatarUrl, and a new field must go at the same point on both sides.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OtherInfo implements Parcelable {

    /**
     * isFocus is a String rather than a boolean, so its text is passed through unchanged, null
     * included.
     */
    public String isFocus;
    public String avatar;
    public String duration;
    public String avatarUrl;

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDuration() {
        return duration;
    }

    public String getIsFocus() {
        return isFocus;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setIsFocus(String isFocus) {
        this.isFocus = isFocus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.isFocus);
        dest.writeString(this.avatar);
        dest.writeString(this.duration);
        dest.writeString(this.avatarUrl);
    }

    /**
     * Only constructor; an instance is made from a Parcel and then changed through the setters.
     */
    public OtherInfo(Parcel in) {
        this.isFocus = in.readString();
        this.avatar = in.readString();
        this.duration = in.readString();
        this.avatarUrl = in.readString();
    }

    public static final Parcelable.Creator<OtherInfo> CREATOR = new Parcelable.Creator<OtherInfo>() {
        @Override
        public OtherInfo createFromParcel(Parcel source) {
            return new OtherInfo(source);
        }

        @Override
        public OtherInfo[] newArray(int size) {
            return new OtherInfo[size];
        }
    };
}
