/*
 * Describes a shared screen with a title, a logo, a start time and a data string, and parcels them
 * in that order so the object can travel between Android components.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A teacher's shared screen offered as an attachment: its title, logo, start time and page.
 */
public class AttShareTeacherScreen implements Parcelable {
    private String title;
    private String logo;
    /**
     * A primitive long, so an unset start time is 0; the shown code does not fix its unit.
     */
    private long startTime;
    /** The address of the teacher's shared screen page. */
    private String data;

    public AttShareTeacherScreen() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    protected AttShareTeacherScreen(Parcel in) {
        title = in.readString();
        logo = in.readString();
        // The long sits between the logo and data strings in the stream, matching writeLong in
        // writeToParcel. Moving it on only one side would corrupt both startTime and data.
        startTime = in.readLong();
        data = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(logo);
        dest.writeLong(startTime);
        dest.writeString(data);
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Creator<AttShareTeacherScreen> CREATOR = new Creator<AttShareTeacherScreen>() {
        @Override
        public AttShareTeacherScreen createFromParcel(Parcel in) {
            return new AttShareTeacherScreen(in);
        }

        @Override
        public AttShareTeacherScreen[] newArray(int size) {
            return new AttShareTeacherScreen[size];
        }
    };
}
