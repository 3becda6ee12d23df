package com.elnoren.mobile.note;

import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * 给笔记点赞的人。
 */
public class NotePraiseUser extends ContactPersonInfo {
    private int createrUserId;
    private int createrPuid;
    private String createUserName;
    private String schoolName;
    private String uphoto;

    public int getCreaterUserId() {
        return createrUserId;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getUphoto() {
        return uphoto;
    }
}
