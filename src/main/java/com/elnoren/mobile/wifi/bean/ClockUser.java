package com.elnoren.mobile.wifi.bean;

/**
 * A person of the department, such as one who has not punched in.
 */
public class ClockUser {
    public int uid;
    public String uname;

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
