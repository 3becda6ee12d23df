package com.elnoren.mobile.course.persistence.db;

/**
 * A student's read mark of a course activity (mission): once a mission is opened, a row with
 * read = 1 is kept for the account (puid) and the mission id (aid), so its red dot stays off.
 */
public class TaskRedCount {
    private long id;
    private String puid;
    private String aid;
    private String courseId;
    private String classId;
    private int read;
    private long startTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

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

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
