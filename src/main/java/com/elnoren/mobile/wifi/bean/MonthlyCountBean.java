/*
 * Plain holder of a month's figures with public fields, getters and setters. An unset count is 0,
 * and dailyCounts is null until set, so a reader has to check it before iterating.
 */
package com.elnoren.mobile.wifi.bean;

import java.util.List;

/**
 * The counts of a month: people attending, late, early, on leave, out and overtime (with totals), and the count of each day.
 */
public class MonthlyCountBean {
    public int attendCount;
    public int lateCount;
    public int earlyCount;
    public int leaveCount;
    /**
     * Out-of-office and overtime each have two figures, a count and a total count, while the other
     * kinds have one. Nothing here relates the two, so each pair has to be read as two separate
     * values.
     */
    public int goOutCount;
    public int goOutTotalCount;
    public int overtimeCount;
    public int overtimeTotalCount;
    /**
     * Holds one CountDateBean per day, each with its date as text. Their order, and whether every
     * day of the month appears, are kept as given and not checked here.
     */
    public List<CountDateBean> dailyCounts;

    public int getAttendCount() {
        return attendCount;
    }

    public void setAttendCount(int attendCount) {
        this.attendCount = attendCount;
    }

    public int getLateCount() {
        return lateCount;
    }

    public void setLateCount(int lateCount) {
        this.lateCount = lateCount;
    }

    public int getEarlyCount() {
        return earlyCount;
    }

    public void setEarlyCount(int earlyCount) {
        this.earlyCount = earlyCount;
    }

    public int getLeaveCount() {
        return leaveCount;
    }

    public void setLeaveCount(int leaveCount) {
        this.leaveCount = leaveCount;
    }

    public int getGoOutCount() {
        return goOutCount;
    }

    public void setGoOutCount(int goOutCount) {
        this.goOutCount = goOutCount;
    }

    public int getGoOutTotalCount() {
        return goOutTotalCount;
    }

    public void setGoOutTotalCount(int goOutTotalCount) {
        this.goOutTotalCount = goOutTotalCount;
    }

    public int getOvertimeCount() {
        return overtimeCount;
    }

    public void setOvertimeCount(int overtimeCount) {
        this.overtimeCount = overtimeCount;
    }

    public int getOvertimeTotalCount() {
        return overtimeTotalCount;
    }

    public void setOvertimeTotalCount(int overtimeTotalCount) {
        this.overtimeTotalCount = overtimeTotalCount;
    }

    public List<CountDateBean> getDailyCounts() {
        return dailyCounts;
    }

    public void setDailyCounts(List<CountDateBean> dailyCounts) {
        this.dailyCounts = dailyCounts;
    }
}
