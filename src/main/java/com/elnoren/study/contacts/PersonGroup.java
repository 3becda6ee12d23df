/*
 * Holds a friend group's id, name, member count, norder and two timestamps, and carries them
 * through a Parcel. The Parcel constructor reads the values in the same order and types that
 * writeToParcel writes them.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group of friends in the contacts, with its member count.
 */
public class PersonGroup implements Parcelable {
    private int id;
    private String name;
    private int cnt;
    private int norder;
    /**
     * Both times are plain longs that are copied as given; no unit or conversion is applied here.
     */
    private long inserttime;
    private long updatetime;

    public PersonGroup() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public int getNorder() {
        return norder;
    }

    public void setNorder(int norder) {
        this.norder = norder;
    }

    public long getInserttime() {
        return inserttime;
    }

    public void setInserttime(long inserttime) {
        this.inserttime = inserttime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * Reads int, String, int, int, long, long, which matches writeToParcel exactly. A change to
     * the order or type on one side only makes every later value wrong.
     */
    protected PersonGroup(Parcel in) {
        id = in.readInt();
        name = in.readString();
        cnt = in.readInt();
        norder = in.readInt();
        inserttime = in.readLong();
        updatetime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(cnt);
        dest.writeInt(norder);
        dest.writeLong(inserttime);
        dest.writeLong(updatetime);
    }

    /**
     * Android uses this public static CREATOR to rebuild a PersonGroup from a parcel and to make
     * typed arrays.
     */
    public static final Creator<PersonGroup> CREATOR = new Creator<PersonGroup>() {
        @Override
        public PersonGroup createFromParcel(Parcel in) {
            return new PersonGroup(in);
        }

        @Override
        public PersonGroup[] newArray(int size) {
            return new PersonGroup[size];
        }
    };
}
