/*
 * Bundles a course's id, logo, name, teacher and description strings with a nested
 * CourseCloneJson, and passes them across Android components as a Parcelable. The five strings are
 * written first and the nested object last, and the Parcel constructor reads them back in that
 * order. CREATOR exposes that constructor to the framework.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.CourseCloneJson;

public class AttCourseCloneInfo implements Parcelable {
    public String courseId;
    public String courseLogo;
    public String courseName;
    public String courseTeacher;
    public String courseDescription;
    public CourseCloneJson cloneJson;
    /**
     * Produces an instance with every field null, to be filled through the setters or public
     * fields.
     */
    public AttCourseCloneInfo() {
    }

    public CourseCloneJson getCloneJson() {
        return cloneJson;
    }

    public String getCourseDescription() {
        return courseDescription;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseLogo() {
        return courseLogo;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseTeacher() {
        return courseTeacher;
    }

    public void setCloneJson(CourseCloneJson cloneJson) {
        this.cloneJson = cloneJson;
    }

    public void setCourseDescription(String courseDescription) {
        this.courseDescription = courseDescription;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseLogo(String courseLogo) {
        this.courseLogo = courseLogo;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseTeacher(String courseTeacher) {
        this.courseTeacher = courseTeacher;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.courseId);
        dest.writeString(this.courseLogo);
        dest.writeString(this.courseName);
        dest.writeString(this.courseTeacher);
        dest.writeString(this.courseDescription);
        // Written last with writeParcelable, which stores the class name before the object's own
        // data. A null cloneJson goes out as a null marker and comes back as null.
        dest.writeParcelable(this.cloneJson, flags);
    }

    public AttCourseCloneInfo(Parcel in) {
        this.courseId = in.readString();
        this.courseLogo = in.readString();
        this.courseName = in.readString();
        this.courseTeacher = in.readString();
        this.courseDescription = in.readString();
        // Uses CourseCloneJson's class loader so the class name stored by writeParcelable can be
        // resolved when reading. This read must stay last to match the write.
        this.cloneJson = in.readParcelable(CourseCloneJson.class.getClassLoader());
    }

    public static final Parcelable.Creator<AttCourseCloneInfo> CREATOR = new Parcelable.Creator<AttCourseCloneInfo>() {
        @Override
        public AttCourseCloneInfo createFromParcel(Parcel source) {
            return new AttCourseCloneInfo(source);
        }

        @Override
        public AttCourseCloneInfo[] newArray(int size) {
            return new AttCourseCloneInfo[size];
        }
    };
}
