/*
 * Represents one notice, with its content, creator, audience, read and praise counters, and
 * optional extension data. Gson reads imgs and extendParam through custom JSON adapters, and the
 * object also moves between Android components as a Parcelable. Identity is based on id alone:
 * equals and hashCode both use only that field, so collections treat notices with the same id as
 * one entry. writeToParcel and the Parcel constructor share a fixed field order, and that order
 * differs from the order in which the fields are declared.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import json.adapter.StringListAdapter;
import json.adapter.StringAdapter;
import com.google.gson.annotations.JsonAdapter;

import java.util.List;

/**
 * @Description 通告实体类
 */

public class AttNotice implements Parcelable {
    public int id;
    public String logo;// 图片
    public String title;// 标题
    public String content;// 内容
    /**
     * Gson uses StringListAdapter instead of its default list handling whenever this field is
     * converted to or from JSON.
     */
    @JsonAdapter(value=StringListAdapter.class)
    public List<String> imgs;
    public int send_sign;
    public int sendTag;

    public int createrId;
    public int createrPuid;

    public int count_all;
    public int count_read;

    public long insertTime;// 时间

    public String createrName;// 来自谁的

    /**
     * Parcelled with the same string-list calls as imgs, but it has no JsonAdapter, so Gson
     * handles it with its default list conversion.
     */
    public List<String> toNames; // 目标人群

    public int isread;

    public int isPraise;

    public int praise_count;

    public int reply_count;// 回复数量

    public int sourceType;

    /**
     * Gson applies StringAdapter to this field. In the parcel it is the last value written, even
     * though it is declared here.
     */
    @JsonAdapter(value=StringAdapter.class)
    public String extendParam;//扩展字段，json字符串，所有的扩展字段封装成为一个json字符串

    public String tag;
    public String shareUrl;

    public String sourceUrl;// 源的链接

    public int isProcess;// 是否有处理结果

    public int folderId;

    public String idCode;
    public String letterMode;

    public int allowComments; // 是否允许评论

    public int isRtf;

    public int getAllowComments() {
        return allowComments;
    }

    public String getContent() {
        return content;
    }

    public int getCount_all() {
        return count_all;
    }

    public int getCount_read() {
        return count_read;
    }

    public int getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public String getExtendParam() {
        return extendParam;
    }

    public int getFolderId() {
        return folderId;
    }

    public int getId() {
        return id;
    }

    public String getIdCode() {
        return idCode;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getIsProcess() {
        return isProcess;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public int getIsread() {
        return isread;
    }

    public String getLetterMode() {
        return letterMode;
    }

    public String getLogo() {
        return logo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public int getSendTag() {
        return sendTag;
    }

    public int getSend_sign() {
        return send_sign;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getToNames() {
        return toNames;
    }

    public void setAllowComments(int allowComments) {
        this.allowComments = allowComments;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount_all(int count_all) {
        this.count_all = count_all;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setExtendParam(String extendParam) {
        this.extendParam = extendParam;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setIsProcess(int isProcess) {
        this.isProcess = isProcess;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public void setLetterMode(String letterMode) {
        this.letterMode = letterMode;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public void setSendTag(int sendTag) {
        this.sendTag = sendTag;
    }

    public void setSend_sign(int send_sign) {
        this.send_sign = send_sign;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToNames(List<String> toNames) {
        this.toNames = toNames;
    }

    /**
     * Returns the id itself, so equal notices always share a hash as equals requires. For example,
     * two notices with id 42 both hash to 42.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument is rejected before any field is read.
        if (null == obj) return false;
        if (this == obj) return true;
        // Requires the exact class, not instanceof, so an instance of a subclass is never equal to
        // a plain AttNotice with the same id.
        if (AttNotice.class != obj.getClass()) return false;
        AttNotice notice_params = (AttNotice) obj;
        // Only id is compared. Two notices with id 7 but different titles or read flags are equal,
        // and a HashSet keeps just one of them.
        return id == notice_params.id;
    }

    /**
     * @Description 实现Parcelable接口，AttNotice作为Parcelable进行传输
     */

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format and the Parcel constructor mirrors it. id comes
        // first, and extendParam comes last after isRtf. Inserting a field anywhere except the end
        // shifts every later read.
        dest.writeInt(this.id);
        dest.writeString(this.logo);
        dest.writeString(this.title);
        dest.writeString(this.content);
        // String lists go out with writeStringList and come back through createStringArrayList.
        // Changing either side alone would misalign every field after the list.
        dest.writeStringList(this.imgs);
        dest.writeInt(this.send_sign);
        dest.writeInt(this.sendTag);
        dest.writeInt(this.createrId);
        dest.writeInt(this.createrPuid);
        dest.writeInt(this.count_all);
        dest.writeInt(this.count_read);
        dest.writeLong(this.insertTime);
        dest.writeString(this.createrName);
        dest.writeStringList(this.toNames);
        dest.writeInt(this.isread);
        dest.writeInt(this.isPraise);
        dest.writeInt(this.praise_count);
        dest.writeInt(this.reply_count);
        dest.writeInt(this.sourceType);
        dest.writeString(this.tag);
        dest.writeString(this.shareUrl);
        dest.writeString(this.sourceUrl);
        dest.writeInt(this.isProcess);
        dest.writeInt(this.folderId);
        dest.writeString(this.idCode);
        dest.writeString(this.letterMode);
        dest.writeInt(this.allowComments);
        dest.writeInt(this.isRtf);
        dest.writeString(this.extendParam);
    }

    /**
     * Android resolves this by its exact name, so the modifiers must stay public static final.
     * newArray only allocates the array.
     */
    public static final Parcelable.Creator<AttNotice> CREATOR = new Parcelable.Creator<AttNotice>() {
        public AttNotice createFromParcel(Parcel source) {
            return new AttNotice(source);
        }

        public AttNotice[] newArray(int size) {
            return new AttNotice[size];
        }
    };

    /**
     * There are twenty-nine reads, matching the writes one for one. For example, insertTime is the
     * twelfth value and is read as a long, and toNames is the fourteenth, rebuilt as a new list.
     */
    public AttNotice(Parcel source) {
        this.id = source.readInt();
        this.logo = source.readString();
        this.title = source.readString();
        this.content = source.readString();
        this.imgs = source.createStringArrayList();
        this.send_sign = source.readInt();
        this.sendTag = source.readInt();
        this.createrId = source.readInt();
        this.createrPuid = source.readInt();
        this.count_all = source.readInt();
        this.count_read = source.readInt();
        this.insertTime = source.readLong();
        this.createrName = source.readString();
        this.toNames = source.createStringArrayList();
        this.isread = source.readInt();
        this.isPraise = source.readInt();
        this.praise_count = source.readInt();
        this.reply_count = source.readInt();
        this.sourceType = source.readInt();
        this.tag = source.readString();
        this.shareUrl = source.readString();
        this.sourceUrl = source.readString();
        this.isProcess = source.readInt();
        this.folderId = source.readInt();
        this.idCode = source.readString();
        this.letterMode = source.readString();
        this.allowComments = source.readInt();
        this.isRtf = source.readInt();
        this.extendParam = source.readString();
    }

    /**
     * Gives Gson and other callers an instance with default fields to fill. Because id starts at
     * 0, any two instances built this way and left unchanged compare equal.
     */
    public AttNotice() {
    }

}
