/*
 * Holds a draft notice that the server keeps, and passes it between components as a Parcelable.
 * The Parcel constructor and writeToParcel list the nineteen fields in one shared order: mostly
 * strings and ints, the reply list of NoticeInfo, then updateTime as a long and deleted as an int.
 * Both sides must stay in step, because a parcel has no field names. A missing or reordered field
 * makes every later read take another field's bytes.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A notice draft as the server keeps it (draft sync).
 */
public class NoticeDraft implements Parcelable {

    private String uuid;
    private int noticeId;
    private String noticeIdCode;
    private String puid;
    private String logo;
    private String title;
    private String content;
    /**
     * Kept next to content. isRtf is an int flag stored apart from it, not derived from it.
     */
    private String rtf_content;
    private int isRtf;
    private String attachment;
    private int sourceType;
    private String tag;
    private String toreceiver;
    private String tocc;
    private String content_imgs;
    /**
     * The only nested Parcelable field. Its items are written and read with NoticeInfo's own
     * CREATOR, so NoticeInfo must stay Parcelable.
     */
    private ArrayList<NoticeInfo> reply;
    /**
     * Kept as one opaque string. This class never parses it.
     */
    private String noticeDraftParamVo;
    private long updateTime;
    private int deleted;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public String getNoticeIdCode() {
        return noticeIdCode;
    }

    public void setNoticeIdCode(String noticeIdCode) {
        this.noticeIdCode = noticeIdCode;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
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

    public String getRtf_content() {
        return rtf_content;
    }

    public void setRtf_content(String rtf_content) {
        this.rtf_content = rtf_content;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getToreceiver() {
        return toreceiver;
    }

    public void setToreceiver(String toreceiver) {
        this.toreceiver = toreceiver;
    }

    public String getTocc() {
        return tocc;
    }

    public void setTocc(String tocc) {
        this.tocc = tocc;
    }

    public String getContent_imgs() {
        return content_imgs;
    }

    public void setContent_imgs(String content_imgs) {
        this.content_imgs = content_imgs;
    }

    public ArrayList<NoticeInfo> getReply() {
        return reply;
    }

    public void setReply(ArrayList<NoticeInfo> reply) {
        this.reply = reply;
    }

    public String getNoticeDraftParamVo() {
        return noticeDraftParamVo;
    }

    public void setNoticeDraftParamVo(String noticeDraftParamVo) {
        this.noticeDraftParamVo = noticeDraftParamVo;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public NoticeDraft() {
    }

    /**
     * Reads the same sequence that writeToParcel writes: uuid, noticeId, noticeIdCode, puid, logo,
     * title, content, rtf_content, isRtf, attachment, sourceType, tag, toreceiver, tocc,
     * content_imgs, reply, noticeDraftParamVo, updateTime, deleted.
     */
    protected NoticeDraft(Parcel in) {
        uuid = in.readString();
        noticeId = in.readInt();
        noticeIdCode = in.readString();
        puid = in.readString();
        logo = in.readString();
        title = in.readString();
        content = in.readString();
        rtf_content = in.readString();
        isRtf = in.readInt();
        attachment = in.readString();
        sourceType = in.readInt();
        tag = in.readString();
        toreceiver = in.readString();
        tocc = in.readString();
        content_imgs = in.readString();
        // Rebuilds each NoticeInfo through NoticeInfo.CREATOR into a new ArrayList. A list written
        // as null comes back as null, not as an empty list.
        reply = in.createTypedArrayList(NoticeInfo.CREATOR);
        noticeDraftParamVo = in.readString();
        // updateTime is the one long. Reading it with readInt would misalign deleted.
        updateTime = in.readLong();
        deleted = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeInt(noticeId);
        dest.writeString(noticeIdCode);
        dest.writeString(puid);
        dest.writeString(logo);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(rtf_content);
        dest.writeInt(isRtf);
        dest.writeString(attachment);
        dest.writeInt(sourceType);
        dest.writeString(tag);
        dest.writeString(toreceiver);
        dest.writeString(tocc);
        dest.writeString(content_imgs);
        // Writes a count and then each NoticeInfo. A null reply list is written as a marker that
        // createTypedArrayList turns back into null.
        dest.writeTypedList(reply);
        dest.writeString(noticeDraftParamVo);
        dest.writeLong(updateTime);
        dest.writeInt(deleted);
    }

    @Override
    public int describeContents() {
        // 0 because no field here is a file descriptor.
        return 0;
    }

    /**
     * Android finds this CREATOR by name when it rebuilds a NoticeDraft from a Parcel.
     */
    public static final Creator<NoticeDraft> CREATOR = new Creator<NoticeDraft>() {
        @Override
        public NoticeDraft createFromParcel(Parcel in) {
            return new NoticeDraft(in);
        }

        @Override
        public NoticeDraft[] newArray(int size) {
            return new NoticeDraft[size];
        }
    };
}
