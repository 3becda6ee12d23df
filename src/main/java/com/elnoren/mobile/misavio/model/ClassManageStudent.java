/*
 * A student row in class management. Identity fields have only getters, so they come from
 * deserialized data. role, type and integral also have setters, so those three can be changed on
 * an existing row; the codes for role and type are given in the class comment.
 */
package com.elnoren.mobile.misavio.model;

/**
 * 班级管理中的学生；role 3 为助教、4 为学生干部；type 1 为占位行
 */
public class ClassManageStudent {
    private String uid;
    private String personId;
    private String name;
    private String loginName;
    private String img;
    private String url;
    private int role;
    private int type;
    private int integral;

    public String getUid() {
        return uid;
    }

    public String getPersonId() {
        return personId;
    }

    public String getName() {
        return name;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }
}
