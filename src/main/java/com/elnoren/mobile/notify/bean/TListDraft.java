/*
 * Holds a page of NoticeDraft items with a paging marker (an int lastPage and a string lastValue)
 * and a response timestamp, and moves them across Android parcels. writeToParcel and the Parcel
 * constructor share the order lastPage, lastValue, list, sTagTime.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TListDraft implements Parcelable {

    public List<NoticeDraft> getList() {
        return list;
    }

    public void setList(List<NoticeDraft> list) {
        this.list = list;
    }

    public int getLastPage() {
        return lastPage;
    }


    public String getLastValue() {
        return lastValue;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    /**
     * The parcel order comes from writeToParcel, not from where these fields are declared after
     * the accessors.
     */
    public int lastPage;
    public String lastValue;

    public List<NoticeDraft> list;

    public long getsTagTime() {
        return sTagTime;
    }

    public void setsTagTime(long sTagTime) {
        this.sTagTime = sTagTime;
    }

    public long sTagTime;//返回数据的时间戳

    public TListDraft(Parcel in) {
        lastPage = in.readInt();
        lastValue = in.readString();
        // Each draft is rebuilt by NoticeDraft.CREATOR, and a list written as null reads back as
        // null, not empty.
        list = in.createTypedArrayList(NoticeDraft.CREATOR);
        sTagTime = in.readLong();
    }

    public static final Creator<TListDraft> CREATOR = new Creator<TListDraft>() {
        @Override
        public TListDraft createFromParcel(Parcel in) {
            return new TListDraft(in);
        }

        @Override
        public TListDraft[] newArray(int size) {
            return new TListDraft[size];
        }
    };

    /**
     * Leaves list and lastValue null and both numbers 0.
     */
    public TListDraft() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lastPage);
        dest.writeString(lastValue);
        // The list sits between the string and the timestamp, so the reader must take it in that
        // position.
        dest.writeTypedList(list);
        dest.writeLong(sTagTime);
    }
}
