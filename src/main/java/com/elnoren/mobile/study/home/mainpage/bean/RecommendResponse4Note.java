/*
 * Uses the same envelope as the list response, with a success flag, message, code and paging
 * counters. Its payload is a single RecommendData4Note object holding a banner and a note list. It
 * is parcelled field by field, and the payload is nested as its own Parcelable between the paging
 * counters and the message.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendResponse4Note implements Parcelable {

    // 返回的结果
    public boolean status;
    public long totalCount;
    public long totalPage;
    public long cpage;
    public String msg;
    public int code;

    public RecommendData4Note data;


    public int getCode() {
        return code;
    }

    public long getCpage() {
        return cpage;
    }

    public RecommendData4Note getData() {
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

    public void setData(RecommendData4Note data) {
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
    public static final Creator<RecommendResponse4Note> CREATOR = new Creator<RecommendResponse4Note>() {
        public RecommendResponse4Note createFromParcel(Parcel in) {
            return new RecommendResponse4Note(in);
        }

        public RecommendResponse4Note[] newArray(int size) {
            return new RecommendResponse4Note[size];
        }
    };

    public RecommendResponse4Note(Parcel in) {
        // status travels as a byte, so 1 written for true and any nonzero byte read back give
        // true, and 0 gives false.
        status = in.readByte() != 0;
        totalCount = in.readLong();
        totalPage = in.readLong();
        cpage = in.readLong();
        // Uses RecommendData4Note's class loader to recreate the nested payload; a null payload
        // written by writeToParcel reads back as null.
        data = in.readParcelable(RecommendData4Note.class.getClassLoader());
        msg = in.readString();
        code = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads: status byte, three counters, payload,
     * message, then code.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeLong(totalCount);
        dest.writeLong(totalPage);
        dest.writeLong(cpage);
        dest.writeParcelable(data, flags);
        dest.writeString(msg);
        dest.writeInt(code);
    }
    /* Parcelable End */
}
