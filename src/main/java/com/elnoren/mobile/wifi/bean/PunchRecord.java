/*
 * Holds one attendance punch record as public mutable fields with plain getters and setters, and
 * moves it between Android components through the Parcelable protocol. writeToParcel appends every
 * declared field to a Parcel in a fixed order, and the Parcel constructor reads them back in that
 * same order, so the two together define one wire format that must change in step. CREATOR is the
 * hook Android uses to rebuild records, singly or as arrays, and it hands each Parcel to that
 * constructor. The only accessor that reshapes data is getPunchTimeArray, which splits the
 * comma-joined punch time string; the rest pass values through unchecked.
 */
package com.elnoren.mobile.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is public, so callers can bypass the accessors entirely; none of the setters
 * validate or convert what they store.
 */
public class PunchRecord implements Parcelable {

    public String uname;
    public String remark;
    public String clockinAddress;
    public long clockinDate;
    public String clockinLngLat;
    public int id;
    public long inserttime;
    public long updatetime;
    public String deptId;
    public String wifiMac;
    public String wifiName;
    public String uid;
    public String datetime;
    public int rate;
    public int duty;
    public String device;
    public String msign;
    public int automatic;
    public String objectId;
    public String enc;
    /**
     * New instances from the no-arg constructor start with sign set to "officeApp"; the Parcel
     * constructor replaces it with whatever was written, which is null if the sender held null.
     */
    public String sign = "officeApp";
    public int code;
    public String settingTime;
    /**
     * status starts at -1 instead of Java's default 0 for records built in code; a parceled copy
     * carries the sender's value instead.
     */
    public int status = -1;
    public int punchBeforeTime;
    public int seq;
    public int valid;
    public String picture;
    public int punchResult;
    public int abnormalPunchTime;
    public String punchSchedule;
    public int punchGroupId;
    public String startTime;
    public String endTime;
    public String secondEndTime;
    public String secondStartTime;
    public String thirdEndTime;
    public String thirdStartTime;
    public String breakEndTime;
    public String breakStartTime;
    public int hasNoonBreak;
    /**
     * Starts as an empty string rather than null so getPunchTimeArray can split it on a freshly
     * built record without a null check.
     */
    public String punchTimeStr = "";

    /**
     * Leaves every field at its declared default: sign, status and punchTimeStr get the
     * initializers above, and all other fields are null, 0 or 0L.
     */
    public PunchRecord() {
    }

    public int getAbnormalPunchTime() {
        return abnormalPunchTime;
    }

    public int getAutomatic() {
        return automatic;
    }

    public String getBreakEndTime() {
        return breakEndTime;
    }

    public String getBreakStartTime() {
        return breakStartTime;
    }

    public String getClockinAddress() {
        return clockinAddress;
    }

    public long getClockinDate() {
        return clockinDate;
    }

    public String getClockinLngLat() {
        return clockinLngLat;
    }

