package com.elnoren.mobile.group.topic;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicImage;
import java.util.List;

public class TopicCheck {

    private String alreadlyRead;
    private List<Attachment> attachment;
    private String bbsid;
    private String choice;
    private String circle;
    private String content;
    private List<TopicImage> content_imgs;
    private String create_puid;
    private int create_time;
    private String createrFacility;
    private int createrId;
    private String createrName;
    private String folderId;
    private String group;
    private String id;
    private int isPraise;
    private int isRepost;
    private String lastReply;
    private String photo;
    private int praise_count;
    private List<?> prefix;
    private int readPersonCount;
    private String remind;
    private int reply_count;
    private String score;
    private String shareUrl;
    private String title;
    private String top;
    private String topicBody;
    private int type;
    private long update_time;
    private String userAuth;
    private String uuid;

    public String getAlreadlyRead() {
        return alreadlyRead;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public String getBbsid() {
        return bbsid;
    }

    public String getChoice() {
        return choice;
    }

    public String getCircle() {
        return circle;
    }

    public String getContent() {
        return content;
    }

    public List<TopicImage> getContent_imgs() {
        return content_imgs;
    }

    public String getCreate_puid() {
        return create_puid;
    }

    public int getCreate_time() {
        return create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public int getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public String getFolderId() {
        return folderId;
    }

    public String getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public String getLastReply() {
        return lastReply;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public List<?> getPrefix() {
        return prefix;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public String getRemind() {
        return remind;
    }

    public int getReply_count() {
        return reply_count;
    }

    public String getScore() {
        return score;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getTop() {
        return top;
    }

    public String getTopicBody() {
        return topicBody;
    }

    public int getType() {
        return type;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public String getUserAuth() {
        return userAuth;
    }

    public String getUuid() {
        return uuid;
    }
}
