/*
 * Carries a course group's class text, course id, position, role and a Course summary between
 * Android components as a Parcelable. The parcel constructor reads the fields back in exactly the
 * order writeToParcel writes them, so the two must change together. CREATOR lets Android rebuild
 * single instances and arrays.
 */
package com.elnoren.mobile.group.topic;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.misavio.common.model.Course;

public class CourseGroupInfo implements Parcelable {

    private String classInfos;
    private String courseId;
    private int position;
    private int role;
    private Course simpleCourseInfo;

    public String getClassInfos() {
        return classInfos;
    }

    public void setClassInfos(String classInfos) {
        this.classInfos = classInfos;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public Course getSimpleCourseInfo() {
        return simpleCourseInfo;
    }

    public void setSimpleCourseInfo(Course simpleCourseInfo) {
        this.simpleCourseInfo = simpleCourseInfo;
    }

    public CourseGroupInfo() {
    }

    /**
     * The read order must match writeToParcel: two strings, two ints, then the Course value.
     * Reordering either side shifts every later field and corrupts it.
     */
    protected CourseGroupInfo(Parcel in) {
        classInfos = in.readString();
        courseId = in.readString();
        position = in.readInt();
        role = in.readInt();
        // When null was written, readValue gives null back. This class's loader is passed so the
        // Course type can be resolved while reading.
        simpleCourseInfo = (Course) in.readValue(CourseGroupInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(classInfos);
        dest.writeString(courseId);
        dest.writeInt(position);
        dest.writeInt(role);
        // writeValue carries a null course through as null. A non-null Course must be a type
        // Parcel can write, or this call throws.
        dest.writeValue(simpleCourseInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CourseGroupInfo> CREATOR = new Creator<CourseGroupInfo>() {
        @Override
        public CourseGroupInfo createFromParcel(Parcel in) {
            return new CourseGroupInfo(in);
        }

        @Override
        public CourseGroupInfo[] newArray(int size) {
            return new CourseGroupInfo[size];
        }
    };
}
