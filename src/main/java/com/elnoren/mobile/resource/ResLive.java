/*
 * Describes one live stream as public fields with plain accessors. The two link fields hold
 * objects from the live package rather than strings, so a reader gets structured links, not a URL.
 * Nothing here checks that the fields agree with each other or fills in defaults.
 */
package com.elnoren.mobile.resource;

import com.elnoren.mobile.live.PullLinks;
import com.elnoren.mobile.live.ReplayUrl;

/**
 * A live stream shared as a resource.
 */
public class ResLive {
    public String liveId;
    public String streamName;
    public String title;
    public String subTitle;
    public String logo;
    public String userName;
    /**
     * A PullLinks object, not a string; null until set, so callers must check it before reading
     * links from it.
     */
    public PullLinks pullUrl;
    /**
     * Despite the name, typed as ReplayUrl; it stays null when no value was stored.
     */
    public ReplayUrl downUrl;
    /**
     * Both ints are stored as given; this class defines no meaning for their values and derives
     * neither from the other.
     */
    public int type;
    public int toolbarType;

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public PullLinks getPullUrl() {
        return pullUrl;
    }

    public void setPullUrl(PullLinks pullUrl) {
        this.pullUrl = pullUrl;
    }

    public ReplayUrl getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(ReplayUrl downUrl) {
        this.downUrl = downUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }
}
