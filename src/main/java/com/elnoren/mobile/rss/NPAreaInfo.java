/*
 * Plain holder of a region's numeric id and its display name. Unset fields stay 0 and null.
 */
package com.elnoren.mobile.rss;

/**
 * A region that newspaper channels are grouped by.
 */
public class NPAreaInfo {
    private int areaId;
    private String areaName;

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
