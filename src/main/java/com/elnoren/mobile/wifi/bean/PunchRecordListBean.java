/*
 * Bundles two lists of PunchRecord with a manager flag, a punch time string and a display status,
 * so the whole set can cross Android component boundaries as one Parcelable. Each list is written
 * with writeTypedList, which calls PunchRecord.writeToParcel for every element, and is read back
 * through createTypedArrayList with PunchRecord.CREATOR. As a result, this format nests
 * PunchRecord's own field order and breaks if that order changes on only one side.
 */
package com.elnoren.mobile.wifi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PunchRecordListBean implements Parcelable {
    public boolean isManager;
    public List<PunchRecord> clockinList;
    public List<PunchRecord> punchList;

    public String punchTimeStr;

    public int punchShowStatus;


    public PunchRecordListBean() {

    }

    public List<PunchRecord> getClockinList() {
        return clockinList;
    }

    public List<PunchRecord> getPunchList() {
        return punchList;
    }

    public int getPunchShowStatus() {
        return punchShowStatus;
    }

    public String getPunchTimeStr() {
        return punchTimeStr;
    }

    public boolean isManager() {
        return isManager;
    }

    public void setClockinList(List<PunchRecord> clockinList) {
        this.clockinList = clockinList;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public void setPunchList(List<PunchRecord> punchList) {
        this.punchList = punchList;
    }

    public void setPunchShowStatus(int punchShowStatus) {
        this.punchShowStatus = punchShowStatus;
    }

    public void setPunchTimeStr(String punchTimeStr) {
        this.punchTimeStr = punchTimeStr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a length of -1 for a null list, and createTypedArrayList then
        // returns null, so a null list comes back null rather than empty; a non-null list comes
        // back as a new ArrayList.
        dest.writeTypedList(this.clockinList);
        dest.writeTypedList(this.punchList);
        // The boolean travels as one byte, 1 or 0; the reader below treats any nonzero byte as
        // true.
        dest.writeByte(this.isManager ? (byte) 1 : (byte) 0);
        dest.writeString(this.punchTimeStr);
        dest.writeInt(this.punchShowStatus);
    }

    public PunchRecordListBean(Parcel in) {
        // Reads must keep the write order: both lists, then the flag byte, then the string and
        // finally the int.
        this.clockinList = in.createTypedArrayList(PunchRecord.CREATOR);
        this.punchList = in.createTypedArrayList(PunchRecord.CREATOR);
        this.isManager = in.readByte() != 0;
        this.punchTimeStr = in.readString();
        this.punchShowStatus = in.readInt();
    }

    public static final Parcelable.Creator<PunchRecordListBean> CREATOR = new Parcelable.Creator<PunchRecordListBean>() {
        @Override
        public PunchRecordListBean createFromParcel(Parcel source) {
            return new PunchRecordListBean(source);
        }

        @Override
        public PunchRecordListBean[] newArray(int size) {
            return new PunchRecordListBean[size];
        }
    };
}
