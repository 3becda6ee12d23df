/*
 * Holds one course group chat's id and display name.
 */
package com.elnoren.mobile.course.bean;

/**
 * 课程的群聊
 */
public class CourseChat {
    private String chatid;
    private String name;
}
