/*
 * Plain holder of a punch's inputs, with public fields, getters and setters that add no checks. It
 * uses the Baidu location SDK's BDLocation and PoiInfo types for position.
 */
package com.elnoren.mobile.wifi.bean;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;

/**
 * What a punch is made of: the record to update, where it is (Baidu location or a picked place, or the office Wi-Fi), duty, sequence, remark and photo.
 */
public class PunchParams {
    /**
     * The record the punch applies to; null until set.
     */
    public PunchRecord punchRecord;
    /**
     * poiInfo and bdLocation are separate, and either may be set or null; nothing here chooses
     * between them.
     */
    public PoiInfo poiInfo;
    public BDLocation bdLocation;
    /**
     * duty and seq are plain ints defaulting to 0, so an unset value cannot be told apart from a
     * real 0.
     */
    public int duty;
    public int seq;
    /**
     * The flags default to false and are independent of each other.
     */
    public boolean abnormalPunch;
    public boolean showIcon;
    public boolean welvaTix;
    /**
     * objectId and remark are text and stay null until set.
     */
    public String objectId;
    public String remark;

    public PunchRecord getPunchRecord() {
        return punchRecord;
    }

    public void setPunchRecord(PunchRecord punchRecord) {
        this.punchRecord = punchRecord;
    }

    public PoiInfo getPoiInfo() {
        return poiInfo;
    }

    public void setPoiInfo(PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }

    public BDLocation getBdLocation() {
        return bdLocation;
    }

    public void setBdLocation(BDLocation bdLocation) {
        this.bdLocation = bdLocation;
    }

    public int getDuty() {
        return duty;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isAbnormalPunch() {
        return abnormalPunch;
    }

    public void setAbnormalPunch(boolean abnormalPunch) {
        this.abnormalPunch = abnormalPunch;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public boolean isWelvaTix() {
        return welvaTix;
    }

    public void setWelvaTix(boolean welvaTix) {
        this.welvaTix = welvaTix;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
