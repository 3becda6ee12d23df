/*
 * A to-do label that Android can pass between components as a Parcel, holding local and server
 * ids, the account, the label name, a creation time and a pending-change type. The Parcel
 * constructor and writeToParcel move all six fields in the same fixed order, so the two must
 * change together.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A label of to-do items (LabelTable row); doType as for ScheduleInfo.
 */
public class ScheduleLabelInfo implements Parcelable {

    /**
     * cid and sid play the same local and server roles as in ScheduleInfo.
     */
    private int cid;
    private int sid;
    private String account;
    private String labelname;
    private long creattime;
    private int doType;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLabelname() {
        return labelname;
    }

    public void setLabelname(String labelname) {
        this.labelname = labelname;
    }

    public long getCreattime() {
        return creattime;
    }

    public void setCreattime(long creattime) {
        this.creattime = creattime;
    }

    public int getDoType() {
        return doType;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }

    public ScheduleLabelInfo() {
    }

    /**
     * Sets only the name. cid, sid, creattime and doType stay 0 and account stays null.
     */
    public ScheduleLabelInfo(String labelname) {
        this.labelname = labelname;
    }

    /**
     * Reads int, int, String, String, long, int, mirroring writeToParcel. Swapping any two reads,
     * or using readInt for creattime, would misalign the fields that follow.
     */
    protected ScheduleLabelInfo(Parcel in) {
        cid = in.readInt();
        sid = in.readInt();
        account = in.readString();
        labelname = in.readString();
        creattime = in.readLong();
        doType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cid);
        dest.writeInt(sid);
        dest.writeString(account);
        dest.writeString(labelname);
        // Written with writeLong, and the Parcel constructor reads it back with readLong.
        dest.writeLong(creattime);
        dest.writeInt(doType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild labels and arrays of labels from a Parcel.
     */
    public static final Creator<ScheduleLabelInfo> CREATOR = new Creator<ScheduleLabelInfo>() {
        @Override
        public ScheduleLabelInfo createFromParcel(Parcel in) {
            return new ScheduleLabelInfo(in);
        }

        @Override
        public ScheduleLabelInfo[] newArray(int size) {
            return new ScheduleLabelInfo[size];
        }
    };
}
