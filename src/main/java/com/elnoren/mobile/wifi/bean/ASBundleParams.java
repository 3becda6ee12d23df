/*
 * Plain holder of public fields with matching getters and setters; being Serializable, it can be
 * put into an Intent or Bundle as an extra.
 */
package com.elnoren.mobile.wifi.bean;

import java.io.Serializable;

/**
 * A person or department and a date that an attendance screen opens on.
 */
public class ASBundleParams implements Serializable {
    /**
     * The fields are public, so callers may set them directly, and the setters add no checks.
     * Numbers default to 0 and name to null until set.
     */
    public long date;
    public int departmentID;
    public int fid;
    public int uid;
    public String name;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(int departmentID) {
        this.departmentID = departmentID;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
