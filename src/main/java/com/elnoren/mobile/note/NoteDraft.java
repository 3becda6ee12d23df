/*
 * Holds a draft of a note as stored on the server: its ids, title, plain and rich-text content,
 * flags, times, images and attachments.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

/**
 * 服务器上的笔记草稿。
 */
public class NoteDraft {
    private String cid;
    /**
     * noteCid is the only field with a setter; every other value can only be read through this
     * class.
     */
    private String noteCid;
    private String notebookCid;
    private String title;
    private String content;
    private String rtf_content;
    private int isRtf;
    private int deleted;
    private long createTime;
    private long updateTime;
    private ArrayList<NoteImage> imgs;
    private ArrayList<Attachment> attachment;

    public String getCid() {
        return cid;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getRtf_content() {
        return rtf_content;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public int getDeleted() {
        return deleted;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Returns the list itself rather than a copy, or null when no images were set; getAttachment
     * behaves the same way.
     */
    public ArrayList<NoteImage> getImgs() {
        return imgs;
    }

    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }
}
