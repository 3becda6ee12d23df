/*
 * Parcelable record of a course courseware item or folder: its id, parent folder id, title, type,
 * pin and share flags, child counts and an extra info string. writeToParcel and the Parcel
 * constructor write and read the nine fields in the same order with the same types, and any added
 * field must keep that pairing.
 */
package com.elnoren.mobile.misavio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程的课件(PPT)或课件文件夹；type为4的是文件夹，aid为-1的是根目录
 */
public class ClassPPT implements Parcelable {
    private long aid;
    /**
     * paid has no setter, so only the Parcel constructor fills it here; an item built with the
     * empty constructor has parent 0.
     */
    private long paid; // 父文件夹id
    private String title;
    private int type;
    private int topsign; // 1: 置顶
    private int shareType;
    /**
     * childFileNum has only a getter, while childFolderNum also has a setter, so only the folder
     * count can be changed through this class.
     */
    private int childFileNum;
    private int childFolderNum;
    /**
     * extraInfo has no setter in this class.
     */
    private String extraInfo;

    public ClassPPT() {
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public long getPaid() {
        return paid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTopsign() {
        return topsign;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getChildFileNum() {
        return childFileNum;
    }

    public int getChildFolderNum() {
        return childFolderNum;
    }

    public void setChildFolderNum(int childFolderNum) {
        this.childFolderNum = childFolderNum;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Longs first, then strings and ints interleaved. The constructor below must read them in
        // exactly this order with matching types, or every later field shifts and comes back
        // wrong.
        dest.writeLong(aid);
        dest.writeLong(paid);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeInt(topsign);
        dest.writeInt(shareType);
        dest.writeInt(childFileNum);
        dest.writeInt(childFolderNum);
        dest.writeString(extraInfo);
    }

    /**
     * Mirror of writeToParcel, reached through CREATOR.
     */
    protected ClassPPT(Parcel in) {
        aid = in.readLong();
        paid = in.readLong();
        title = in.readString();
        type = in.readInt();
        topsign = in.readInt();
        shareType = in.readInt();
        childFileNum = in.readInt();
        childFolderNum = in.readInt();
        extraInfo = in.readString();
    }

    public static final Creator<ClassPPT> CREATOR = new Creator<ClassPPT>() {
        @Override
        public ClassPPT createFromParcel(Parcel source) {
            return new ClassPPT(source);
        }

        @Override
        public ClassPPT[] newArray(int size) {
            return new ClassPPT[size];
        }
    };
}
