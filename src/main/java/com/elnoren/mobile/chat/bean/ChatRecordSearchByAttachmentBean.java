/*
 * Pairs one attachment from a chat's history with its sender as a ContactPersonInfo, a display
 * name and a time, for a file search result. Every field has a setter and none is checked, so any
 * may be null or 0.
 */
package com.elnoren.mobile.chat.bean;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.mobile.attachment.Attachment;

/**
 * One hit of a chat's file history: the attachment, who sent it and when.
 */
public class ChatRecordSearchByAttachmentBean {
    private String name;
    private long time;
    private ContactPersonInfo user;
    private Attachment attachment;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public ContactPersonInfo getUser() {
        return user;
    }

    public void setUser(ContactPersonInfo user) {
        this.user = user;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }
}
