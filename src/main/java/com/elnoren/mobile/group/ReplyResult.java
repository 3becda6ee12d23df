/*
 * Plain holder of a reply result: id, uuid, content, floor, images, an @-mention list, an update
 * text and a TopicReplyItem. It has only getters, so nothing in the class assigns its fields; each
 * getter gives null or 0 until something else fills them.
 */
package com.elnoren.mobile.group;

import com.elnoren.mobile.group.bean.TopicReplyItem;
import java.util.List;

public class ReplyResult {

    private List<AtToInfo> atTo;
    private String content;
    private String floor;
    private List<TopicImage> img_data;
    private TopicReplyItem reply;
    private int replyId;
    private String replyUuid;
    private String updateText;

    public List<AtToInfo> getAtTo() {
        return atTo;
    }

    public String getContent() {
        return content;
    }

    public String getFloor() {
        return floor;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public TopicReplyItem getReply() {
        return reply;
    }

    public int getReplyId() {
        return replyId;
    }

    public String getReplyUuid() {
        return replyUuid;
    }

    public String getUpdateText() {
        return updateText;
    }
}
