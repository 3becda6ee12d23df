/*
 * Stores one lesson entry for each puid and week pair in the week_info table, and carries the same
 * data across Parcels. writeToParcel and the Parcel constructor share the order puid, week,
 * lesson.
 */
package com.elnoren.mobile.courseschedule.bean;

import android.arch.persistence.room.Entity;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * The composite key lets one puid own many rows, one per distinct week. Both key fields are
 * NonNull, so their columns are NOT NULL.
 */
@Entity(tableName = "week_info",primaryKeys = {"puid","week"})
public class WeekInfo implements Parcelable {
    @NonNull
    public String puid;
    @NonNull
    public String week;
    public String lesson;

    public WeekInfo() {
    }

    public String getLesson() {
        return lesson;
    }

    public String getPuid() {
        return puid;
    }

    public String getWeek() {
        return week;
    }

    public void setLesson(String lesson) {
        this.lesson = lesson;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in WeekInfo(Parcel): puid, then week, then lesson.
        dest.writeString(this.puid);
        dest.writeString(this.week);
        dest.writeString(this.lesson);
    }

    public WeekInfo(Parcel in) {
        this.puid = in.readString();
        this.week = in.readString();
        this.lesson = in.readString();
    }

    public static final Parcelable.Creator<WeekInfo> CREATOR = new Parcelable.Creator<WeekInfo>() {
        @Override
        public WeekInfo createFromParcel(Parcel source) {
            return new WeekInfo(source);
        }

        @Override
        public WeekInfo[] newArray(int size) {
            return new WeekInfo[size];
        }
    };
}
