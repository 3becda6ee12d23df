/*
 * Describes one conversation folder: identity, parent id, nesting level, an ignored flag,
 * timestamps, child folder ids and the conversations it holds. The whole node can cross a Parcel.
 * The Parcel constructor and writeToParcel share one fixed field order, and the conversation list
 * is flattened element by element and rebuilt through ConversationItem.CREATOR. isLevel1 decides
 * whether a folder sits at the top.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder of conversations; folders nest (pid) down to five levels.
 */
public class ConversationFolder implements Parcelable {
    private String id;
    private String pid;
    private String name;
    private int level;
    private int ignored;
    private long createTime;
    private long updateTime;
    /**
     * Child folders are held by id only, not as nested objects, so a subfolder's data must be
     * looked up by that id.
     */
    private List<String> listSubFolder;
    private List<ConversationItem> mlist;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIgnored() {
        return ignored;
    }

    public void setIgnored(int ignored) {
        this.ignored = ignored;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public List<String> getListSubFolder() {
        return listSubFolder;
    }

    public void setListSubFolder(List<String> listSubFolder) {
        this.listSubFolder = listSubFolder;
    }

    public List<ConversationItem> getMlist() {
        return mlist;
    }

    public void setMlist(List<ConversationItem> mlist) {
        this.mlist = mlist;
    }

    public ConversationFolder() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added on one side must go in at the
     * same position on the other, or every later value shifts.
     */
    protected ConversationFolder(Parcel in) {
        id = in.readString();
        pid = in.readString();
        name = in.readString();
        level = in.readInt();
        ignored = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        listSubFolder = in.createStringArrayList();
        // Null lists written by writeStringList and writeTypedList read back as null, not as empty
        // lists.
        mlist = in.createTypedArrayList(ConversationItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(pid);
        dest.writeString(name);
        dest.writeInt(level);
        dest.writeInt(ignored);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeStringList(listSubFolder);
        dest.writeTypedList(mlist);
    }

    public static final Creator<ConversationFolder> CREATOR = new Creator<ConversationFolder>() {
        @Override
        public ConversationFolder createFromParcel(Parcel in) {
            return new ConversationFolder(in);
        }

        @Override
        public ConversationFolder[] newArray(int size) {
            return new ConversationFolder[size];
        }
    };

    /** A folder at the top level. */
    public boolean isLevel1() {
        // Level 0, the default when no level was set, also counts as top. Levels 0 and 1 return
        // true; 2 returns false.
        return level <= 1;
    }
}
