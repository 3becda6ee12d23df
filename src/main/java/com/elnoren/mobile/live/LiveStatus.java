/*
 * Holds one live's server state, with a plain getter and setter for each of nine fields. The
 * fields have no checks or logic, so any value set is returned unchanged.
 */
package com.elnoren.mobile.live;

/**
 * The server's state of one live: livestatus (-1 unknown, 0 not started, 1 live, 4 ended), whether it may be
 * replayed (ifreview) and how many replays it has, deleted, forwardable, rewardable, and its ids.
 */
public class LiveStatus {
    /**
     * -1 stands for an unknown status until a value is set.
     */
    private int livestatus = -1;
    private int ifreview;
    private int reviewCount;
    private int isDelete;
    private int forward;
    /**
     * Starts at 1 rather than 0, so an object whose reward is never set reads as rewardable.
     */
    private int reward = 1;
    private String streamName;
    private String vdoid;
    private String liveId;

    public int getLivestatus() {
        return livestatus;
    }

    public void setLivestatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public int getIfreview() {
        return ifreview;
    }

    public void setIfreview(int ifreview) {
        this.ifreview = ifreview;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getForward() {
        return forward;
    }

    public void setForward(int forward) {
        this.forward = forward;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }
}
