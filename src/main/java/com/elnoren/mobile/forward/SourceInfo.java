/*
 * Holds what a forwarded topic came from. Its fields have setters but no getters, so outside code
 * can read them back only through reflection.
 */
package com.elnoren.mobile.forward;

import com.elnoren.mobile.attachment.Attachment;
import java.util.List;

/**
 * What a forwarded topic came from: its kind, circle, creator and topic, and its attachments.
 */
public class SourceInfo {
    private int type;
    private int source_type;
    private String source_circles;
    private String source_createrId;
    private String source_topicId;
    /**
     * The reference is stored as given and not copied, so later changes the caller makes to the
     * list show here too.
     */
    private List<Attachment> attachment;

    public void setType(int type) {
        this.type = type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public void setSource_circles(String source_circles) {
        this.source_circles = source_circles;
    }

    public void setSource_createrId(String source_createrId) {
        this.source_createrId = source_createrId;
    }

    public void setSource_topicId(String source_topicId) {
        this.source_topicId = source_topicId;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }
}
