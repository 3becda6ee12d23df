/*
 * Parcelable record of a user: id, name, photo, puid, fid, school name and an insert time. Fields
 * are parcelled in declaration order with each type's own call (int, String, long), and the Parcel
 * constructor must read them back with the same calls in the same order. insertTime, fid and
 * schoolName have setters but no getters, so within this class only writeToParcel reads them.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class PraiseUser implements Parcelable {

    private int uid;
    private String uname;
    private long insertTime;
    private int puid;
    private String uphoto;
    private int fid;
    private String schoolName;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public int getPuid() {
        return puid;
    }

    public String getUphoto() {
        return uphoto;
    }

    public void setUphoto(String uphoto) {
        this.uphoto = uphoto;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public PraiseUser() {
    }

    protected PraiseUser(Parcel in) {
        uid = in.readInt();
        uname = in.readString();
        // insertTime is a long, so it must be read with readLong; readInt here would take only
        // part of its bytes and shift every later field.
        insertTime = in.readLong();
        puid = in.readInt();
        uphoto = in.readString();
        fid = in.readInt();
        schoolName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(uname);
        dest.writeLong(insertTime);
        dest.writeInt(puid);
        dest.writeString(uphoto);
        dest.writeInt(fid);
        dest.writeString(schoolName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PraiseUser> CREATOR = new Creator<PraiseUser>() {
        @Override
        public PraiseUser createFromParcel(Parcel in) {
            return new PraiseUser(in);
        }

        @Override
        public PraiseUser[] newArray(int size) {
            return new PraiseUser[size];
        }
    };
}
