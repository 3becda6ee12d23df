/*
 * Holds fifteen string fields describing a course and class: location and online meeting details,
 * teacher, edit URL, teaching-plan fields, title and weeks. Besides the empty constructor, a
 * four-argument one fills only the course id and the plan fields. writeToParcel and the Parcel
 * constructor write and read all fifteen strings in declaration order, and CREATOR uses that
 * constructor to rebuild instances.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Curriculum implements Parcelable {
    public String courseId;
    public String courseName;
    public String classId;
    public String className;
    public String location;
    public String onlineLocation;
    public String meetCode;
    public String noteCid;
    public String teacherName;
    public String editUrl;

    public String teachPlanId;
    public String teachPlanPPT;
    public String teachPlanName;
    public String title;
    /**
     * weeks is kept as a string and never parsed in this class.
     */
    public String weeks;

    /**
     * Leaves every field null; values arrive through the setters or the public fields.
     */
    public Curriculum() {
    }

    /**
     * Maps id to courseId, planId to teachPlanId, ppt to teachPlanPPT and pplan to teachPlanName;
     * the other eleven fields stay null.
     */
    public Curriculum(String id,String planId,String ppt,String pplan) {
        courseId=id;
        teachPlanId=planId;
        teachPlanPPT=ppt;
        teachPlanName=pplan;
    }


    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getEditUrl() {
        return editUrl;
    }

    public String getLocation() {
        return location;
    }

    public String getMeetCode() {
        return meetCode;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public String getOnlineLocation() {
        return onlineLocation;
    }

    public String getTeachPlanId() {
        return teachPlanId;
    }

    public String getTeachPlanName() {
        return teachPlanName;
    }

    public String getTeachPlanPPT() {
        return teachPlanPPT;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTitle() {
        return title;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setEditUrl(String editUrl) {
        this.editUrl = editUrl;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMeetCode(String meetCode) {
        this.meetCode = meetCode;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public void setOnlineLocation(String onlineLocation) {
        this.onlineLocation = onlineLocation;
    }

    public void setTeachPlanId(String teachPlanId) {
        this.teachPlanId = teachPlanId;
    }

    public void setTeachPlanName(String teachPlanName) {
        this.teachPlanName = teachPlanName;
    }

    public void setTeachPlanPPT(String teachPlanPPT) {
        this.teachPlanPPT = teachPlanPPT;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back by position only, so both lists must change
        // together. For example, dropping className here would put location into className on read
        // and shift every later field by one.
        dest.writeString(this.courseId);
        dest.writeString(this.courseName);
        dest.writeString(this.classId);
        dest.writeString(this.className);
        dest.writeString(this.location);
        dest.writeString(this.onlineLocation);
        dest.writeString(this.meetCode);
        dest.writeString(this.noteCid);
        dest.writeString(this.teacherName);
        dest.writeString(this.editUrl);
        dest.writeString(this.teachPlanId);
        dest.writeString(this.teachPlanPPT);
        dest.writeString(this.teachPlanName);
        dest.writeString(this.title);
        dest.writeString(this.weeks);
    }

    /**
     * Mirrors writeToParcel one for one; a null written by writeString comes back as null.
     */
    public Curriculum(Parcel in) {
        this.courseId = in.readString();
        this.courseName = in.readString();
        this.classId = in.readString();
        this.className = in.readString();
        this.location = in.readString();
        this.onlineLocation = in.readString();
        this.meetCode = in.readString();
        this.noteCid = in.readString();
        this.teacherName = in.readString();
        this.editUrl = in.readString();
        this.teachPlanId = in.readString();
        this.teachPlanPPT = in.readString();
        this.teachPlanName = in.readString();
        this.title = in.readString();
        this.weeks = in.readString();
    }

    /**
     * The framework calls this to recreate Curriculum objects; newArray returns an array of nulls
     * of the requested size.
     */
    public static final Parcelable.Creator<Curriculum> CREATOR = new Parcelable.Creator<Curriculum>() {
        @Override
        public Curriculum createFromParcel(Parcel source) {
            return new Curriculum(source);
        }

        @Override
        public Curriculum[] newArray(int size) {
            return new Curriculum[size];
        }
    };
}