    public int getCode() {
        return code;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDevice() {
        return device;
    }

    public int getDuty() {
        return duty;
    }

    public String getEnc() {
        return enc;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getHasNoonBreak() {
        return hasNoonBreak;
    }

    public int getId() {
        return id;
    }

    public long getInserttime() {
        return inserttime;
    }

    public String getMsign() {
        return msign;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getPicture() {
        return picture;
    }

    public int getPunchBeforeTime() {
        return punchBeforeTime;
    }

    public int getPunchGroupId() {
        return punchGroupId;
    }

    public int getPunchResult() {
        return punchResult;
    }

    public String getPunchSchedule() {
        return punchSchedule;
    }

    /**
     * Builds a new array on each call by splitting punchTimeStr on commas, e.g.
     * "08:30,12:00,18:00" gives three elements. String.split drops trailing empty pieces, so
     * "08:30,18:00," still gives two, while an empty piece in the middle, as in "08:30,,18:00", is
     * kept as an empty string.
     */
    public String[] getPunchTimeArray() {
        return punchTimeStr.split(",");
    }

    public String getPunchTimeStr() {
        return punchTimeStr;
    }

    public int getRate() {
        return rate;
    }

    public String getRemark() {
        return remark;
    }

    public String getSecondEndTime() {
        return secondEndTime;
    }

    public String getSecondStartTime() {
        return secondStartTime;
    }

    public int getSeq() {
        return seq;
    }

    public String getSettingTime() {
        return settingTime;
    }

    public String getSign() {
        return sign;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getThirdEndTime() {
        return thirdEndTime;
    }

    public String getThirdStartTime() {
        return thirdStartTime;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public int getValid() {
        return valid;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setAbnormalPunchTime(int abnormalPunchTime) {
        this.abnormalPunchTime = abnormalPunchTime;
    }

    public void setAutomatic(int automatic) {
        this.automatic = automatic;
    }

    public void setBreakEndTime(String breakEndTime) {
        this.breakEndTime = breakEndTime;
    }

    public void setBreakStartTime(String breakStartTime) {
        this.breakStartTime = breakStartTime;
    }

    public void setClockinAddress(String clockinAddress) {
        this.clockinAddress = clockinAddress;
    }

    public void setClockinDate(long clockinDate) {
        this.clockinDate = clockinDate;
    }

    public void setClockinLngLat(String clockinLngLat) {
        this.clockinLngLat = clockinLngLat;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public void setEnc(String enc) {
        this.enc = enc;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setHasNoonBreak(int hasNoonBreak) {
        this.hasNoonBreak = hasNoonBreak;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInserttime(long inserttime) {
        this.inserttime = inserttime;
    }

    public void setMsign(String msign) {
        this.msign = msign;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPunchBeforeTime(int punchBeforeTime) {
        this.punchBeforeTime = punchBeforeTime;
    }

    public void setPunchGroupId(int punchGroupId) {
        this.punchGroupId = punchGroupId;
    }

    public void setPunchResult(int punchResult) {
        this.punchResult = punchResult;
    }

    public void setPunchSchedule(String punchSchedule) {
        this.punchSchedule = punchSchedule;
    }

    /**
     * Stores the value as given; passing null here means a later getPunchTimeArray call throws
     * NullPointerException when it calls split.
     */
    public void setPunchTimeStr(String punchTimeStr) {
        this.punchTimeStr = punchTimeStr;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSecondEndTime(String secondEndTime) {
        this.secondEndTime = secondEndTime;
    }

    public void setSecondStartTime(String secondStartTime) {
        this.secondStartTime = secondStartTime;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setSettingTime(String settingTime) {
        this.settingTime = settingTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThirdEndTime(String thirdEndTime) {
        this.thirdEndTime = thirdEndTime;
    }

    public void setThirdStartTime(String thirdStartTime) {
        this.thirdStartTime = thirdStartTime;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    /**
     * Returns 0 because no field is a file descriptor, so Android is told the parcel carries no
     * special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write's type and position must mirror the matching read in PunchRecord(Parcel): a
        // Parcel stores no field names, so adding, removing or reordering a write without the same
        // change there shifts every later field. For example, an extra writeInt before uname would
        // make the reader take those bytes as the start of uname.
        dest.writeString(this.uname);
        dest.writeString(this.remark);
        dest.writeString(this.clockinAddress);
        // clockinDate, inserttime and updatetime are longs written with writeLong; the constructor
        // reads them with readLong, and reading one with readInt instead would misalign every
        // field after it.
        dest.writeLong(this.clockinDate);
        dest.writeString(this.clockinLngLat);
        dest.writeInt(this.id);
        dest.writeLong(this.inserttime);

        dest.writeLong(this.updatetime);
        dest.writeString(this.deptId);
        dest.writeString(this.wifiMac);
        dest.writeString(this.wifiName);
        dest.writeString(this.uid);
        dest.writeString(this.datetime);

        dest.writeInt(this.rate);
        dest.writeInt(this.duty);
        dest.writeString(this.device);
        dest.writeString(this.msign);
        dest.writeInt(this.automatic);

        dest.writeString(this.objectId);
        dest.writeString(this.enc);
        // sign is written explicitly so the receiver gets the sender's value instead of its own
        // "officeApp" default, because the Parcel constructor assigns every field.
        dest.writeString(this.sign);
        dest.writeInt(this.code);
        dest.writeString(this.settingTime);

        dest.writeInt(this.status);
        dest.writeInt(this.punchBeforeTime);
        dest.writeInt(this.seq);
        dest.writeInt(this.valid);
        dest.writeString(this.picture);
        dest.writeInt(this.punchResult);
        dest.writeInt(this.abnormalPunchTime);
        dest.writeString(this.punchSchedule);
        dest.writeInt(this.punchGroupId);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.secondEndTime);
        dest.writeString(this.secondStartTime);
        dest.writeString(this.thirdEndTime);
        dest.writeString(this.thirdStartTime);
        dest.writeString(this.breakEndTime);
        dest.writeString(this.breakStartTime);
        dest.writeInt(this.hasNoonBreak);
        // punchTimeStr is written last; if it is null here, readString returns null on the other
        // side, and that copy loses the empty-string default getPunchTimeArray relies on.
        dest.writeString(this.punchTimeStr);
    }

    /**
     * Field initializers run before this body, so sign, status and punchTimeStr briefly hold their
     * defaults; each is then overwritten by the parceled value. Reads follow exactly the sequence
     * and types of writeToParcel, and flags passed to that method play no part here.
     */
    public PunchRecord(Parcel in) {
        this.uname = in.readString();
        this.remark = in.readString();
        this.clockinAddress = in.readString();
        this.clockinDate = in.readLong();
        this.clockinLngLat = in.readString();
        this.id = in.readInt();
        this.inserttime = in.readLong();
        this.updatetime = in.readLong();
        this.deptId = in.readString();
        this.wifiMac = in.readString();
        this.wifiName = in.readString();
        this.uid = in.readString();
        this.datetime = in.readString();
        this.rate = in.readInt();
        this.duty = in.readInt();
        this.device = in.readString();
        this.msign = in.readString();
        this.automatic = in.readInt();
        this.objectId = in.readString();
        this.enc = in.readString();
        this.sign = in.readString();
        this.code = in.readInt();
        this.settingTime = in.readString();
        this.status = in.readInt();
        this.punchBeforeTime = in.readInt();
        this.seq = in.readInt();
        this.valid = in.readInt();
        this.picture = in.readString();
        this.punchResult = in.readInt();
        this.abnormalPunchTime = in.readInt();
        this.punchSchedule = in.readString();
        this.punchGroupId = in.readInt();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.secondEndTime = in.readString();
        this.secondStartTime = in.readString();
        this.thirdEndTime = in.readString();
        this.thirdStartTime = in.readString();
        this.breakEndTime = in.readString();
        this.breakStartTime = in.readString();
        this.hasNoonBreak = in.readInt();
        this.punchTimeStr = in.readString();
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparceling, for example
     * from Intent extras. createFromParcel defers to the Parcel constructor, and newArray only
     * allocates an array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<PunchRecord> CREATOR = new Parcelable.Creator<PunchRecord>() {
        @Override
        public PunchRecord createFromParcel(Parcel source) {
            return new PunchRecord(source);
        }

        @Override
        public PunchRecord[] newArray(int size) {
            return new PunchRecord[size];
        }
    };
}
