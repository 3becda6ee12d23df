package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.model.AttNoteBook;

/**
 * 笔记本（文件夹）：本地表 note_book2 的一行，也是服务器笔记本列表的一项。
 * openedState: 0 私有, 1 好友可见, 2 小组可见, 3 公开 ...
 * operable: 0 when the server says the account may not change the notebook, else 1 (also for a notebook made here).
 */
public class NoteBook implements Parcelable {
    private String cid;
    private String pcid;
    private String name;
    private String introduce;
    private int version;
    private int editStatus;
    private int openedState;
    private int top;
    private String friendsGroupIds;
    private String circleGroupIds;
    private String groupInfos;
    private String usersGroupId;
    private String deptIds;
    private double sort;
    private int level = 1;
    private int subNoteBookCount;
    private long createTime;
    private long updateTime;
    private String tag;
    private int canSync;
    private int operable = 1;
    private int displayable;
    private String createrPuid;
    private int deleted;
    private int numCount;
    private boolean showIcon = true;

    public NoteBook() {
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPcid() {
        return pcid;
    }

    public void setPcid(String pcid) {
        this.pcid = pcid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public String getFriendsGroupIds() {
        return friendsGroupIds;
    }

    public void setFriendsGroupIds(String friendsGroupIds) {
        this.friendsGroupIds = friendsGroupIds;
    }

    public String getCircleGroupIds() {
        return circleGroupIds;
    }

    public void setCircleGroupIds(String circleGroupIds) {
        this.circleGroupIds = circleGroupIds;
    }

    public String getGroupInfos() {
        return groupInfos;
    }

    public void setGroupInfos(String groupInfos) {
        this.groupInfos = groupInfos;
    }

    public String getUsersGroupId() {
        return usersGroupId;
    }

    public void setUsersGroupId(String usersGroupId) {
        this.usersGroupId = usersGroupId;
    }

    public String getDeptIds() {
        return deptIds;
    }

    public void setDeptIds(String deptIds) {
        this.deptIds = deptIds;
    }

    public double getSort() {
        return sort;
    }

    public void setSort(double sort) {
        this.sort = sort;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSubNoteBookCount() {
        return subNoteBookCount;
    }

    public void setSubNoteBookCount(int subNoteBookCount) {
        this.subNoteBookCount = subNoteBookCount;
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getCanSync() {
        return canSync;
    }

    public void setCanSync(int canSync) {
        this.canSync = canSync;
    }

    public int getOperable() {
        return operable;
    }

    public void setOperable(int operable) {
        this.operable = operable;
    }

    public int getDisplayable() {
        return displayable;
    }

    public void setDisplayable(int displayable) {
        this.displayable = displayable;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getNumCount() {
        return numCount;
    }

    public void setNumCount(int numCount) {
        this.numCount = numCount;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    /**
     * 公开范围（状态、好友分组、小组、用户组、部门、说明）与 other 不同时为 true。
     */
    public boolean isChangedOpenedState(NoteBook other) {
        if (other == null) {
            return true;
        }
        return openedState != other.openedState
                || !TextUtils.equals(friendsGroupIds, other.friendsGroupIds)
                || !TextUtils.equals(circleGroupIds, other.circleGroupIds)
                || !TextUtils.equals(usersGroupId, other.usersGroupId)
                || !TextUtils.equals(deptIds, other.deptIds)
                || !TextUtils.equals(groupInfos, other.groupInfos);
    }

    public AttNoteBook getAttNoteBook() {
        AttNoteBook attNoteBook = new AttNoteBook();
        attNoteBook.setCid(cid);
        attNoteBook.setPcid(pcid);
        attNoteBook.setName(name);
        attNoteBook.setIntroduce(introduce);
        attNoteBook.setOpenedState(openedState);
        attNoteBook.setTop(top);
        attNoteBook.setCreaterPuid(createrPuid);
        attNoteBook.setShowIcon(showIcon);
        return attNoteBook;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NoteBook)) {
            return false;
        }
        NoteBook other = (NoteBook) o;
        return TextUtils.equals(cid, other.cid)
                && TextUtils.equals(pcid, other.pcid)
                && TextUtils.equals(name, other.name)
                && TextUtils.equals(introduce, other.introduce)
                && TextUtils.equals(tag, other.tag)
                && top == other.top
                && Double.compare(sort, other.sort) == 0
                && !isChangedOpenedState(other);
    }

    @Override
    public int hashCode() {
        return cid == null ? 0 : cid.hashCode();
    }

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
        dest.writeInt(version);
        dest.writeInt(editStatus);
        dest.writeInt(openedState);
        dest.writeInt(top);
        dest.writeString(friendsGroupIds);
        dest.writeString(circleGroupIds);
        dest.writeString(groupInfos);
        dest.writeString(usersGroupId);
        dest.writeString(deptIds);
        dest.writeDouble(sort);
        dest.writeInt(level);
        dest.writeInt(subNoteBookCount);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(tag);
        dest.writeInt(canSync);
        dest.writeInt(operable);
        dest.writeInt(displayable);
        dest.writeString(createrPuid);
        dest.writeInt(deleted);
        dest.writeInt(numCount);
        dest.writeByte(showIcon ? (byte) 1 : (byte) 0);
    }

    protected NoteBook(Parcel in) {
        cid = in.readString();
        pcid = in.readString();
        name = in.readString();
        introduce = in.readString();
        version = in.readInt();
        editStatus = in.readInt();
        openedState = in.readInt();
        top = in.readInt();
        friendsGroupIds = in.readString();
        circleGroupIds = in.readString();
        groupInfos = in.readString();
        usersGroupId = in.readString();
        deptIds = in.readString();
        sort = in.readDouble();
        level = in.readInt();
        subNoteBookCount = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        tag = in.readString();
        canSync = in.readInt();
        operable = in.readInt();
        displayable = in.readInt();
        createrPuid = in.readString();
        deleted = in.readInt();
        numCount = in.readInt();
        showIcon = in.readByte() != 0;
    }

    public static final Creator<NoteBook> CREATOR = new Creator<NoteBook>() {
        @Override
        public NoteBook createFromParcel(Parcel in) {
            return new NoteBook(in);
        }

        @Override
        public NoteBook[] newArray(int size) {
            return new NoteBook[size];
        }
    };
}
