/*
 * Carries one attendance schedule record as public mutable fields, with matching getters and
 * setters, so callers can read or write it either way. Equality and hashing look only at name,
 * compared without regard to case. Two records with different ids, times or other fields therefore
 * count as the same entry in sets and as the same map key. Instances pass between Android
 * components through Parcel: writeToParcel emits every field in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.elnoren.mobile.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.net.http2.StringUtils3;

public class AttendanceScheduleGroup implements Parcelable {

    public int id;
    public long inserttime;
    public String name;
    public int punchStatus;
    public long updatetime;

    public int index;
    public long punchDate;
    public String breakEndTime;
    public String breakStartTime;
    public int deptId;
    public String endTime;
    public String startTime;
    public String groupName;
    public int hasNoonBreak;
    public int scheduleNum;
    public String secondEndTime;
    public String secondStartTime;
    public String thirdStartTime;
    public String thirdEndTime;
    /**
     * Defaults to 1 only for objects built by the no-argument constructor; a copy rebuilt from a
     * Parcel takes whatever value was written.
     */
    public int rangeRestriction = 1;
    public int facePunch;

    /**
     * Leaves every field at its Java default except rangeRestriction, so callers fill the record
     * afterwards through the setters or the public fields.
     */
    public AttendanceScheduleGroup() {
    }

    // Names match when both are empty, or both are set and equal ignoring case.
    private boolean equalsName(String name1, String name2) {
        // Stays false when exactly one of the names is empty, because neither branch below runs.
        boolean result = false;
        if (StringUtils3.isEmpty(name1) && StringUtils3.isEmpty(name2)) {
            result = true;
        } else if (!(StringUtils3.isEmpty(name1) || StringUtils3.isEmpty(name2))) {
            result = name1.equalsIgnoreCase(name2);
        }
        return result;
    }

    /**
     * Compares only the name through equalsName and ignores id, times and every other field;
     * hashCode uses the same key, so records that are equal also hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without reading name.
        if (obj instanceof AttendanceScheduleGroup) {
            AttendanceScheduleGroup other = (AttendanceScheduleGroup) obj;
            return equalsName(this.name, other.getName());
        }
        return false;
    }

    public String getBreakEndTime() {
        return breakEndTime;
    }

    public String getBreakStartTime() {
        return breakStartTime;
    }

    public int getDeptId() {
        return deptId;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getFacePunch() {
        return facePunch;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getHasNoonBreak() {
        return hasNoonBreak;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public long getInserttime() {
        return inserttime;
    }

    public String getName() {
        return name;
    }

    public long getPunchDate() {
        return punchDate;
    }

    public int getPunchStatus() {
        return punchStatus;
    }

    public int getRangeRestriction() {
        return rangeRestriction;
    }

    public int getScheduleNum() {
        return scheduleNum;
    }

    public String getSecondEndTime() {
        return secondEndTime;
    }

    public String getSecondStartTime() {
        return secondStartTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getThirdEndTime() {
        return thirdEndTime;
    }

    public String getThirdStartTime() {
        return thirdStartTime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    /**
     * Hashes each character folded the same way equalsIgnoreCase compares it, so "A" and "a" hash
     * alike. Also a null name hashes to 0, while an empty name also hashes to 0, keeping null and
     * empty consistent with equalsName.
     */
    @Override
    public int hashCode() {
        if (name == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < name.length(); i++) {
            // For "Ab" the first step gives 97 and the second gives 97 * 31 + 98 = 3105, the same
            // as for "aB"; long names overflow and wrap as plain int arithmetic does.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
        }
        return h;
    }

    public void setBreakEndTime(String breakEndTime) {
        this.breakEndTime = breakEndTime;
    }

    public void setBreakStartTime(String breakStartTime) {
        this.breakStartTime = breakStartTime;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFacePunch(int facePunch) {
        this.facePunch = facePunch;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHasNoonBreak(int hasNoonBreak) {
        this.hasNoonBreak = hasNoonBreak;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setInserttime(long inserttime) {
        this.inserttime = inserttime;
    }

    /**
     * Renaming changes both equals and hashCode, so a record held in a HashSet or used as a
     * HashMap key should be removed before the rename and added again after it.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setPunchDate(long punchDate) {
        this.punchDate = punchDate;
    }

    public void setPunchStatus(int punchStatus) {
        this.punchStatus = punchStatus;
    }

    public void setRangeRestriction(int rangeRestriction) {
        this.rangeRestriction = rangeRestriction;
    }

    public void setScheduleNum(int scheduleNum) {
        this.scheduleNum = scheduleNum;
    }

    public void setSecondEndTime(String secondEndTime) {
        this.secondEndTime = secondEndTime;
    }

    public void setSecondStartTime(String secondStartTime) {
        this.secondStartTime = secondStartTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setThirdEndTime(String thirdEndTime) {
        this.thirdEndTime = thirdEndTime;
    }

    public void setThirdStartTime(String thirdStartTime) {
        this.thirdStartTime = thirdStartTime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. Each value must be read back by the Parcel constructor at
        // exactly this position and with the matching type, or every later field receives a
        // shifted value.
        dest.writeInt(id);
        dest.writeLong(inserttime);
        // writeString accepts null, and readString returns it as null, so unset string fields
        // survive the round trip as null.
        dest.writeString(name);
        dest.writeInt(punchStatus);
        dest.writeLong(updatetime);
        dest.writeInt(index);
        dest.writeLong(punchDate);
        dest.writeString(breakEndTime);
        dest.writeString(breakStartTime);
        dest.writeInt(deptId);
        dest.writeString(endTime);
        dest.writeString(startTime);
        dest.writeString(groupName);
        dest.writeInt(hasNoonBreak);
        dest.writeInt(scheduleNum);
        dest.writeString(secondEndTime);
        dest.writeString(secondStartTime);
        dest.writeString(thirdStartTime);
        dest.writeString(thirdEndTime);
        dest.writeInt(rangeRestriction);
        dest.writeInt(facePunch);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Mirrors writeToParcel field for field; a new field needs its write and its read inserted at
     * the same position in both methods.
     */
    public AttendanceScheduleGroup(Parcel in) {
        id = in.readInt();
        inserttime = in.readLong();
        name = in.readString();
        punchStatus = in.readInt();
        updatetime = in.readLong();
        index = in.readInt();
        punchDate = in.readLong();
        breakEndTime = in.readString();
        breakStartTime = in.readString();
        deptId = in.readInt();
        endTime = in.readString();
        startTime = in.readString();
        groupName = in.readString();
        hasNoonBreak = in.readInt();
        scheduleNum = in.readInt();
        secondEndTime = in.readString();
        secondStartTime = in.readString();
        thirdStartTime = in.readString();
        thirdEndTime = in.readString();
        // Overwrites the field initializer's 1 with the written value, even when that value is 0.
        rangeRestriction = in.readInt();
        facePunch = in.readInt();
    }

    /**
     * Android finds this public static field by name when it rebuilds instances from a Parcel;
     * createFromParcel hands the Parcel to the Parcel constructor.
     */
    public static final Creator<AttendanceScheduleGroup> CREATOR = new Creator<AttendanceScheduleGroup>() {
        @Override
        public AttendanceScheduleGroup createFromParcel(Parcel in) {
            return new AttendanceScheduleGroup(in);
        }

        @Override
        public AttendanceScheduleGroup[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the caller fills.
            return new AttendanceScheduleGroup[size];
        }
    };
}
