package com.elnoren.mobile.attention.model;

/**
 * The author of a topic or reply that an activity entry names.
 */
public class Creater {
    private int uid;
    private String uname;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
