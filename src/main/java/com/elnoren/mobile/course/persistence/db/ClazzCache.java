/*
 * Plain data holder for one cached class entry. It pairs class fields (id, name, chat and bbs ids)
 * with course fields (id, name, image url), plus a role, a mirror flag and an update time. It has
 * no logic of its own: each field is reached only through its getter and setter, and nothing is
 * checked, so null strings and zero numbers are kept exactly as set.
 */
package com.elnoren.mobile.course.persistence.db;

/**
 * A class (and its course) as last loaded for an account: kept so that course chats and class
 * screens can show names, cover, teacher and role without the network.
 */
public class ClazzCache {
    /**
     * Entry id as a long, separate from classId, which holds the class's own id as a string.
     */
    private long id;
    private String puid;
    private String classId;
    private String clazzName;
    private String chatid;
    private String bbsid;
    private String personid;
    /**
     * The course fields sit beside the class fields, so one entry covers both the class and its
     * course.
     */
    private String courseId;
    private String courseName;
    private String imgUrl;
    private int isMirror;
    private String teacherfactor;
    private String fid;
    /**
     * A bare int with no values defined here; callers decide what each number means.
     */
    private int role;
    /**
     * Stays 0 until set, because the class never fills it in; whatever writes the entry must
     * supply the time.
     */
    private long updateTime;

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

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
