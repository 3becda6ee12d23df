/*
 * Holds one item of a home-page recommendation list: ids, type and style strings, display text,
 * thumbnails, nested column entries and praise and reply counters, mostly exposed through plain
 * getters and setters. Items move between Android components as Parcelables. writeToParcel emits
 * the fields in a fixed sequence, and the Parcel constructor reads them back in exactly that
 * sequence, so the two must always change together. The raw JSON held in sourceData becomes a
 * Resource only when getResource is called. The result is cached in a transient field that is
 * never written to the parcel and is rebuilt after unparcelling.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

import app.util2.CommonUtils2;
import json.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class RecommendData implements Parcelable {

    /**
     * isPraise starts at 0, the same value as PRAISE_NO, so a new item reads as not praised until
     * setIsPraise or the parcel data says otherwise.
     */
    public static int PRAISE_NO = 0; // 未点赞
    public static int PRAISE_YES = 1; // 已点赞

    public long creatorPuid;
    public String dataType;
    public int id;
    /**
     * Nested author and journal details, parcelled as a nested Parcelable; a null value is written
     * as a null marker and reads back as null.
     */
    public ResourceInfo info;
    public String resourceId;
    public String resourceType;
    public String columnType;
    public String tags;
    /**
     * Written with writeStringList and read with createStringArrayList, so a null list stays null
     * and an empty list stays empty after the round trip.
     */
    public List<String> thumb;
    public String title;
    public String url;
    public String moreLink;
    public int moreType;
    public String styleType;
    public String sourceUrl;
    /**
     * Nested column entries, written with writeTypedList and rebuilt element by element through
     * ColumnData.CREATOR.
     */
    public List<ColumnData> data;
    public String statId;
    public String cover;
    public OtherInfo other;
    public String summary;
    public String readtime;

    /**
     * Raw JSON text of the underlying resource; getResource parses it into rResource on first use.
     */
    public String sourceData;

    public String info2;
    /**
     * Carried through the parcel with the other fields, but no getter or setter here reads or
     * changes it.
     */
    public int statusTag;
    public long timeTag;

    public int webHeight;

    public int scholarStyle;
    public int replyCount;
    public int praiseCount;
    // 是否已经点赞 0-没有 1-已点赞
    public int isPraise = 0;

    public ConfigInfo config;

    // 由 sourceData 懒解析得到的资源
    public transient Resource rResource;

    public String getColumnType() {
        return columnType;
    }

    public ConfigInfo getConfig() {
        return config;
    }

    public String getCover() {
        return cover;
    }

    public long getCreatorPuid() {
        return creatorPuid;
    }

    public List<ColumnData> getData() {
        return data;
    }


    public String getDataType() {
        return dataType;
    }


    public int getId() {
        return id;
    }

    public ResourceInfo getInfo() {
        return info;
    }

    public String getInfo2() {
        return info2;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public String getMoreLink() {
        return moreLink;
    }

    public int getMoreType() {
        return moreType;
    }


    public OtherInfo getOther() {
        return other;
    }


    public int getPraiseCount() {
        return praiseCount;
    }


    public String getReadtime() {
        return readtime;
    }


    public int getReplyCount() {
        return replyCount;
    }

    /**
     * Parses sourceData only when no Resource is cached yet and the text is not blank, and caches
     * a successful result so later calls return the same object without parsing again. If parsing
     * throws, the exception is dropped and rResource stays null, so the call returns null and the
     * next call tries the parse again. Blank or null sourceData also yields null. setSourceData
     * does not clear an already cached rResource, so the old parsed value keeps being returned.
     */
    public Resource getResource() {
        if (rResource == null && CommonUtils2.isNotBlank(sourceData)) {
            try {
                // The anonymous TypeToken subclass captures the generic Resource type for the parser.
                rResource = (Resource) JsonParser.getInstance().fromJson(sourceData, new TypeToken<Resource>() {
                }.getType());
            } catch (Exception e) {
            }
        }

        return rResource;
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

    public String getTags() {
        return tags;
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

    public int getWebHeight() {
        return webHeight;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public void setConfig(ConfigInfo config) {
        this.config = config;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreatorPuid(long creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public void setData(List<ColumnData> data) {
        this.data = data;
    }


    public void setDataType(String dataType) {
        this.dataType = dataType;
    }


    public void setId(int id) {
        this.id = id;
    }

    public void setInfo(ResourceInfo info) {
        this.info = info;
    }

    public void setInfo2(String info2) {
        this.info2 = info2;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setMoreLink(String moreLink) {
        this.moreLink = moreLink;
    }

    public void setMoreType(int moreType) {
        this.moreType = moreType;
    }

    public void setOther(OtherInfo other) {
        this.other = other;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setReadtime(String readtime) {
        this.readtime = readtime;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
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

    public void setTags(String tags) {
        this.tags = tags;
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

    public void setWebHeight(int webHeight) {
        this.webHeight = webHeight;
    }

    /* Parcelable Start */
    public static final Creator<RecommendData> CREATOR = new Creator<RecommendData>() {
        // Called by the Android framework when it unmarshals an item; it delegates all the work to
        // the Parcel constructor.
        public RecommendData createFromParcel(Parcel in) {
            return new RecommendData(in);
        }

        public RecommendData[] newArray(int size) {
            return new RecommendData[size];
        }
    };

    /**
     * Parcel data has no field names, so this constructor must read in exactly the order
     * writeToParcel writes; a swapped or missing read shifts every value after it. rResource is
     * not read, so on the rebuilt object getResource parses sourceData afresh.
     */
    public RecommendData(Parcel in) {
        creatorPuid = in.readLong();
        dataType = in.readString();
        id = in.readInt();
        // Passes ResourceInfo's class loader so the framework can locate the nested class when it
        // recreates the object.
        info = in.readParcelable(ResourceInfo.class.getClassLoader());
        resourceId = in.readString();
        resourceType = in.readString();
        columnType = in.readString();
        tags = in.readString();
        thumb = in.createStringArrayList();
        title = in.readString();
        url = in.readString();
        moreLink = in.readString();
        moreType = in.readInt();
        styleType = in.readString();
        // Pairs with writeTypedList; a null list written there comes back as null here, not as an
        // empty list.
        data = in.createTypedArrayList(ColumnData.CREATOR);
        sourceData = in.readString();
        other = in.readParcelable(OtherInfo.class.getClassLoader());
        info2 = in.readString();
        statusTag = in.readInt();
        statId = in.readString();
        webHeight = in.readInt();
        summary = in.readString();
        cover = in.readString();
        scholarStyle = in.readInt();
        sourceUrl = in.readString();
        config = in.readParcelable(ConfigInfo.class.getClassLoader());
        timeTag = in.readLong();
        praiseCount = in.readInt();
        replyCount = in.readInt();
        isPraise = in.readInt();
        readtime = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0, declaring no special objects such as file descriptors in the flattened form.
        return 0;
    }

    /**
     * Writes every field except the transient rResource, in the order the Parcel constructor
     * expects; adding a field means adding its write here and its read at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(creatorPuid);
        dest.writeString(dataType);
        dest.writeInt(id);
        dest.writeParcelable(info, flags);
        dest.writeString(resourceId);
        dest.writeString(resourceType);
        dest.writeString(columnType);
        dest.writeString(tags);
        dest.writeStringList(thumb);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(moreLink);
        dest.writeInt(moreType);
        dest.writeString(styleType);
        dest.writeTypedList(data);
        // Only the raw JSON is written; the parsed Resource is rebuilt lazily from it after
        // unparcelling.
        dest.writeString(sourceData);
        dest.writeParcelable(other, flags);
        dest.writeString(info2);
        dest.writeInt(statusTag);
        dest.writeString(statId);
        dest.writeInt(webHeight);
        dest.writeString(summary);
        dest.writeString(cover);
        dest.writeInt(scholarStyle);
        dest.writeString(sourceUrl);
        // The incoming flags are passed on to each nested Parcelable, such as this config object.
        dest.writeParcelable(config, flags);
        dest.writeLong(timeTag);
        dest.writeInt(praiseCount);
        dest.writeInt(replyCount);
        dest.writeInt(isPraise);
        dest.writeString(readtime);
    }
    /* Parcelable End */

}
