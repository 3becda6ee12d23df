/*
 * Carries one chat message together with its conversation's id, name, type and owner, so it can be
 * handed between Android components as a Parcelable. Apart from the Parcel code, the class
 * consists only of public fields with matching getters and setters. writeToParcel and the Parcel
 * constructor must handle the eight fields in the same order, strings and numbers alike. CREATOR
 * is the entry point Android uses to rebuild instances from a Parcel.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AttChatMessage implements Parcelable {

    public String conversationId;
    public String conversationName;
    /**
     * Kept as a raw int. Nothing in this class checks or names its values.
     */
    public int conversationType;
    public String conversationOwner; // 创建者UID
    public String messageId;// 消息id
    public String messageSender;// 发送消息用户ID
    public String messageContent;// 消息内容
    /**
     * Written with writeLong, so the full 64-bit value survives the parcel.
     */
    public long messageTime;

    public AttChatMessage() {
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationName() {
        return conversationName;
    }

    public void setConversationName(String conversationName) {
        this.conversationName = conversationName;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public String getConversationOwner() {
        return conversationOwner;
    }

    public void setConversationOwner(String conversationOwner) {
        this.conversationOwner = conversationOwner;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageSender() {
        return messageSender;
    }

    public void setMessageSender(String messageSender) {
        this.messageSender = messageSender;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write pairs with the read in the same position in AttChatMessage(Parcel). Swapping
        // two strings here would silently swap those fields on the other side.
        dest.writeString(this.conversationId);
        dest.writeString(this.conversationName);
        dest.writeInt(this.conversationType);
        dest.writeString(this.conversationOwner);
        dest.writeString(this.messageId);
        dest.writeString(this.messageSender);
        dest.writeString(this.messageContent);
        dest.writeLong(this.messageTime);
    }

    /**
     * Reads back in write order. Reading an int where a string was written would shift every later
     * field out of step.
     */
    public AttChatMessage(Parcel in) {
        this.conversationId = in.readString();
        this.conversationName = in.readString();
        this.conversationType = in.readInt();
        this.conversationOwner = in.readString();
        this.messageId = in.readString();
        this.messageSender = in.readString();
        this.messageContent = in.readString();
        this.messageTime = in.readLong();
    }

    /**
     * Android uses this static CREATOR to rebuild single messages and arrays of them from a
     * Parcel.
     */
    public static final Creator<AttChatMessage> CREATOR = new Creator<AttChatMessage>() {
        @Override
        public AttChatMessage createFromParcel(Parcel source) {
            return new AttChatMessage(source);
        }

        @Override
        public AttChatMessage[] newArray(int size) {
            return new AttChatMessage[size];
        }
    };
}
