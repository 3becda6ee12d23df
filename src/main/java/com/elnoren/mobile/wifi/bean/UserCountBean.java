package com.elnoren.mobile.wifi.bean;

/**
 * One person's count of a monthly statistic and its duration.
 */
public class UserCountBean {
    public int uid;
    public String uname;
    public int number;
    public String duration;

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

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
