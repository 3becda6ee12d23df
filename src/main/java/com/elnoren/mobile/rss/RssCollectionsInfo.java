/*
 * Subscription entry passed between components as a Parcelable. It carries ten string fields, four
 * ints and one long. writeToParcel and the Parcel constructor share one field order, mixing types
 * as they go: eight strings, order, lastUpdate, abstracts, then three ints.
 * RssDownloadCollectionsInfo wraps instances and treats two as equal when their siteId matches.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subscribed site (newspaper, channel, video series or audio book) as stored in the subscriptions: its id, name, catalogue, owner and unit, order, whether it is read offline and, for audio books, its episodes.
 */
public class RssCollectionsInfo implements Parcelable {
    /**
     * Used as the identity of a queued download by RssDownloadCollectionsInfo's equals and
     * hashCode; null ids are equal to each other.
     */
    private String siteId;
    private String siteName;
    private String cateId;
    private String cateName;
    private String logoUrl;
    private String cover;
    private String owner;
    private String unitId;
    private int order;
    /**
     * A long, so it is parcelled with writeLong and readLong; using the int calls instead would
     * misread every field after it.
     */
    private long lastUpdate;
    private String abstracts;
    /**
     * An int rather than a boolean, and stored as given.
     */
    private int readOffline;
    private int resourceType;
    private int audioEpisode;

    public RssCollectionsInfo() {
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public int getReadOffline() {
        return readOffline;
    }

    public void setReadOffline(int readOffline) {
        this.readOffline = readOffline;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getAudioEpisode() {
        return audioEpisode;
    }

    public void setAudioEpisode(int audioEpisode) {
        this.audioEpisode = audioEpisode;
    }

    /**
     * Follows writeToParcel exactly: siteId, siteName, cateId, cateName, logoUrl, cover, owner,
     * unitId, order, lastUpdate, abstracts, readOffline, resourceType, audioEpisode. Because
     * abstracts sits between numeric fields, moving it on only one side would mix up value types
     * as well as values.
     */
    protected RssCollectionsInfo(Parcel in) {
        siteId = in.readString();
        siteName = in.readString();
        cateId = in.readString();
        cateName = in.readString();
        logoUrl = in.readString();
        cover = in.readString();
        owner = in.readString();
        unitId = in.readString();
        order = in.readInt();
        lastUpdate = in.readLong();
        abstracts = in.readString();
        readOffline = in.readInt();
        resourceType = in.readInt();
        audioEpisode = in.readInt();
    }

    /**
     * A new field must be written here at the same position the constructor reads it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(siteId);
        dest.writeString(siteName);
        dest.writeString(cateId);
        dest.writeString(cateName);
        dest.writeString(logoUrl);
        dest.writeString(cover);
        dest.writeString(owner);
        dest.writeString(unitId);
        dest.writeInt(order);
        dest.writeLong(lastUpdate);
        dest.writeString(abstracts);
        dest.writeInt(readOffline);
        dest.writeInt(resourceType);
        dest.writeInt(audioEpisode);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and numbers, with no file descriptors.
        return 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel, including arrays of them.
     */
    public static final Creator<RssCollectionsInfo> CREATOR = new Creator<RssCollectionsInfo>() {
        @Override
        public RssCollectionsInfo createFromParcel(Parcel in) {
            return new RssCollectionsInfo(in);
        }

        @Override
        public RssCollectionsInfo[] newArray(int size) {
            return new RssCollectionsInfo[size];
        }
    };
}
