package com.elnoren.mobile.wifi.bean;

/**
 * The leave taken of one leave type: how many times and how long.
 */
public class LeaveTypeBean {
    public String tname;
    public int number;
    public String duration;

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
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
