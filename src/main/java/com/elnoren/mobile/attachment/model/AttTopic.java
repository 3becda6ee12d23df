/*
 * Carries a group topic between Android components as a Parcelable. Callers fill it through the
 * setters; writeToParcel then flattens every field into a Parcel in one fixed sequence, and
 * CREATOR rebuilds an object by handing that Parcel to the protected constructor, which reads the
 * fields back in the same sequence. The images list and the nested AttGroup go through the
 * Parcel's generic writeValue/readValue, while the other fields use typed string and long calls.
 * No field is checked or defaulted, so anything never set stays null or 0 and is parcelled that
 * way.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttGroup;

import java.util.List;

/**
 * A group topic shared as an attachment: its ids, title, content, images, creator and group.
 */
public class AttTopic implements Parcelable {
    /**
     * Written with writeLong and read with readLong as the first value; reading it with readInt
     * would take only 4 of its 8 bytes and shift every later field.
     */
    private long id;
    private String uuid;
    private String title;
    private String content;
    /**
     * The setter keeps the caller's list object itself, so later changes the caller makes to that
     * list show through getImages.
     */
    private List<String> images;
    private String creatorId;
    private String creatorPId;
    private String creatorName;
    private String creatorAvatar;
    private String creatorOrganization;
    private long createTime;
    private String shareUrl;
    /**
     * Sent through writeValue, which needs AttGroup to be a type the Parcel can flatten, such as
     * Parcelable or Serializable; otherwise writeToParcel fails at runtime.
     */
    private AttGroup att_group;

    public AttTopic() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorPId() {
        return creatorPId;
    }

    public void setCreatorPId(String creatorPId) {
        this.creatorPId = creatorPId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorAvatar() {
        return creatorAvatar;
    }

    public void setCreatorAvatar(String creatorAvatar) {
        this.creatorAvatar = creatorAvatar;
    }

    public String getCreatorOrganization() {
        return creatorOrganization;
    }

    public void setCreatorOrganization(String creatorOrganization) {
        this.creatorOrganization = creatorOrganization;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public AttGroup getAtt_group() {
        return att_group;
    }

    public void setAtt_group(AttGroup att_group) {
        this.att_group = att_group;
    }

    /**
     * Fields come back in exactly the order writeToParcel wrote them, because a Parcel carries no
     * field names; a field added or moved in one method must be added or moved at the same place
     * in the other.
     */
    protected AttTopic(Parcel in) {
        id = in.readLong();
        uuid = in.readString();
        title = in.readString();
        content = in.readString();
        // readValue needs a class loader that can see app classes to rebuild values such as
        // AttGroup, so this class's own loader is passed.
        images = (List<String>) in.readValue(getClass().getClassLoader());
        creatorId = in.readString();
        creatorPId = in.readString();
        creatorName = in.readString();
        creatorAvatar = in.readString();
        creatorOrganization = in.readString();
        createTime = in.readLong();
        shareUrl = in.readString();
        att_group = (AttGroup) in.readValue(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 means none of the flattened fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeValue(images);
        dest.writeString(creatorId);
        dest.writeString(creatorPId);
        dest.writeString(creatorName);
        dest.writeString(creatorAvatar);
        dest.writeString(creatorOrganization);
        dest.writeLong(createTime);
        dest.writeString(shareUrl);
        dest.writeValue(att_group);
    }

    /**
     * The platform looks this field up by the name CREATOR when unmarshalling, so it must stay
     * public, static and so named; newArray serves arrays of topics.
     */
    public static final Creator<AttTopic> CREATOR = new Creator<AttTopic>() {
        @Override
        public AttTopic createFromParcel(Parcel in) {
            return new AttTopic(in);
        }

        @Override
        public AttTopic[] newArray(int size) {
            return new AttTopic[size];
        }
    };
}
