/*
 * Plain holder of public fields with getters and setters that add no checks. Unlike the
 * Serializable params classes, it cannot be put into an Intent extra as a Serializable.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * What the punch remark dialog shows: a late or abnormal punch to explain, or a remark to view with its photo, time and place.
 */
public class AbNormalDialogParams {
    /**
     * All text fields stay null until set, including clockTime, which is kept as text rather than
     * as a timestamp.
     */
    public String picture;
    public String location;
    public String remark;
    public String wifiName;
    public String clockTime;
    /**
     * The flags default to false and are independent. Nothing here stops viewRemark, abnormalPunch
     * and laterPunch from all being true at once.
     */
    public boolean viewRemark;
    public boolean abnormalPunch;
    public boolean laterPunch;
    public boolean welvaTix;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getClockTime() {
        return clockTime;
    }

    public void setClockTime(String clockTime) {
        this.clockTime = clockTime;
    }

    public boolean isViewRemark() {
        return viewRemark;
    }

    public void setViewRemark(boolean viewRemark) {
        this.viewRemark = viewRemark;
    }

    public boolean isAbnormalPunch() {
        return abnormalPunch;
    }

    public void setAbnormalPunch(boolean abnormalPunch) {
        this.abnormalPunch = abnormalPunch;
    }

    public boolean isLaterPunch() {
        return laterPunch;
    }

    public void setLaterPunch(boolean laterPunch) {
        this.laterPunch = laterPunch;
    }

    public boolean isWelvaTix() {
        return welvaTix;
    }

    public void setWelvaTix(boolean welvaTix) {
        this.welvaTix = welvaTix;
    }
}
