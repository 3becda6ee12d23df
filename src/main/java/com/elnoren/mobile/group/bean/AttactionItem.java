package com.elnoren.mobile.group.bean;

public class AttactionItem {

    private String puid;
    private int state;
    private String uid;
    private boolean followedByMe;
    private boolean myFollower;

    public String getPuid() {
        return puid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUid() {
        return uid;
    }

    public void setFollowedByMe(boolean followedByMe) {
        this.followedByMe = followedByMe;
    }

    public void setMyFollower(boolean myFollower) {
        this.myFollower = myFollower;
    }
}
