/*
 * Extends Note with data about who wrote the note and how others reacted: author, notebook name,
 * visibility, praise, reply and read counts, the last reply and praising users. Two factories
 * build one from a plain Note through a shared field copy, either with all its fields or from its
 * reduced form. When parcelled, the parent's fields come first and then this class's own.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.resource.flower.UserFlower;

import java.util.List;

/**
 * 一条别人可见的笔记（分享、动态、笔记本列表）：笔记本身加上作者、笔记本、赞、回复和阅读数。
 */
public class NoteInfo extends Note {
    private String createrId;
    private String createrName;
    private String createrPic;
    private String createrPuid;
    private String schoolname;
    private String notebookName;
    private int openedState;
    /**
     * Image count; copy sets it from the size of the source note's image list, or 0 when that list
     * is null.
     */
    private int imgs_size;
    private int isPraise;
    private int praise_count;
    private int reply_count;
    private int readCount;
    private int readPersonCount;
    private String updateText;
    private String url;
    private LastReply lastReply;
    private List<PraiseUser> praise_users;
    private UserAuth userAuth;
    private UserFlower flowerData;
    /**
     * transient, so Java serialization skips it; it is not written to a Parcel either, so a
     * rebuilt NoteInfo starts with false.
     */
    private transient boolean praiseing;

    public NoteInfo() {
    }

    /**
     * 由本地笔记生成，保留笔记的全部字段。
     */
    public static NoteInfo convertFromNote(Note note) {
        // The result shares the note's lists and objects, since copy assigns references rather
        // than duplicating them.
        NoteInfo info = new NoteInfo();
        copy(note, info);
        return info;
    }

    /**
     * 由本地笔记生成列表用的精简副本（标题、内容截短，不带附件）。
     */
    public static NoteInfo convertFromNote2(Note note) {
        NoteInfo info = new NoteInfo();
        // Copies from the reduced note; when that has no image list, the full note's list is used
        // instead.
        copy(note.convertToReduceNote(), info);
        if (info.imgs == null) {
            info.imgs = note.getImgs();
        }
        return info;
    }

    /**
     * Assigns each Note field directly, so lists such as imgs and attachments end up shared
     * between the two objects; author, counts and other NoteInfo fields are left untouched. A
     * field added to Note must also be added here, or it is lost in conversion.
     */
    private static void copy(Note from, NoteInfo to) {
        to.cid = from.cid;
        to.notebookCid = from.notebookCid;
        to.title = from.title;
        to.content = from.content;
        to.createTime = from.createTime;
        to.updateTime = from.updateTime;
        to.imgs = from.imgs;
        to.imgsStr = from.imgsStr;
        to.top = from.top;
        to.type = from.type;
        to.sort = from.sort;
        to.version = from.version;
        to.editStatus = from.editStatus;
        to.attachment = from.attachment;
        to.shareUrl = from.shareUrl;
        to.attachments = from.attachments;
        to.userId = from.userId;
        to.picture_uploaded = from.picture_uploaded;
        to.relationId = from.relationId;
        to.tag = from.tag;
        to.editorId = from.editorId;
        to.editorData = from.editorData;
        to.isRtf = from.isRtf;
        to.resourcesType = from.resourcesType;
        to.resourcesId = from.resourcesId;
        to.extension = from.extension;
        to.note_uuid = from.note_uuid;
        to.category = from.category;
        to.readStatisticUrl = from.readStatisticUrl;
        // Derived from from.imgs: a list of 3 images gives 3, and a null list gives 0.
        to.imgs_size = from.imgs == null ? 0 : from.imgs.size();
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getCreaterPic() {
        return createrPic;
    }

    public void setCreaterPic(String createrPic) {
        this.createrPic = createrPic;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public int getImgs_size() {
        return imgs_size;
    }

    public void setImgs_size(int imgs_size) {
        this.imgs_size = imgs_size;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public LastReply getLastReply() {
        return lastReply;
    }

    public void setLastReply(LastReply lastReply) {
        this.lastReply = lastReply;
    }

    public List<PraiseUser> getPraise_users() {
        return praise_users;
    }

    public void setPraise_users(List<PraiseUser> praise_users) {
        this.praise_users = praise_users;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public UserFlower getFlowerData() {
        return flowerData;
    }

    public void setFlowerData(UserFlower flowerData) {
        this.flowerData = flowerData;
    }

    public boolean isPraiseing() {
        return praiseing;
    }

    public void setPraiseing(boolean praiseing) {
        this.praiseing = praiseing;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes its fields first, and the field order below must match the Parcel
        // constructor exactly.
        super.writeToParcel(dest, flags);
        dest.writeString(createrId);
        dest.writeString(createrName);
        dest.writeString(createrPic);
        dest.writeString(createrPuid);
        dest.writeString(schoolname);
        dest.writeString(notebookName);
        dest.writeInt(openedState);
        dest.writeInt(imgs_size);
        dest.writeInt(isPraise);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeInt(readCount);
        dest.writeInt(readPersonCount);
        dest.writeString(updateText);
        dest.writeString(url);
        dest.writeParcelable(lastReply, flags);
        // Written as a typed list so the reader can rebuild it with PraiseUser.CREATOR; a null
        // list is read back as null.
        dest.writeTypedList(praise_users);
        dest.writeParcelable(userAuth, flags);
    }

    protected NoteInfo(Parcel in) {
        // super(in) must come first because the parent's fields lead the Parcel.
        super(in);
        createrId = in.readString();
        createrName = in.readString();
        createrPic = in.readString();
        createrPuid = in.readString();
        schoolname = in.readString();
        notebookName = in.readString();
        openedState = in.readInt();
        imgs_size = in.readInt();
        isPraise = in.readInt();
        praise_count = in.readInt();
        reply_count = in.readInt();
        readCount = in.readInt();
        readPersonCount = in.readInt();
        updateText = in.readString();
        url = in.readString();
        // Each nested object is read with its own class's class loader so the concrete type
        // resolves.
        lastReply = in.readParcelable(LastReply.class.getClassLoader());
        praise_users = in.createTypedArrayList(PraiseUser.CREATOR);
        userAuth = in.readParcelable(UserAuth.class.getClassLoader());
    }

    /**
     * Android finds this static field by name to rebuild NoteInfo objects, and arrays of them,
     * from a Parcel.
     */
    public static final Parcelable.Creator<NoteInfo> CREATOR = new Parcelable.Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel source) {
            return new NoteInfo(source);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };
}
