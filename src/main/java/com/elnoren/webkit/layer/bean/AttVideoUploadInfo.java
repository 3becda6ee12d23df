package com.elnoren.webkit.layer.bean;

/**
 * Where the upload of a video attachment in the editor stands: which attachment (cId), bytes sent
 * (length) of size, the upload state and when it was reported.
 */
public class AttVideoUploadInfo {
    private final String cId;
    private final long length;
    private final long size;
    private final int state;
    private final long timeTag;

    public AttVideoUploadInfo(String cId, long length, long size, int state, long timeTag) {
        this.cId = cId;
        this.length = length;
        this.size = size;
        this.state = state;
        this.timeTag = timeTag;
    }

    public String getCId() {
        return cId;
    }

    public long getLength() {
        return length;
    }

    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    public long getTimeTag() {
        return timeTag;
    }
}
