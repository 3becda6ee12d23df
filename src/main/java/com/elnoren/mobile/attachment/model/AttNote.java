/*
 * Models one note together with its creator and notebook details, and makes it parcelable for
 * transfer between Android components. Most fields are strings or primitives, but images is a list
 * of strings, so it goes through the Parcel string-list calls instead of writeString.
 * writeToParcel and the Parcel constructor must agree on the order of all fourteen fields. CREATOR
 * connects the two when the system unparcels a note.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * @Description 笔记内容实体类
 */

public class AttNote implements Parcelable {
    /**
     * The creator id is a String here, unlike the int creatorId in AttMission, so the two cannot
     * be swapped without converting.
     */
    public String creatorId;
    public String creatorName;
    public String creatorAvatar;
    public String creatorOrganization;
    public String noteBookCid;
    public String noteBookName;
    public String noteBookOpenState;
    public long createTime;
    public String cid;
    public String title;
    public String contentTxt;
    /**
     * The getter hands out this same list reference and the setter stores the one it is given, so
     * changes made through either side are visible to the other.
     */
    public List<String> images;
    public String shareUrl;
    /**
     * An int flag rather than a boolean, parcelled with writeInt and read back with readInt.
     */
    public int isRtf;

    public String getCid() {
        return cid;
    }

    public String getContentTxt() {
        return contentTxt;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreatorAvatar() {
        return creatorAvatar;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorOrganization() {
        return creatorOrganization;
    }

    public List<String> getImages() {
        return images;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public String getNoteBookCid() {
        return noteBookCid;
    }

    public String getNoteBookName() {
        return noteBookName;
    }

    public String getNoteBookOpenState() {
        return noteBookOpenState;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContentTxt(String contentTxt) {
        this.contentTxt = contentTxt;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreatorAvatar(String creatorAvatar) {
        this.creatorAvatar = creatorAvatar;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreatorOrganization(String creatorOrganization) {
        this.creatorOrganization = creatorOrganization;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public void setNoteBookCid(String noteBookCid) {
        this.noteBookCid = noteBookCid;
    }

    public void setNoteBookName(String noteBookName) {
        this.noteBookName = noteBookName;
    }

    public void setNoteBookOpenState(String noteBookOpenState) {
        this.noteBookOpenState = noteBookOpenState;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @Description 实现Parcelable接口，AttNote作为Parcelable进行传输
     */

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is creatorId through isRtf, as listed. Eleven string fields surround one
        // long and one list, so swapping two adjacent string writes would not fail but would
        // silently exchange their values after reading.
        dest.writeString(creatorId);
        dest.writeString(creatorName);
        dest.writeString(creatorAvatar);
        dest.writeString(creatorOrganization);
        dest.writeString(noteBookCid);
        dest.writeString(noteBookName);
        dest.writeString(noteBookOpenState);
        dest.writeLong(createTime);
        dest.writeString(cid);
        dest.writeString(title);
        dest.writeString(contentTxt);
        // writeStringList pairs with createStringArrayList in the constructor. Using a different
        // list call on either side would misalign every field after images.
        dest.writeStringList(images);
        dest.writeString(shareUrl);
        dest.writeInt(isRtf);
    }

    /**
     * Found by name during unparcelling. newArray only allocates an empty array of the requested
     * size.
     */
    public static final Parcelable.Creator<AttNote> CREATOR = new Parcelable.Creator<AttNote>() {
        public AttNote createFromParcel(Parcel source) {
            return new AttNote(source);
        }

        public AttNote[] newArray(int size) {
            return new AttNote[size];
        }
    };

    /**
     * Each read matches the type and position of the write. createTime is the eighth value, read
     * as a long, and images is the twelfth, rebuilt as a new ArrayList.
     */
    public AttNote(Parcel source) {
        this.creatorId = source.readString();
        this.creatorName = source.readString();
        this.creatorAvatar = source.readString();
        this.creatorOrganization = source.readString();
        this.noteBookCid = source.readString();
        this.noteBookName = source.readString();
        this.noteBookOpenState = source.readString();
        this.createTime = source.readLong();
        this.cid = source.readString();
        this.title = source.readString();
        this.contentTxt = source.readString();
        this.images = source.createStringArrayList();
        this.shareUrl = source.readString();
        this.isRtf = source.readInt();
    }

    /**
     * Leaves every field unset, including a null images list, until setters fill it.
     */
    public AttNote() {
    }

}
