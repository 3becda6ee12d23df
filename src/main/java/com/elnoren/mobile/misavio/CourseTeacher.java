/*
 * Parcelable record of a member of a course teaching team: a record id, person id, user id,
 * display name and role. Apart from the empty constructor, only the Parcel constructor sets these
 * fields. writeToParcel writes four strings and then the role int, and the constructor must read
 * them back in that same order.
 */
package com.elnoren.mobile.misavio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程的教师团队成员；role 1 为教师，其余为助教
 */
public class CourseTeacher implements Parcelable {
    /**
     * id, personId and userId are three separate identifiers, and nothing here keeps them
     * consistent.
     */
    private String id;
    private String personId;
    private String userId;
    private String personName;
    private int role;

    public CourseTeacher() {
    }

    public String getId() {
        return id;
    }

    public String getPersonId() {
        return personId;
    }

    public String getUserId() {
        return userId;
    }

    public String getPersonName() {
        return personName;
    }

    public int getRole() {
        return role;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(personId);
        dest.writeString(userId);
        dest.writeString(personName);
        dest.writeInt(role);
    }

    protected CourseTeacher(Parcel in) {
        id = in.readString();
        personId = in.readString();
        userId = in.readString();
        personName = in.readString();
        role = in.readInt();
    }

    public static final Creator<CourseTeacher> CREATOR = new Creator<CourseTeacher>() {
        @Override
        public CourseTeacher createFromParcel(Parcel source) {
            return new CourseTeacher(source);
        }

        @Override
        public CourseTeacher[] newArray(int size) {
            return new CourseTeacher[size];
        }
    };
}
