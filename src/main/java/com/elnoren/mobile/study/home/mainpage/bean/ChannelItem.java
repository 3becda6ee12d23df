/*
 * Describes one channel node: its id, name and flags, plus its place in a tree. parentId and level
 * put it under another channel, and children holds the nodes below it. It travels through a Parcel
 * field by field, and children goes as a typed list of ChannelItem, so a whole subtree is copied
 * recursively.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChannelItem implements Parcelable {
    public int id;
    public String channel;
    public int enable;
    public boolean canEdit;
    public int parentId;
    public int level;
    public List<ChannelItem> children;

    /**
     * Apart from the Parcel constructor this is the only constructor; the fields it does not set
     * keep their defaults of 0, false and null.
     */
    public ChannelItem(int id, String channel) {
        this.id = id;
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public List<ChannelItem> getChildren() {
        return children;
    }

    public int getEnable() {
        return enable;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public int getParentId() {
        return parentId;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChildren(List<ChannelItem> children) {
        this.children = children;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.channel);
        dest.writeInt(this.enable);
        // canEdit travels as byte 1 or 0 and is read back as true for any nonzero byte.
        dest.writeByte(this.canEdit ? (byte) 1 : (byte) 0);
        dest.writeInt(this.parentId);
        dest.writeInt(this.level);
        dest.writeTypedList(this.children);
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, channel, enable, canEdit, parentId,
     * level, children. Any mismatch would shift every later field.
     */
    public ChannelItem(Parcel in) {
        this.id = in.readInt();
        this.channel = in.readString();
        this.enable = in.readInt();
        this.canEdit = in.readByte() != 0;
        this.parentId = in.readInt();
        this.level = in.readInt();
        // A null children list comes back as null, while a leaf with an empty list comes back
        // empty.
        this.children = in.createTypedArrayList(ChannelItem.CREATOR);
    }

    public static final Creator<ChannelItem> CREATOR = new Creator<ChannelItem>() {
        @Override
        public ChannelItem createFromParcel(Parcel source) {
            return new ChannelItem(source);
        }

        @Override
        public ChannelItem[] newArray(int size) {
            return new ChannelItem[size];
        }
    };
}
