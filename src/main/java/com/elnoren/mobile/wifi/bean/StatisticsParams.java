/*
 * Serializable, so the list screens read it back with getSerializableExtra under the key "params".
 * Those two screens read only title, type, time and orgId.
 */
package com.elnoren.mobile.wifi.bean;

import java.io.Serializable;

/**
 * What a statistics list screen shows: the kind (1 leave, 2 out, 3 overtime, 4 attendance), its period, department and, for one person, their figures.
 */
public class StatisticsParams implements Serializable {
    public String title;
    /**
     * Compared with each screen's TYPE constants; a value a screen does not handle makes it send
     * no request.
     */
    public int type;
    /**
     * buildQuery formats it with TimeUtils.formatDate for the query date, and the monthly screen
     * also formats it with TimeUtils.formatMonth for the month.
     */
    public long time;
    /**
     * Put into the query as orgId and into the enc digest, while the deptId sent comes from
     * WfwFidResolver instead.
     */
    public int orgId;
    /**
     * The per-person figures default to 0 or null when unset.
     */
    public int userCount;
    public int number;
    public String name;
    public int uid;
    public String duration;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
