package com.elnoren.mobile.attachment.bean;

import com.elnoren.mobile.attachment.Attachment;

/**
 * An attachment waiting to be uploaded with a post: its id, type, where it came from and whether it is up.
 */
public class UploadAttachment {
    private String id;
    private Attachment attachment;
    private int attachmentType;
    private int from;
    private int isUploaded;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }
}
