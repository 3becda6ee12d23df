/*
 * Wraps one page of recommendation results: a success flag, message and code, paging counters, and
 * the list of RecommendData items. A public no-argument constructor builds an empty instance. The
 * object can also be flattened into a Parcel, where the item list is written through
 * RecommendData's own writeToParcel and rebuilt through RecommendData.CREATOR.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RecommendResponse implements Parcelable {

    // 返回的结果
    public boolean status;
    /**
     * The paging counters are longs and travel with writeLong and readLong, so their full range is
     * kept across the parcel.
     */
    public long totalCount;
    public long totalPage;
    public long cpage;
    public String msg;
    public int code;

    public List<RecommendData> data;


    public RecommendResponse() {

    }

    public int getCode() {
        return code;
    }

    public long getCpage() {
        return cpage;
    }

    public List<RecommendData> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getTotalPage() {
        return totalPage;
    }

    public boolean isStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCpage(long cpage) {
        this.cpage = cpage;
    }

    public void setData(List<RecommendData> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalPage(long totalPage) {
        this.totalPage = totalPage;
    }

    /* Parcelable Start */
    public static final Creator<RecommendResponse> CREATOR = new Creator<RecommendResponse>() {
        public RecommendResponse createFromParcel(Parcel in) {
            return new RecommendResponse(in);
        }

        public RecommendResponse[] newArray(int size) {
            return new RecommendResponse[size];
        }
    };

    public RecommendResponse(Parcel in) {
        // Parcel has no single-boolean write here, so status travels as a byte: writeToParcel
        // stores 1 for true and 0 for false, and any nonzero byte reads back as true.
        status = in.readByte() != 0;
        totalCount = in.readLong();
        totalPage = in.readLong();
        cpage = in.readLong();
        // Each element is rebuilt by RecommendData's Parcel constructor, so every item's cached
        // Resource starts empty and is parsed again on demand.
        data = in.createTypedArrayList(RecommendData.CREATOR);
        msg = in.readString();
        code = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeLong(totalCount);
        dest.writeLong(totalPage);
        dest.writeLong(cpage);
        // writeTypedList writes a null marker for a null list, so createTypedArrayList in the
        // constructor returns null rather than an empty list.
        dest.writeTypedList(data);
        dest.writeString(msg);
        dest.writeInt(code);
    }
    /* Parcelable End */
}
