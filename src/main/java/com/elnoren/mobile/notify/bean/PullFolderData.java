/*
 * Holds one page of folder entries together with paging values (lastValue, offsetValue, lastPage,
 * pageSize), a sent-notice count and a response timestamp, and passes them across Android parcels.
 * The list elements are Folders objects, rebuilt through Folders.CREATOR, so unparceling depends
 * on that creator. writeToParcel and the Parcel constructor use the same sequence of longs, ints,
 * the typed list and the final long.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * @desc 文件夹列表
 */
public class PullFolderData implements Parcelable {

    public long lastValue;
    public int lastPage;
    public int mySendNoticeCount;
    public long offsetValue;
    public int pageSize;
    public List<Folders> list;
    /**
     * 返回数据的时间戳
     */
    public long sTagTime;

    /**
     * Leaves list null and every number 0.
     */
    public PullFolderData() {
    }

    public int getLastPage() {
        return lastPage;
    }

    public long getLastValue() {
        return lastValue;
    }

    public List<Folders> getList() {
        return list;
    }

    public int getMySendNoticeCount() {
        return mySendNoticeCount;
    }

    public long getOffsetValue() {
        return offsetValue;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getsTagTime() {
        return sTagTime;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(long lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<Folders> list) {
        this.list = list;
    }

    public void setMySendNoticeCount(int mySendNoticeCount) {
        this.mySendNoticeCount = mySendNoticeCount;
    }

    public void setOffsetValue(long offsetValue) {
        this.offsetValue = offsetValue;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setsTagTime(long sTagTime) {
        this.sTagTime = sTagTime;
    }

    /**
     * Each readLong or readInt must line up with the matching write; for example, reading lastPage
     * with readLong would consume lastValue's slot plus part of the next, and every later value
     * would come out wrong.
     */
    public PullFolderData(Parcel in) {
        lastValue = in.readLong();
        lastPage = in.readInt();
        mySendNoticeCount = in.readInt();
        offsetValue = in.readLong();
        pageSize = in.readInt();
        // createTypedArrayList rebuilds each element with Folders.CREATOR. A list written as null
        // comes back as null rather than empty, so callers of getList must allow for null.
        list = in.createTypedArrayList(Folders.CREATOR);
        sTagTime = in.readLong();
    }

    public static final Creator<PullFolderData> CREATOR = new Creator<PullFolderData>() {
        @Override
        public PullFolderData createFromParcel(Parcel in) {
            return new PullFolderData(in);
        }

        @Override
        public PullFolderData[] newArray(int size) {
            return new PullFolderData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(lastValue);
        dest.writeInt(lastPage);
        dest.writeInt(mySendNoticeCount);
        dest.writeLong(offsetValue);
        dest.writeInt(pageSize);
        // A null list is written as a length marker that reads back as null. sTagTime follows the
        // list, so it can only be read after the whole list has been consumed.
        dest.writeTypedList(list);
        dest.writeLong(sTagTime);
    }
}
