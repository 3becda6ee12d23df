/*
 * Carries a course's courseId, courseName, mirror value and fid into a course page as a
 * Parcelable. The parcel constructor reads the four fields back in the order writeToParcel writes
 * them.
 */
package com.elnoren.misavio.aphone.ui.chapter.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打开课程页面时传递的课程参数
 */
public class CourseParams implements Parcelable {
    private String courseId;
    private String courseName;
    private int mirror;
    private String fid;

    public CourseParams() {
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public int getMirror() {
        return mirror;
    }

    public void setMirror(int mirror) {
        this.mirror = mirror;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is string, string, int, string. Both sides must keep it identical, or each
        // later field is read from the wrong position.
        dest.writeString(courseId);
        dest.writeString(courseName);
        dest.writeInt(mirror);
        dest.writeString(fid);
    }

    protected CourseParams(Parcel in) {
        courseId = in.readString();
        courseName = in.readString();
        mirror = in.readInt();
        fid = in.readString();
    }

    /**
     * The platform rebuilds instances through this CREATOR; newArray just allocates an empty array
     * of the requested size.
     */
    public static final Creator<CourseParams> CREATOR = new Creator<CourseParams>() {
        @Override
        public CourseParams createFromParcel(Parcel source) {
            return new CourseParams(source);
        }

        @Override
        public CourseParams[] newArray(int size) {
            return new CourseParams[size];
        }
    };
}
