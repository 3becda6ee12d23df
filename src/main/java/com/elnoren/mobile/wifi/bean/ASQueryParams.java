/*
 * Carries a set of query values (date, date-time, month, department, organisation, user, duty,
 * page size, a daily-entry flag, a sign string and an enc string) as public mutable fields with
 * plain getters and setters, and lets Android pass them between components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with the
 * same types, because a Parcel holds no field names. CREATOR calls that constructor when the
 * platform rebuilds an object.
 */
package com.elnoren.mobile.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ASQueryParams implements Parcelable {
    public String date;
    public String dateTime;
    public int deptId;
    public int orgId;
    public int uid;
    /**
     * This default applies only to the no-argument constructor. The Parcel constructor overwrites
     * sign with whatever string was written, which may be null.
     */
    public String sign = "officeApp";
    public String enc;
    public String month;
    /**
     * pageSize starts at 300 and dailyEntry at true only on the no-argument path. setPageSize
     * checks no range, so zero or negative values pass through unchanged.
     */
    public int pageSize = 300;
    public boolean dailyEntry = true;
    public int duty;

    /**
     * Leaves sign, pageSize and dailyEntry at their declared defaults, and every other field at
     * zero or null.
     */
    public ASQueryParams() {
    }

    public String getDate() {
        return date;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getDeptId() {
        return deptId;
    }

    public int getDuty() {
        return duty;
    }

    public String getEnc() {
        return enc;
    }

    public String getMonth() {
        return month;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getSign() {
        return sign;
    }

    public int getUid() {
        return uid;
    }

    public boolean isDailyEntry() {
        return dailyEntry;
    }

    public void setDailyEntry(boolean dailyEntry) {
        this.dailyEntry = dailyEntry;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public void setEnc(String enc) {
        this.enc = enc;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * The order here is the wire layout: two strings, three ints (deptId, orgId, uid), three
     * strings, pageSize, one byte, then duty. The Parcel constructor reads in exactly this order,
     * so adding or moving a field means changing both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(dateTime);
        dest.writeInt(deptId);
        dest.writeInt(orgId);
        dest.writeInt(uid);
        dest.writeString(sign);
        dest.writeString(enc);
        dest.writeString(month);
        dest.writeInt(pageSize);
        // dailyEntry travels as a single byte, 1 for true and 0 for false. On reading, any nonzero
        // byte becomes true.
        dest.writeByte((byte) (dailyEntry ? 1 : 0));
        dest.writeInt(duty);
    }

    /**
     * Returns 0 because only strings, ints and a byte are written, none of them file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields back in writeToParcel's order. A misaligned read would put wrong values
     * into every later field.
     */
    public ASQueryParams(Parcel in) {
        date = in.readString();
        dateTime = in.readString();
        deptId = in.readInt();
        orgId = in.readInt();
        uid = in.readInt();
        sign = in.readString();
        enc = in.readString();
        month = in.readString();
        pageSize = in.readInt();
        dailyEntry = in.readByte() != 0;
        duty = in.readInt();
    }

    /**
     * The Parcelable mechanism looks up this static field by name to rebuild instances. newArray
     * only allocates a typed array of nulls.
     */
    public static final Creator<ASQueryParams> CREATOR = new Creator<ASQueryParams>() {
        @Override
        public ASQueryParams createFromParcel(Parcel in) {
            return new ASQueryParams(in);
        }

        @Override
        public ASQueryParams[] newArray(int size) {
            return new ASQueryParams[size];
        }
    };
}
