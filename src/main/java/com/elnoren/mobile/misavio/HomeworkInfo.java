/*
 * One homework entry for a student: the task, course and class ids, the course name and cover,
 * status, a client-exam flag, the finish standard, the task URL and the open and creation times.
 * Only status has a setter, so status is the only field that can change through this class.
 */
package com.elnoren.mobile.misavio;

/**
 * 学生的一条作业；status 0 未交、1 待批阅、2 已完成
 */
public class HomeworkInfo {
    private long id;
    private String title;
    private long courseId;
    private String coursename;
    private String coursecover;
    private long classid;
    private String taskrefid;
    private int status;
    private int clientExam; // 1: 需要在客户端考试
    /**
     * This is a String, so the "0" case is a string comparison, not a numeric one.
     */
    private String finishstandard; // "0": 没有完成标准
    private String dotaskurl;
    /**
     * Open and creation times are longs, and this class does not fix their unit.
     */
    private long taskopentime;
    private long taskcreatetime;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getCourseId() {
        return courseId;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getCoursecover() {
        return coursecover;
    }

    public long getClassid() {
        return classid;
    }

    public String getTaskrefid() {
        return taskrefid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getClientExam() {
        return clientExam;
    }

    public String getFinishstandard() {
        return finishstandard;
    }

    public String getDotaskurl() {
        return dotaskurl;
    }

    public long getTaskopentime() {
        return taskopentime;
    }

    public long getTaskcreatetime() {
        return taskcreatetime;
    }
}
