/*
 * Holds a course sync status code and an invite code; only status can be set after creation.
 */
package com.elnoren.mobile.misavio.model;

/**
 * 课程与课堂的同步状态和同步邀请码
 */
public class CourseSync {
    private int status; // 1: 已同步
    private String inviteCode;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInviteCode() {
        return inviteCode;
    }
}
