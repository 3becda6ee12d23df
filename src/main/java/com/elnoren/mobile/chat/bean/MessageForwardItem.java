/*
 * Carries one message of a forward record: its id, sender, send time, type and content, plus a
 * local file, a voice length and attachments. Ordering compares send times only, so sorting a list
 * puts the earliest message first.
 */
package com.elnoren.mobile.chat.bean;

import com.elnoren.mobile.attachment.Attachment;
import java.io.File;
import java.util.List;

/**
 * One forwarded message as the server's forward record keeps it (type 1 text, 2 picture, 3 voice).
 * Items sort in the order they were sent.
 */
public class MessageForwardItem implements Comparable<MessageForwardItem> {
    private String msgId;
    private String uid;
    /**
     * Set only through setSend_time and read only by compareTo. Two items with the same time
     * compare as equal, even when their ids differ.
     */
    private long send_time;
    private int type;
    private String content;
    private String text;
    /**
     * Marked transient, so serialization that honours the modifier leaves the local file out.
     */
    private transient File file;
    private int voiceLength;
    private List<Attachment> attachment;
    private Attachment attach;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public Attachment getAttach() {
        return attach;
    }

    @Override
    public int compareTo(MessageForwardItem other) {
        // Long.compare has no overflow, unlike a subtraction. Example: times 100 and 200 give -1,
        // so the item sent at 100 sorts first.
        return Long.compare(send_time, other.send_time);
    }
}
