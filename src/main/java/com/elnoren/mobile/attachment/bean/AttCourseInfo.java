/*
 * Holds the course fields of a course chat as public strings and copies them through an Android
 * Parcel. The Parcel constructor must read the six strings in the same order writeToParcel writes
 * them.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The course a course chat belongs to: course and class ids, course name, the class's bbs id,
 * the teacher's name and the course cover.
 */
public class AttCourseInfo implements Parcelable {
    /**
     * The fields are public and also have getters and setters, so code that uses either way sees
     * the same values.
     */
    public String courseid;
    public String classid;
    public String coursename;
    public String bbsid;
    public String teacherfactor;
    public String imageurl;

    public AttCourseInfo() {
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    /**
     * The getter and setter names end in "ImageUrl" but work on the field imageurl.
     */
    public String getImageUrl() {
        return imageurl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageurl = imageUrl;
    }

    /**
     * Unlike the protected Parcel constructors of the other beans here, this one is public. It
     * reads courseid, classid, coursename, bbsid, teacherfactor and imageurl in that order; a
     * field added at different positions here and in writeToParcel would shift every later value.
     */
    public AttCourseInfo(Parcel in) {
        courseid = in.readString();
        classid = in.readString();
        coursename = in.readString();
        bbsid = in.readString();
        teacherfactor = in.readString();
        imageurl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string is written as null and readString returns it as null.
        dest.writeString(courseid);
        dest.writeString(classid);
        dest.writeString(coursename);
        dest.writeString(bbsid);
        dest.writeString(teacherfactor);
        dest.writeString(imageurl);
    }

    /**
     * Android uses this to rebuild instances from a Parcel, and newArray to make typed arrays of
     * them.
     */
    public static final Creator<AttCourseInfo> CREATOR = new Creator<AttCourseInfo>() {
        @Override
        public AttCourseInfo createFromParcel(Parcel in) {
            return new AttCourseInfo(in);
        }

        @Override
        public AttCourseInfo[] newArray(int size) {
            return new AttCourseInfo[size];
        }
    };
}
