/*
 * Plain holder, not Parcelable, for a topic id, creation time, creator facility, image list, photo
 * and share link. Only topicId can be changed through a method; the other five fields have getters
 * only.
 */
package com.elnoren.mobile.group;

public class TopicEditResult {

    private long create_time;
    private String createrFacility;
    private java.util.List<TopicImage> img_data;
    private String photo;
    private String shareUrl;
    private long topicId;

    public long getCreate_time() {
        return create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public java.util.List<TopicImage> getImg_data() {
        return img_data;
    }

    public String getPhoto() {
        return photo;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
}
