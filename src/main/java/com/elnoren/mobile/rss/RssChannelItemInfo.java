/*
 * Article entry passed between components as a Parcelable. It carries ten string fields and two
 * int fields. The parcel holds the strings first, then version and resourceType. The Parcel
 * constructor and writeToParcel must list the fields in the same order, because a Parcel stores
 * values by position only.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An article of an RSS or newspaper channel: its id, title, author, date, source and links, cover
 * image, the channel it belongs to and its version (0 means no cached copy may be used).
 */
public class RssChannelItemInfo implements Parcelable {
    private String id;
    private String title;
    private String author;
    private String pubDate;
    private String source;
    private String sourceUrl;
    private String link;
    private String iphCover;
    private String chnlUuid;
    /**
     * A String, unlike version, which is an int; both are parcelled and neither is derived from
     * the other here.
     */
    private String reVersion;
    /**
     * Defaults to 0 when neither a setter nor the Parcel constructor sets it.
     */
    private int version;
    private int resourceType;

    public RssChannelItemInfo() {
    }

    /**
     * Reads id, title, author, pubDate, source, sourceUrl, link, iphCover, chnlUuid and reVersion,
     * then version and resourceType. For example, dropping the read of author would put pubDate's
     * value into author and shift every later field.
     */
    protected RssChannelItemInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        author = in.readString();
        pubDate = in.readString();
        source = in.readString();
        sourceUrl = in.readString();
        link = in.readString();
        iphCover = in.readString();
        chnlUuid = in.readString();
        reVersion = in.readString();
        version = in.readInt();
        resourceType = in.readInt();
    }

    /**
     * Each new field must be written here at the same position the constructor reads it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(pubDate);
        dest.writeString(source);
        dest.writeString(sourceUrl);
        dest.writeString(link);
        dest.writeString(iphCover);
        dest.writeString(chnlUuid);
        dest.writeString(reVersion);
        dest.writeInt(version);
        dest.writeInt(resourceType);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and ints, with no file descriptors.
        return 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel, including arrays of them.
     */
    public static final Creator<RssChannelItemInfo> CREATOR = new Creator<RssChannelItemInfo>() {
        @Override
        public RssChannelItemInfo createFromParcel(Parcel in) {
            return new RssChannelItemInfo(in);
        }

        @Override
        public RssChannelItemInfo[] newArray(int size) {
            return new RssChannelItemInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIphCover() {
        return iphCover;
    }

    public void setIphCover(String iphCover) {
        this.iphCover = iphCover;
    }

    public String getChnlUuid() {
        return chnlUuid;
    }

    public void setChnlUuid(String chnlUuid) {
        this.chnlUuid = chnlUuid;
    }

    public String getReVersion() {
        return reVersion;
    }

    public void setReVersion(String reVersion) {
        this.reVersion = reVersion;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }
}
