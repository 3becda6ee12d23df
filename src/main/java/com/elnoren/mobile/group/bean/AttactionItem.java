/*
 * Keeps two relation flags and a derived int state. The flag setters do not touch state; only
 * updateUserAttactState or setState change it.
 */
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

    /**
     * Derives the state from the two relations: 1 neither, 2 followed by me, 3 each other,
     * 4 following me only.
     */
    public void updateUserAttactState() {
        // Call this after both flag setters, because state is not recomputed on its own. For
        // example, followedByMe true and myFollower false yields 2, and a later setState
        // overwrites that result.
        state = followedByMe ? (myFollower ? 3 : 2) : (myFollower ? 4 : 1);
    }
}
