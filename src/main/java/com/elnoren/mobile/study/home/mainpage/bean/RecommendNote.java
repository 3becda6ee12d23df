/*
 * Describes one recommended note: author and publisher ids, text, thumbnails, links, and read,
 * praise and reply counters, with a getter and setter for each. Instances pass between components
 * as Parcelables. The constructor reads the same nineteen fields that writeToParcel writes, in the
 * same sequence, so any field added to one method must be added at the same position in the other.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RecommendNote implements Parcelable {

    public String author; // 作者
    /**
     * Held as a String here, whereas RecommendData keeps creatorPuid as a long, so values cannot
     * move between the two classes without conversion.
     */
    public String creatorPuid; // 发布者puid
    public String dataType;
    public int fieldFormat;
    public int praiseCount; // 点赞
    public int readCount; // 阅读
    public int replyCount; // 评论
    public int resourceDataType;
    public String resourceId; // 资源id
    public String resourceType;
    public int scholarStyle; // 是否为学者
    /**
     * Raw text carried through unchanged; unlike RecommendData, this class has no method that
     * parses it.
     */
    public String sourceData;
    public String sourceUrl; // 来源地址
    public String statId; // 统计id
    public String styleType; // 标识展现方式
    public String summary; // 文章摘要
    public List<String> thumb; // 缩略图集
    public String title; // 标题
    public String url; // 内容地址
    // isEnd 与 timeTag 不参与序列化
    public boolean isEnd;
    public long timeTag;

    public String getAuthor() {
        return author;
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public String getDataType() {
        return dataType;
    }

    public int getFieldFormat() {
        return fieldFormat;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getResourceDataType() {
        return resourceDataType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public int getScholarStyle() {
        return scholarStyle;
    }

    public String getSourceData() {
        return sourceData;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getStatId() {
        return statId;
    }

    public String getStyleType() {
        return styleType;
    }

    public String getSummary() {
        return summary;
    }

    public List<String> getThumb() {
        return thumb;
    }

    public long getTimeTag() {
        return timeTag;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The boolean accessor follows the isX naming convention, and setEnd is its matching setter.
     */
    public boolean isEnd() {
        return isEnd;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public void setFieldFormat(int fieldFormat) {
        this.fieldFormat = fieldFormat;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setResourceDataType(int resourceDataType) {
        this.resourceDataType = resourceDataType;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setScholarStyle(int scholarStyle) {
        this.scholarStyle = scholarStyle;
    }

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setStatId(String statId) {
        this.statId = statId;
    }

    public void setStyleType(String styleType) {
        this.styleType = styleType;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setThumb(List<String> thumb) {
        this.thumb = thumb;
    }

    public void setTimeTag(long timeTag) {
        this.timeTag = timeTag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /* Parcelable Start */
    public static final Creator<RecommendNote> CREATOR = new Creator<RecommendNote>() {
        public RecommendNote createFromParcel(Parcel in) {
            return new RecommendNote(in);
        }

        public RecommendNote[] newArray(int size) {
            return new RecommendNote[size];
        }
    };

    /**
     * Reads in the write order of writeToParcel. isEnd and timeTag are not read, so a rebuilt note
     * has the Java defaults false and 0, and any caller that relies on them must set them again.
     */
    public RecommendNote(Parcel in) {
        author = in.readString();
        creatorPuid = in.readString();
        dataType = in.readString();
        fieldFormat = in.readInt();
        praiseCount = in.readInt();
        readCount = in.readInt();
        replyCount = in.readInt();
        resourceDataType = in.readInt();
        resourceId = in.readString();
        resourceType = in.readString();
        scholarStyle = in.readInt();
        sourceData = in.readString();
        sourceUrl = in.readString();
        statId = in.readString();
        styleType = in.readString();
        summary = in.readString();
        // Pairs with writeStringList; a null thumb list comes back as null, and an empty list
        // comes back as an empty list.
        thumb = in.createStringArrayList();
        title = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nineteen fields, each primitive or String list matched one-to-one by a read in the
     * constructor; isEnd and timeTag are left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(author);
        dest.writeString(creatorPuid);
        dest.writeString(dataType);
        dest.writeInt(fieldFormat);
        dest.writeInt(praiseCount);
        dest.writeInt(readCount);
        dest.writeInt(replyCount);
        dest.writeInt(resourceDataType);
        dest.writeString(resourceId);
        dest.writeString(resourceType);
        dest.writeInt(scholarStyle);
        dest.writeString(sourceData);
        dest.writeString(sourceUrl);
        dest.writeString(statId);
        dest.writeString(styleType);
        dest.writeString(summary);
        dest.writeStringList(thumb);
        dest.writeString(title);
        dest.writeString(url);
    }
    /* Parcelable End */

}
