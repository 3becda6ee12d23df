package com.elnoren.mobile.wifi.bean;

/**
 * A leave entry, with its leave type.
 */
public class LeaveSsBean extends BaseStatisticsBean {
    public String leaveType;

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }
}
