/*
 * One row of the course management list: an int type, an empty flag and an optional CourseTeacher.
 * The teacher stays null until set, so rows that are not team members can leave it unset.
 */
package com.elnoren.mobile.misavio;

/**
 * 课程管理页的一行；type 区分功能项和教师团队成员
 */
public class CourseManageItem {
    private int type;
    private boolean empty;
    private CourseTeacher courseTeacher;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public CourseTeacher getCourseTeacher() {
        return courseTeacher;
    }

    public void setCourseTeacher(CourseTeacher courseTeacher) {
        this.courseTeacher = courseTeacher;
    }
}
