/*
 * Holds a course's id and name; only the id is readable.
 */
package com.elnoren.mobile.course.bean;

/**
 * 与群聊关联的课程
 */
public class CourseData {
    private String courseid;
    private String name;

    public String getCourseid() {
        return courseid;
    }
}
