package com.elnoren.study.contacts;

import com.fanzhou.to.DeptUnit;

import java.util.List;

/**
 * The departments of a unit as the directory sends them; mcode is sent back next time to get only changes.
 */
public class ListContactsDepartmentInfo {

    private String mcode;
    private long lastUpdateTime;
    private DeptUnit unit;
    private List<ContactsDepartmentInfo> depts;

    public String getMcode() {
        return mcode;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public DeptUnit getUnit() {
        return unit;
    }

    public void setUnit(DeptUnit unit) {
        this.unit = unit;
    }

    public List<ContactsDepartmentInfo> getDepts() {
        return depts;
    }

    public void setDepts(List<ContactsDepartmentInfo> depts) {
        this.depts = depts;
    }
}
