/*
 * Channel entry that works both as a Parcelable and as an IResourceInfo. For the interface, uuid
 * serves as the site id, resourceType as the resource type, and canCancelSub is true. Its thirteen
 * fields are parcelled as nine strings followed by four ints. The Parcel constructor must read
 * them in exactly the order writeToParcel writes them.
 */
package com.elnoren.mobile.rss;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A subscribable channel (a news feed, a video or audio series, an app) as the content centre lists it; jsonStr keeps its JSON.
 */
public class RssChannelInfo implements Parcelable, com.elnoren.mobile.IResourceInfo {
    /**
     * Returned by mySiteId, so it is the key other resource code sees for this channel.
     */
    private String uuid;
    private String channel;
    private String cataId;
    private String cataName;
    private String imgUrl;
    private String logoUrl;
    private String appurl;
    private String videoOwner;
    /**
     * Stored and parcelled as an opaque string; this class never parses it.
     */
    private String jsonStr;
    private int resourceType;
    private int episode;
    private int addState;
    private int sorder;

    public RssChannelInfo() {
    }

    @Override
    public boolean canCancelSub() {
        // Always true, unlike RssCataInfo, which returns false.
        return true;
    }

    @Override
    public int myResourceType() {
        return resourceType;
    }

    @Override
    public String mySiteId() {
        return uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getAppurl() {
        return appurl;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public String getVideoOwner() {
        return videoOwner;
    }

    public void setVideoOwner(String videoOwner) {
        this.videoOwner = videoOwner;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getEpisode() {
        return episode;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public int getAddState() {
        return addState;
    }

    public void setAddState(int addState) {
        this.addState = addState;
    }

    public int getSorder() {
        return sorder;
    }

    public void setSorder(int sorder) {
        this.sorder = sorder;
    }

    /**
     * The order matches writeToParcel: uuid, channel, cataId, cataName, imgUrl, logoUrl, appurl,
     * videoOwner, jsonStr, then resourceType, episode, addState, sorder. Parcel values carry no
     * field names, so a swap or an omission shifts every later value into the wrong field.
     */
    protected RssChannelInfo(Parcel in) {
        uuid = in.readString();
        channel = in.readString();
        cataId = in.readString();
        cataName = in.readString();
        imgUrl = in.readString();
        logoUrl = in.readString();
        appurl = in.readString();
        videoOwner = in.readString();
        jsonStr = in.readString();
        // Ints come after all strings, mirroring the writes below.
        resourceType = in.readInt();
        episode = in.readInt();
        addState = in.readInt();
        sorder = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field needs a matching read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(channel);
        dest.writeString(cataId);
        dest.writeString(cataName);
        dest.writeString(imgUrl);
        dest.writeString(logoUrl);
        dest.writeString(appurl);
        dest.writeString(videoOwner);
        dest.writeString(jsonStr);
        dest.writeInt(resourceType);
        dest.writeInt(episode);
        dest.writeInt(addState);
        dest.writeInt(sorder);
    }

    /**
     * Lets Android rebuild instances from a Parcel, including arrays of them.
     */
    public static final Creator<RssChannelInfo> CREATOR = new Creator<RssChannelInfo>() {
        @Override
        public RssChannelInfo createFromParcel(Parcel in) {
            return new RssChannelInfo(in);
        }

        @Override
        public RssChannelInfo[] newArray(int size) {
            return new RssChannelInfo[size];
        }
    };
}
