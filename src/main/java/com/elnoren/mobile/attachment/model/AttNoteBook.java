/*
 * Describes one notebook and parcels it for transfer between Android components. writeToParcel
 * stores the eight fields in order, with the boolean showIcon packed as a single byte. The Parcel
 * constructor reads them back in the same order.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 笔记本内容实体类
 */

public class AttNoteBook implements Parcelable {
    public String cid;
    public String pcid;
    public String name;
    public String introduce;
    /**
     * openedState and top start at 0 and showIcon starts at true. These defaults only apply
     * through the no-arg constructor, because the Parcel constructor overwrites all of them.
     */
    public int openedState = 0;
    public int top = 0;
    public String createrPuid;
    public boolean showIcon = true;

    public String getCid() {
        return cid;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getName() {
        return name;
    }

    public int getOpenedState() {
        return openedState;
    }

    public String getPcid() {
        return pcid;
    }

    public int getTop() {
        return top;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public void setPcid(String pcid) {
        this.pcid = pcid;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * @Description 实现Parcelable接口，AttNoteBook作为Parcelable进行传输
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(pcid);
        dest.writeString(name);
        dest.writeString(introduce);
        dest.writeInt(openedState);
        dest.writeInt(top);
        dest.writeString(createrPuid);
        // Parcel has no plain boolean write here, so true becomes byte 1 and false becomes byte 0.
        dest.writeByte(showIcon ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<AttNoteBook> CREATOR = new Parcelable.Creator<AttNoteBook>() {
        public AttNoteBook createFromParcel(Parcel source) {
            return new AttNoteBook(source);
        }

        public AttNoteBook[] newArray(int size) {
            return new AttNoteBook[size];
        }
    };

    /**
     * Reads must follow the write order of cid, pcid, name, introduce, openedState, top,
     * createrPuid and showIcon.
     */
    public AttNoteBook(Parcel source) {
        this.cid = source.readString();
        this.pcid = source.readString();
        this.name = source.readString();
        this.introduce = source.readString();
        this.openedState = source.readInt();
        this.top = source.readInt();
        this.createrPuid = source.readString();
        // Any non-zero byte counts as true. A written 0 comes back as false and a written 1 comes
        // back as true.
        this.showIcon = source.readByte() != 0;
    }

    /**
     * An instance built this way shows its icon unless setShowIcon(false) is called.
     */
    public AttNoteBook() {
    }

}
