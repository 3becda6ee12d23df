/*
 * Parcelable record of one class activity in a course: its id, the plan group it belongs to,
 * activity type, status, review flag, type title, extra info and a QR-code transfer string. Only
 * aid has a setter; the Parcel constructor sets every field. writeToParcel and that constructor
 * must keep the same field order and types.
 */
package com.elnoren.mobile.misavio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程的一个班级活动(任务)；status 0 草稿、1 进行中、2 已结束
 */
public class ClassTask implements Parcelable {
    /**
     * aid is a String here, unlike the long aid of ClassPPT, so the two ids cannot be compared
     * directly.
     */
    private String aid;
    private long planId; // 所在分组id
    private int activeType;
    private int status;
    /**
     * An int flag whose values this class does not interpret.
     */
    private int ifReview;
    private String typeTitle;
    private String extraInfo;
    private String qrCodeTransfer;

    public ClassTask() {
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public long getPlanId() {
        return planId;
    }

    public int getActiveType() {
        return activeType;
    }

    public int getStatus() {
        return status;
    }

    public int getIfReview() {
        return ifReview;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getQrCodeTransfer() {
        return qrCodeTransfer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeLong(planId);
        dest.writeInt(activeType);
        dest.writeInt(status);
        dest.writeInt(ifReview);
        dest.writeString(typeTitle);
        dest.writeString(extraInfo);
        dest.writeString(qrCodeTransfer);
    }

    protected ClassTask(Parcel in) {
        aid = in.readString();
        planId = in.readLong();
        activeType = in.readInt();
        status = in.readInt();
        ifReview = in.readInt();
        typeTitle = in.readString();
        extraInfo = in.readString();
        qrCodeTransfer = in.readString();
    }

    public static final Creator<ClassTask> CREATOR = new Creator<ClassTask>() {
        @Override
        public ClassTask createFromParcel(Parcel source) {
            return new ClassTask(source);
        }

        @Override
        public ClassTask[] newArray(int size) {
            return new ClassTask[size];
        }
    };
}
