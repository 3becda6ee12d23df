/*
 * Carries a course's names, image and square URLs, role and several string ids between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor are a matched pair that
 * write and read the same twelve values in the same order, and CREATOR hands each parcel to that
 * constructor.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The only declared constructor takes a Parcel, so the class has no no-argument constructor.
 */
public class CourseInfo implements Parcelable {
    public String teacherfactor;
    public String imgUrl;
    public String courseName;
    /**
     * role and isCourseSquare are plain ints and read as 0 when never set.
     */
    public int role;
    public String personid;
    public String courseId;
    public int isCourseSquare;
    public String courseSquareUrl;
    public String classId;
    public String bbsid;
    public String chatid;
    public String clazzName;

    public String getBbsid() {
        return bbsid;
    }

    public String getChatid() {
        return chatid;
    }

    public String getClassId() {
        return classId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseSquareUrl() {
        return courseSquareUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsCourseSquare() {
        return isCourseSquare;
    }

    public String getPersonid() {
        return personid;
    }

    public int getRole() {
        return role;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseSquareUrl(String courseSquareUrl) {
        this.courseSquareUrl = courseSquareUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsCourseSquare(int isCourseSquare) {
        this.isCourseSquare = isCourseSquare;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Types and order here must match the Parcel constructor exactly. Values are read back by
        // position, so inserting or moving a field shifts every later value. writeString accepts
        // null, so unset strings come back as null.
        dest.writeString(this.teacherfactor);
        dest.writeString(this.imgUrl);
        dest.writeString(this.courseName);
        dest.writeInt(this.role);
        dest.writeString(this.personid);
        dest.writeString(this.courseId);
        dest.writeInt(this.isCourseSquare);
        dest.writeString(this.courseSquareUrl);
        dest.writeString(this.classId);
        dest.writeString(this.bbsid);
        dest.writeString(this.chatid);
        dest.writeString(this.clazzName);
    }

    /**
     * Reads the values in the same sequence writeToParcel wrote them: strings, with ints at the
     * fourth and seventh positions.
     */
    public CourseInfo(Parcel in) {
        this.teacherfactor = in.readString();
        this.imgUrl = in.readString();
        this.courseName = in.readString();
        this.role = in.readInt();
        this.personid = in.readString();
        this.courseId = in.readString();
        this.isCourseSquare = in.readInt();
        this.courseSquareUrl = in.readString();
        this.classId = in.readString();
        this.bbsid = in.readString();
        this.chatid = in.readString();
        this.clazzName = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a parcel. newArray only
     * allocates the array, so every element starts null.
     */
    public static final Parcelable.Creator<CourseInfo> CREATOR = new Parcelable.Creator<CourseInfo>() {
        @Override
        public CourseInfo createFromParcel(Parcel source) {
            return new CourseInfo(source);
        }

        @Override
        public CourseInfo[] newArray(int size) {
            return new CourseInfo[size];
        }
    };
}
