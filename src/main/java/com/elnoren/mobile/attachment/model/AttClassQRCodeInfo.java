/*
 * Holds course and class details as plain strings and passes them between Android components as a
 * Parcelable: ids, logo, name, teacher, description, invite code and a url. The Parcel constructor
 * is declared before the accessors, but it reads the eight strings in exactly the order
 * writeToParcel writes them. No field is checked or derived here; a null string round-trips as
 * null.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AttClassQRCodeInfo implements Parcelable {

    public String courseId;
    public String courseLogo;
    public String courseName;
    public String courseTeacher;
    public String courseDescription;
    public String clazzId;
    public String invitecode;
    public String url;

    public AttClassQRCodeInfo() {
    }

    /**
     * The reads must stay in step with the writes in writeToParcel: courseId first and url last. A
     * new field has to go into the same position in both methods.
     */
    public AttClassQRCodeInfo(Parcel in) {
        this.courseId = in.readString();
        this.courseLogo = in.readString();
        this.courseName = in.readString();
        this.courseTeacher = in.readString();
        this.courseDescription = in.readString();
        this.clazzId = in.readString();
        this.invitecode = in.readString();
        this.url = in.readString();
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseLogo() {
        return courseLogo;
    }

    public void setCourseLogo(String courseLogo) {
        this.courseLogo = courseLogo;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseTeacher() {
        return courseTeacher;
    }

    public void setCourseTeacher(String courseTeacher) {
        this.courseTeacher = courseTeacher;
    }

    public String getCourseDescription() {
        return courseDescription;
    }

    public void setCourseDescription(String courseDescription) {
        this.courseDescription = courseDescription;
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Eight strings in a fixed order. Because they are all strings, a reordering here would
        // not fail; it would put values into the wrong fields on the reading side.
        dest.writeString(this.courseId);
        dest.writeString(this.courseLogo);
        dest.writeString(this.courseName);
        dest.writeString(this.courseTeacher);
        dest.writeString(this.courseDescription);
        dest.writeString(this.clazzId);
        dest.writeString(this.invitecode);
        dest.writeString(this.url);
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel by calling
     * the Parcel constructor.
     */
    public static final Creator<AttClassQRCodeInfo> CREATOR = new Creator<AttClassQRCodeInfo>() {
        @Override
        public AttClassQRCodeInfo createFromParcel(Parcel in) {
            return new AttClassQRCodeInfo(in);
        }

        @Override
        public AttClassQRCodeInfo[] newArray(int size) {
            return new AttClassQRCodeInfo[size];
        }
    };
}
