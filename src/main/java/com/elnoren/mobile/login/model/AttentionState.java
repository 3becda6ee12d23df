package com.elnoren.mobile.login.model;

/**
 * Whether I follow a person (followed) and whether they follow me (follower).
 */
public class AttentionState {
    private boolean followed;
    private boolean follower;

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isFollower() {
        return follower;
    }

    public void setFollower(boolean follower) {
        this.follower = follower;
    }
}
