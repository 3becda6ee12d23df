/*
 * Models cells of a chat's picture and video history. ItemType separates a date-label cell, which
 * uses label, from a content cell, which uses message, attachment and topicImage. compareTo orders
 * cells by time.
 */
package com.elnoren.mobile.chat.bean;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicImage;
import com.hyphenate.chat.EMMessage;

/**
 * One cell of a chat's picture/video history: a date label, or a message with its attachment.
 * Cells sort newest first.
 */
public class ChatRecordSearchByPicItemBean implements Comparable<ChatRecordSearchByPicItemBean> {
    private ItemType type;
    private String label;
    private long time;
    private EMMessage message;
    private Attachment attachment;
    private TopicImage topicImage;

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public EMMessage getMessage() {
        return message;
    }

    public void setMessage(EMMessage message) {
        this.message = message;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public TopicImage getTopicImage() {
        return topicImage;
    }

    public void setTopicImage(TopicImage topicImage) {
        this.topicImage = topicImage;
    }

    @Override
    public int compareTo(ChatRecordSearchByPicItemBean other) {
        // The arguments are swapped to reverse the order. For times 200 and 100, the 200 cell gets
        // compare(100, 200) = -1, so it sorts first. Long.compare avoids the overflow a
        // subtraction could cause. Equal times give 0, so a stable sort keeps their insertion
        // order.
        return Long.compare(other.time, time);
    }

    public enum ItemType {TYPE_LABEL, TYPE_PIC}
}
