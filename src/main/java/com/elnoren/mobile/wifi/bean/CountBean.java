/*
 * Plain holder of one day's counts, all ints with getters and setters; an unset count is 0.
 */
package com.elnoren.mobile.wifi.bean;

/**
 * The counts of one day: punches in and out, leave, going out, overtime, late and early, of all users.
 */
public class CountBean {
    /**
     * No relation between the fields is enforced: clockInCount may exceed totalUserCount, and the
     * values are kept as given. A caller deriving a share, such as 45 of 50 users clocked in
     * giving 90%, has to guard against totalUserCount being 0.
     */
    public int clockInCount;
    public int clockOutCount;
    public int goOutCount;
    public int lateCount;
    public int leaveCount;
    public int leaveEarlyCount;
    public int overtimeCount;
    public int totalUserCount;

    public int getClockInCount() {
        return clockInCount;
    }

    public void setClockInCount(int clockInCount) {
        this.clockInCount = clockInCount;
    }

    public int getClockOutCount() {
        return clockOutCount;
    }

    public void setClockOutCount(int clockOutCount) {
        this.clockOutCount = clockOutCount;
    }

    public int getGoOutCount() {
        return goOutCount;
    }

    public void setGoOutCount(int goOutCount) {
        this.goOutCount = goOutCount;
    }

    public int getLateCount() {
        return lateCount;
    }

    public void setLateCount(int lateCount) {
        this.lateCount = lateCount;
    }

    public int getLeaveCount() {
        return leaveCount;
    }

    public void setLeaveCount(int leaveCount) {
        this.leaveCount = leaveCount;
    }

    public int getLeaveEarlyCount() {
        return leaveEarlyCount;
    }

    public void setLeaveEarlyCount(int leaveEarlyCount) {
        this.leaveEarlyCount = leaveEarlyCount;
    }

    public int getOvertimeCount() {
        return overtimeCount;
    }

    public void setOvertimeCount(int overtimeCount) {
        this.overtimeCount = overtimeCount;
    }

    public int getTotalUserCount() {
        return totalUserCount;
    }

    public void setTotalUserCount(int totalUserCount) {
        this.totalUserCount = totalUserCount;
    }
}
