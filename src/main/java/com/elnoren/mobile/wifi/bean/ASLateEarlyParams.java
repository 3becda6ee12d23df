package com.elnoren.mobile.wifi.bean;

import java.io.Serializable;

/**
 * What the late/early list shows: late or early leavers, of a day or a month, of a department.
 */
public class ASLateEarlyParams implements Serializable {
    public boolean lateEntry;
    public boolean dailyEntry;
    public int orgId;
    public long time;

    public boolean isLateEntry() {
        return lateEntry;
    }

    public void setLateEntry(boolean lateEntry) {
        this.lateEntry = lateEntry;
    }

    public boolean isDailyEntry() {
        return dailyEntry;
    }

    public void setDailyEntry(boolean dailyEntry) {
        this.dailyEntry = dailyEntry;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
