/*
 * Holder of a task being edited: its title, content, course and class ids, a puid and a current
 * version string. It declares only getters and no constructor that sets fields.
 */
package com.elnoren.mobile.misavio;

/**
 * 正在编辑的任务：标题、内容和所属课程班级
 */
public class MissionTask {
    private String title;
    private String content;
    private String courseId;
    private String classId;
    private String puid;
    private String currentVersion;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getClassId() {
        return classId;
    }

    public String getPuid() {
        return puid;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }
}
