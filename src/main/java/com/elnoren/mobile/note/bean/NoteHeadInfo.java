/*
 * Carries the header of a note (title, content, creator, counts, several int state flags, a logo,
 * a folder and a list of NoticePersonnelInfo receivers) as public fields with getters and setters,
 * and makes it Parcelable. writeToParcel flattens the 23 scalar fields and then the list, the
 * Parcel constructor rebuilds them in the same order, and CREATOR links the two for Android. The
 * no-arg constructor leaves every string and the list null and every int zero, so values come
 * later through setters or direct field access.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;

import java.util.ArrayList;

public class NoteHeadInfo implements Parcelable {
    public String puid;
    public String title;
    public String content;
    public String createName;
    public String createTime;
    /**
     * readCount is stored as a String while replyCount is an int; neither is parsed or checked
     * here.
     */
    public String readCount;
    /**
     * No range is checked for this or any other int flag in the class; whatever value is set is
     * written and read back unchanged.
     */
    public int hasDelete;
    public int hasEdit;
    public int openedState;
    public String updateTime;
    public String updateText;
    public int hasReader;
    public int hasRestore;
    public String cid;
    public String logo;
    public int replyCount;
    public String unit;
    public String folderName;
    public String readStatisticUrl;
    public int hasRecall;
    public int hasRelease;
    public int isSummary;
    public int webtype;



    /**
     * These accessors sit apart from the others but behave the same way. In the parcel, hasRelease
     * is written and read last among the ints, after webtype, not in its declaration position.
     */
    public int getHasRelease(){
        return hasRelease;
    }

    public void setHasRelease(int hasRelease){
        this.hasRelease = hasRelease;
    }
    /**
     * May be null, as it is after the no-arg constructor; it is parcelled after every scalar
     * field.
     */
    public ArrayList<NoticePersonnelInfo> receiveParams;

    public NoteHeadInfo() {
    }

    public int getWebtype() {
        return webtype;
    }

    public void setWebtype(int webtype) {
        this.webtype = webtype;
    }

    public String getCid() {
        return cid;
    }

    public String getContent() {
        return content;
    }

    public String getCreateName() {
        return createName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getHasDelete() {
        return hasDelete;
    }

    public int getHasEdit() {
        return hasEdit;
    }

    public int getHasReader() {
        return hasReader;
    }

    public int getHasRecall() {
        return hasRecall;
    }

    public int getHasRestore() {
        return hasRestore;
    }

    public int getIsSummary() {
        return isSummary;
    }

    public String getLogo() {
        return logo;
    }

    public int getOpenedState() {
        return openedState;
    }

    public String getPuid() {
        return puid;
    }

    public String getReadCount() {
        return readCount;
    }

    public String getReadStatisticUrl() {
        return readStatisticUrl;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries changes this
     * object.
     */
    public ArrayList<NoticePersonnelInfo> getReceiveParams() {
        return receiveParams;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return unit;
    }

    public String getUpdateText() {
        return updateText;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setHasDelete(int hasDelete) {
        this.hasDelete = hasDelete;
    }

    public void setHasEdit(int hasEdit) {
        this.hasEdit = hasEdit;
    }

    public void setHasReader(int hasReader) {
        this.hasReader = hasReader;
    }

    public void setHasRecall(int hasRecall) {
        this.hasRecall = hasRecall;
    }

    public void setHasRestore(int hasRestore) {
        this.hasRestore = hasRestore;
    }

    public void setIsSummary(int isSummary) {
        this.isSummary = isSummary;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public void setReadStatisticUrl(String readStatisticUrl) {
        this.readStatisticUrl = readStatisticUrl;
    }

    /**
     * Keeps the caller's list by reference; later changes the caller makes to it show up here and
     * in the next writeToParcel.
     */
    public void setReceiveParams(ArrayList<NoticePersonnelInfo> receiveParams) {
        this.receiveParams = receiveParams;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Returns 0, declaring no special objects; the receiver elements' own describeContents is not
     * consulted.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format for this class. The Parcel constructor below reads the
     * same 23 scalar fields and then the list, in this sequence. Inserting, removing or reordering
     * a line here without the same change there corrupts every field after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.puid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.createName);
        dest.writeString(this.createTime);
        dest.writeString(this.readCount);
        dest.writeInt(this.hasDelete);
        dest.writeInt(this.hasEdit);
        dest.writeInt(this.openedState);
        dest.writeString(this.updateTime);
        dest.writeString(this.updateText);
        dest.writeInt(this.hasReader);
        dest.writeInt(this.hasRestore);
        dest.writeString(this.cid);
        dest.writeString(this.logo);
        dest.writeInt(this.replyCount);
        dest.writeString(this.unit);
        dest.writeString(this.folderName);
        dest.writeString(this.readStatisticUrl);
        dest.writeInt(this.hasRecall);
        dest.writeInt(this.isSummary);
        dest.writeInt(this.webtype);
        dest.writeInt(this.hasRelease);
        // writeTypedList writes each element through its own writeToParcel without a class name,
        // so the reader must name NoticePersonnelInfo.CREATOR. A null list is written as a marker
        // and read back as null.
        dest.writeTypedList(this.receiveParams);
    }

    /**
     * Must match writeToParcel field for field. For example, if a new int were written after
     * webtype but not read here, hasRelease would receive that int. The list would then be read
     * from the wrong offset.
     */
    public NoteHeadInfo(Parcel in) {
        this.puid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.createName = in.readString();
        this.createTime = in.readString();
        this.readCount = in.readString();
        this.hasDelete = in.readInt();
        this.hasEdit = in.readInt();
        this.openedState = in.readInt();
        this.updateTime = in.readString();
        this.updateText = in.readString();
        this.hasReader = in.readInt();
        this.hasRestore = in.readInt();
        this.cid = in.readString();
        this.logo = in.readString();
        this.replyCount = in.readInt();
        this.unit = in.readString();
        this.folderName = in.readString();
        this.readStatisticUrl = in.readString();
        this.hasRecall = in.readInt();
        this.isSummary = in.readInt();
        this.webtype = in.readInt();
        this.hasRelease = in.readInt();
        // Builds a new ArrayList from the parcelled elements using their CREATOR, or gives null if
        // the writer's list was null.
        this.receiveParams = in.createTypedArrayList(NoticePersonnelInfo.CREATOR);
    }

    /**
     * Android looks up this field by its exact name and public static final modifiers when
     * unmarshalling a NoteHeadInfo.
     */
    public static final Creator<NoteHeadInfo> CREATOR = new Creator<NoteHeadInfo>() {
        @Override
        public NoteHeadInfo createFromParcel(Parcel source) {
            return new NoteHeadInfo(source);
        }

        // Gives Parcel an array of nulls of the requested size when it reads arrays of this type.
        @Override
        public NoteHeadInfo[] newArray(int size) {
            return new NoteHeadInfo[size];
        }
    };
}
