package com.elnoren.mobile.resource;

/**
 * Unread count of a course's class.
 */
public class CourseRedCount {
    public String courseId;
    public String classId;
    public int count;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
