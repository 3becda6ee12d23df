/*
 * Holds one schedule record keyed by puid, stored by Room as a row of the schedule_info table and
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor move
 * the five strings in one fixed order, and CREATOR sends unparcelling through that constructor, so
 * the two must change together.
 */
package com.elnoren.mobile.courseschedule.bean;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

@Entity(tableName = "schedule_info")
public class ScheduleInfo implements Parcelable {
    /**
     * puid is the primary key, so saving a second record with the same puid collides with the
     * first row. NonNull makes the column NOT NULL.
     */
    @PrimaryKey
    @NonNull
    public String puid;
    public String curriculum;
    public String curriculumCode;
    public String lessonCode;
    public String currentWeek;

    /**
     * The empty constructor lets Room create an instance and then fill the public fields.
     */
    public ScheduleInfo() {
    }

    public String getCurrentWeek() {
        return currentWeek;
    }

    public String getCurriculum() {
        return curriculum;
    }

    public String getCurriculumCode() {
        return curriculumCode;
    }

    public String getLessonCode() {
        return lessonCode;
    }

    public String getPuid() {
        return puid;
    }

    public void setCurrentWeek(String currentWeek) {
        this.currentWeek = currentWeek;
    }

    public void setCurriculum(String curriculum) {
        this.curriculum = curriculum;
    }

    public void setCurriculumCode(String curriculumCode) {
        this.curriculumCode = curriculumCode;
    }

    public void setLessonCode(String lessonCode) {
        this.lessonCode = lessonCode;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel format. The Parcel constructor reads the values
        // back in the same order, so reordering one side alone moves values into the wrong fields.
        dest.writeString(this.puid);
        dest.writeString(this.curriculum);
        dest.writeString(this.curriculumCode);
        dest.writeString(this.lessonCode);
        dest.writeString(this.currentWeek);
    }

    public ScheduleInfo(Parcel in) {
        // Reads puid, curriculum, curriculumCode, lessonCode, currentWeek, the order writeToParcel
        // used. Null strings come back as null because writeString and readString carry nulls.
        this.puid = in.readString();
        this.curriculum = in.readString();
        this.curriculumCode = in.readString();
        this.lessonCode = in.readString();
        this.currentWeek = in.readString();
    }

    public static final Parcelable.Creator<ScheduleInfo> CREATOR = new Parcelable.Creator<ScheduleInfo>() {
        @Override
        public ScheduleInfo createFromParcel(Parcel source) {
            return new ScheduleInfo(source);
        }

        @Override
        public ScheduleInfo[] newArray(int size) {
            return new ScheduleInfo[size];
        }
    };
}
