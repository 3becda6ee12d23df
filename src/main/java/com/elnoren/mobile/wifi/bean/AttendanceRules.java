/*
 * Carries a set of schedule settings as a Parcelable: up to three start/end time pairs, a break
 * window, several integer status and count fields, department and group ids, insert and update
 * times, and a comma-separated punch-time string. Only deptId, facePunch, id and rangeRestriction
 * have setters. Every other field is written either through its public declaration or by the
 * Parcel constructor. writeToParcel and that constructor keep one matching field order.
 * getPunchTimeArray derives an array from punchTimeStr on each call, rather than storing one.
 */
package com.elnoren.mobile.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendanceRules implements Parcelable {
    public String breakEndTime;
    public String breakStartTime;
    public int deptId;
    public String endTime;
    public int hasNoonBreak;
    public int id;
    /**
     * inserttime and updatetime are longs, written with writeLong and read with readLong. Changing
     * either type means changing both methods at the same position, or every later field shifts.
     */
    public long inserttime;
    public String name;
    public int punchBeforeTime;
    public int punchCountStatus;
    public int punchShowStatus;
    public int scheduleNum;
    public String secondEndTime;
    public String secondStartTime;
    public String startTime;
    public long updatetime;
    public String thirdEndTime;
    public String thirdStartTime;
    public int groupId;
    public int rangeRestriction;
    /**
     * Starts as an empty string on the no-argument path, so getPunchTimeArray can split it there
     * without a null check. The Parcel constructor replaces it with whatever string was written.
     */
    public String punchTimeStr = "";
    public int facePunch;

    /**
     * Leaves numeric fields at zero and strings at null, except punchTimeStr, which stays "".
     */
    public AttendanceRules() {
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

    public int getGroupId() {
        return groupId;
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

    public String getName() {
        return name;
    }

    public int getPunchBeforeTime() {
        return punchBeforeTime;
    }

    public int getPunchCountStatus() {
        return punchCountStatus;
    }

    public int getPunchShowStatus() {
        return punchShowStatus;
    }

    /**
     * Splits punchTimeStr on commas and builds a new array on every call. For example,
     * "09:00,18:00" gives ["09:00", "18:00"], and the default "" gives a one-element array holding
     * "". String.split drops trailing empty pieces, so "09:00," gives just ["09:00"].
     */
    public String[] getPunchTimeArray() {
        return punchTimeStr.split(",");
    }

    public String getPunchTimeStr() {
        return punchTimeStr;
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

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public void setFacePunch(int facePunch) {
        this.facePunch = facePunch;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRangeRestriction(int rangeRestriction) {
        this.rangeRestriction = rangeRestriction;
    }

    /**
     * The write order fixes the Parcel layout. Strings, ints and longs interleave field by field,
     * and the Parcel constructor must read each one with the matching type at the same position. A
     * new field must be written here and read there at the same place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(breakEndTime);
        dest.writeString(breakStartTime);
        dest.writeInt(deptId);
        dest.writeString(endTime);
        dest.writeInt(hasNoonBreak);
        dest.writeInt(id);
        dest.writeLong(inserttime);
        dest.writeString(name);
        dest.writeInt(punchBeforeTime);
        dest.writeInt(punchCountStatus);
        dest.writeInt(punchShowStatus);
        dest.writeInt(scheduleNum);
        dest.writeString(secondEndTime);
        dest.writeString(secondStartTime);
        dest.writeString(startTime);
        dest.writeLong(updatetime);
        dest.writeString(thirdEndTime);
        dest.writeString(thirdStartTime);
        dest.writeInt(groupId);
        dest.writeInt(rangeRestriction);
        dest.writeString(punchTimeStr);
        dest.writeInt(facePunch);
    }

    /**
     * Returns 0 because only strings, ints and longs are written, none of them file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Restores the fields in writeToParcel's order and with the same types, for example readLong
     * for inserttime and updatetime. A misaligned read gives wrong values for every later field.
     */
    public AttendanceRules(Parcel in) {
        breakEndTime = in.readString();
        breakStartTime = in.readString();
        deptId = in.readInt();
        endTime = in.readString();
        hasNoonBreak = in.readInt();
        id = in.readInt();
        inserttime = in.readLong();
        name = in.readString();
        punchBeforeTime = in.readInt();
        punchCountStatus = in.readInt();
        punchShowStatus = in.readInt();
        scheduleNum = in.readInt();
        secondEndTime = in.readString();
        secondStartTime = in.readString();
        startTime = in.readString();
        updatetime = in.readLong();
        thirdEndTime = in.readString();
        thirdStartTime = in.readString();
        groupId = in.readInt();
        rangeRestriction = in.readInt();
        punchTimeStr = in.readString();
        facePunch = in.readInt();
    }

    /**
     * The Parcelable mechanism finds this field by name and rebuilds instances through the Parcel
     * constructor. newArray returns an array of nulls of the given size.
     */
    public static final Creator<AttendanceRules> CREATOR = new Creator<AttendanceRules>() {
        @Override
        public AttendanceRules createFromParcel(Parcel in) {
            return new AttendanceRules(in);
        }

        @Override
        public AttendanceRules[] newArray(int size) {
            return new AttendanceRules[size];
        }
    };
}
