/*
 * Pairs an attachment with a list of integer time points in two plain fields; both are held by
 * reference as set, with no copying or checks.
 */
package com.elnoren.mobile.editor.bean;

import com.elnoren.mobile.attachment.Attachment;
import java.util.ArrayList;

/**
 * 连续播放的一条语音附件，times 为编辑器中标记的时间点（秒）。
 */
public class PlayVoiceAttachment {
    private Attachment attachment;
    private ArrayList<Integer> times;

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setTimes(ArrayList<Integer> times) {
        this.times = times;
    }
}
