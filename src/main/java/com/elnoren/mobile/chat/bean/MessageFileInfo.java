/*
 * Holds one file attachment record from a chat conversation and passes it between Android
 * components as a Parcelable. The attachment is kept in two forms, the parsed Attachment and its
 * JSON text. Each getter fills its form from the other the first time it is asked and finds its
 * own form missing. The setter for one form clears the other, so the getter rebuilds it from the
 * new value. Equality and hashing use only msgId, so two records for the same message count as one
 * entry in sets and maps.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;

import json.JsonParser;
import app.attachment.AttachmentParser;

import java.util.Objects;

/**
 * 聊天记录的文件下载实体类
 *
 */
public class MessageFileInfo
        implements Parcelable {
    public int id; //id
    public String conversationId; //会话id
    public String msgId; //消息id
    public Attachment attachment; // 附件信息实体
    public String attachStr; // 附件信息字符串
    public long send_time; //发送时间
    public String title; //标题
    public String tuid; //发布者id
    public String name; //发布者名称
    public int status; //状态
    public int sync; //同步状态
    public int attachmentType;
    public long topTime;

    /**
     * Two records are equal when their msgId values match, including when both are null; id and
     * every other field are ignored.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || MessageFileInfo.class != o.getClass()) return false;
        MessageFileInfo that = (MessageFileInfo) o;
        return Objects.equals(msgId, that.msgId);
    }

    /**
     * Hashes only msgId so it stays consistent with equals.
     */
    public int hashCode() {
        return Objects.hash(msgId);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Dropping the JSON text while attachment is kept makes the next getAttachStr call serialize
     * the current attachment again.
     */
    public void clearAttachStr(){
        attachStr = null;
    }
    
	/**
	 * Serializes lazily, only when the text is null or empty and an attachment is present.
	 * Otherwise it returns the stored text as is, which is null when both forms are absent.
	 */
	public String getAttachStr() {
	      if(TextUtils.isEmpty(attachStr) && attachment != null) {
        	// 将实体转换为 json数据
            com.google.gson.Gson jsonParser = JsonParser.getInstance();  
            attachStr = jsonParser.toJson(attachment);
        }
        return attachStr;
    }
	
    /**
     * Parses lazily from attachStr when no attachment is held. A successful parse also copies the
     * attachment's type into attachmentType, so code reading that field sees it. A null parse
     * result leaves attachment null, so the next call parses again.
     */
    public Attachment getAttachment() {
        if(attachment == null && !TextUtils.isEmpty(attachStr)) {
            // 将 json数据转换为实体
            attachment = AttachmentParser.parseAttachment(attachStr);
            if(attachment != null){
                setAttachmentType(attachment.getAttachmentType());
            }
        }
        return attachment;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public int getId() {
        return id;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getName() {
        return name;
    }

    public long getSend_time() {
        return send_time;
    }

    public int getStatus() {
        return status;
    }

    public int getSync() {
        return sync;
    }

    public String getTitle() {
        return title;
    }

    public long getTopTime() {
        return topTime;
    }

    public String getTuid() {
        return tuid;
    }

    /**
     * Replacing the text discards the parsed attachment, so getAttachment rebuilds it from the new
     * text.
     */
    public void setAttachStr(String attachStr){
        this.attachStr = attachStr;
        attachment = null;
    }

    /**
     * Setting the parsed form discards the JSON text, so getAttachStr regenerates it from this
     * attachment.
     */
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
        this.attachStr = null;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    /**
     * The write order here must match the reads in the Parcel constructor one for one; changing
     * either side alone shifts every later value to the wrong field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.conversationId);
        dest.writeString(this.msgId);
        dest.writeParcelable(this.attachment, flags);
        dest.writeString(this.attachStr);
        dest.writeLong(this.send_time);
        dest.writeString(this.title);
        dest.writeString(this.tuid);
        dest.writeString(this.name);
        dest.writeInt(this.status);
        dest.writeInt(this.sync);
    }

    public static final Parcelable.Creator<MessageFileInfo> CREATOR = new Parcelable.Creator<MessageFileInfo>() {
        @Override
        public MessageFileInfo createFromParcel(Parcel source) {
            return new MessageFileInfo(source);
        }

        @Override
        public MessageFileInfo[] newArray(int size) {
            return new MessageFileInfo[size];
        }
    };

    public MessageFileInfo() {
    }

    public MessageFileInfo(Parcel in) {
        this.id = in.readInt();
        this.conversationId = in.readString();
        this.msgId = in.readString();
        // Uses Attachment's class loader so the nested Parcelable class can be resolved while
        // reading.
        this.attachment = in.readParcelable(Attachment.class.getClassLoader());
        this.attachStr = in.readString();
        this.send_time = in.readLong();
        this.title = in.readString();
        this.tuid = in.readString();
        this.name = in.readString();
        this.status = in.readInt();
        this.sync = in.readInt();
    }
}
