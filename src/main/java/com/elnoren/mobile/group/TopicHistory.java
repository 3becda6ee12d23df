/*
 * Stores a draft of a topic or note, including its text, rich-text content, group ids and
 * attachment choices, and passes it between components as a Parcelable. The pending attachment is
 * kept in two forms, an Attachment object and its JSON string. The getters convert lazily between
 * the two forms through JsonParser, and each setter clears the other form. writeToParcel and the
 * Parcel constructor move the fields in one fixed order, which ends with folder_uuid rather than
 * following declaration order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;

import json.JsonParser;
import com.google.gson.reflect.TypeToken;

public class TopicHistory implements Parcelable {
    public String uid; // 创建话题用户id
    public String content;
    public String title;
    public String groupId;
    public String groupBBSId;
    public String selectImg; // 截取内容的前面一张图片
    public String attachments; // 选择的文件
    /**
     * Either this field or tempAttachment_str may hold the form last set, so read both through
     * their getters, which fill in the missing form.
     */
    public Attachment tempAttachment;
    public String tempAttachment_str;
    public String uuid;
    //是否是正常退出后保存的草稿
    public int isNormalSave;
    public String rtfContent;
    public int isRtf;
    public String folder_uuid;//专题名称id
    public String mFordId;//专题存储id
    public String tags;//笔记标签
    public String chapterId;//节id
    public String describes;//描述

    public long createTime;
    public long updateTime;
    public String noteContent; //笔记内容
    public int isEdit;

    public TopicHistory() {
        super();
    }

    public String getAttachments() {
        return attachments;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDescribes() {
        return describes;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    /**
     * getFordId and getmFordId both return mFordId, and setFordId and setmFordId both assign it,
     * so either pair may be used.
     */
    public String getFordId() {
        return mFordId;
    }

    public String getGroupBBSId() {
        return groupBBSId;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getIsEdit() {
        return isEdit;
    }

    public int getIsNormalSave() {
        return isNormalSave;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public String getRtfContent() {
        return rtfContent;
    }

    public String getSelectImg() {
        return selectImg;
    }

    public String getTags() {
        return tags;
    }

    public Attachment getTempAttachment() {
        // Parses the JSON only when no object is cached and the string is non-empty, then keeps
        // the parsed object so later calls skip parsing. An empty or null string leaves the result
        // null.
        if (null == tempAttachment && !TextUtils.isEmpty(tempAttachment_str)) {
            tempAttachment = JsonParser.getInstance().fromJson(tempAttachment_str, new TypeToken<Attachment>() {
            }.getType());
        }
        return tempAttachment;
    }

    public String getTempAttachment_str() {
        // When an object is present it is re-serialized on every call, so edits made to the
        // returned Attachment show up in the string. For example, after setTempAttachment_str(s)
        // and then getTempAttachment(), this returns JsonParser's serialization of the parsed
        // object, not necessarily s verbatim.
        if (null != tempAttachment) {
            tempAttachment_str = JsonParser.getInstance().toJson(tempAttachment);
        }
        return tempAttachment_str;
    }

    public String getTitle() {
        return title;
    }

    public String getUid() {
        return uid;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public String getmFordId() {
        return mFordId;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDescribes(String describes) {
        this.describes = describes;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public void setFordId(String fordId) {
        this.mFordId = fordId;
    }

    public void setGroupBBSId(String groupBBSId) {
        this.groupBBSId = groupBBSId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }

    public void setIsNormalSave(int isNormalSave) {
        this.isNormalSave = isNormalSave;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public void setRtfContent(String rtfContent) {
        this.rtfContent = rtfContent;
    }

    public void setSelectImg(String selectImg) {
        this.selectImg = selectImg;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTempAttachment(Attachment tempAttachment) {
        // Clearing the string keeps getTempAttachment_str from returning the JSON of an earlier
        // attachment when the new one is null.
        this.tempAttachment_str = null;
        this.tempAttachment = tempAttachment;
    }

    public void setTempAttachment_str(String tempAttachment_str) {
        // Clearing the object makes getTempAttachment parse the new string on its next call
        // instead of returning an older cached attachment.
        this.tempAttachment = null;
        this.tempAttachment_str = tempAttachment_str;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setmFordId(String mFordId) {
        this.mFordId = mFordId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout and must match the Parcel constructor exactly.
        // folder_uuid is written last even though it is declared earlier, so a new field goes
        // after it on both sides.
        dest.writeString(uid);
        dest.writeString(content);
        dest.writeString(title);
        dest.writeString(groupId);
        dest.writeString(groupBBSId);
        dest.writeString(selectImg);
        dest.writeString(attachments);
        // Both attachment forms are written as they currently stand, without converting one to the
        // other, so a draft can carry either form or both.
        dest.writeParcelable(tempAttachment, flags);
        dest.writeString(tempAttachment_str);
        dest.writeString(uuid);
        dest.writeInt(isNormalSave);
        dest.writeString(rtfContent);
        dest.writeInt(isRtf);
        dest.writeString(mFordId);
        dest.writeString(tags);
        dest.writeString(chapterId);
        dest.writeString(describes);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(noteContent);
        dest.writeInt(isEdit);
        dest.writeString(folder_uuid);
    }

    /**
     * Reads the same sequence that writeToParcel writes; readParcelable returns null if a null
     * attachment was written.
     */
    public TopicHistory(Parcel in) {
        uid = in.readString();
        content = in.readString();
        title = in.readString();
        groupId = in.readString();
        groupBBSId = in.readString();
        selectImg = in.readString();
        attachments = in.readString();
        tempAttachment = in.readParcelable(Attachment.class.getClassLoader());
        tempAttachment_str = in.readString();
        uuid = in.readString();
        isNormalSave = in.readInt();
        rtfContent = in.readString();
        isRtf = in.readInt();
        mFordId = in.readString();
        tags = in.readString();
        chapterId = in.readString();
        describes = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        noteContent = in.readString();
        isEdit = in.readInt();
        folder_uuid = in.readString();
    }

    /**
     * The framework finds this field by the name CREATOR and uses it to rebuild drafts from a
     * Parcel.
     */
    public static final Creator<TopicHistory> CREATOR = new Creator<TopicHistory>() {
        @Override
        public TopicHistory createFromParcel(Parcel in) {
            return new TopicHistory(in);
        }

        @Override
        public TopicHistory[] newArray(int size) {
            return new TopicHistory[size];
        }
    };
}
