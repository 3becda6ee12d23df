/*
 * Holds six int flags, one for each part of a person's page that others may see. The class only
 * stores and returns them and does not check that a value is 0 or 1.
 */
package com.elnoren.mobile.login.model;

/**
 * Which parts of a person's page they show to others (1 shown, 0 hidden).
 */
public class AboutOtherConfig {
    /**
     * A flag stays 0 (hidden) until its setter is called, because no other default is given.
     */
    private int showsubscribe;
    private int showSpecialList;
    private int showNewestNote;
    private int showJoinCircles;
    private int showManageCircles;
    private int showFollowers;

    public int getShowsubscribe() {
        return showsubscribe;
    }

    public void setShowsubscribe(int showsubscribe) {
        this.showsubscribe = showsubscribe;
    }

    public int getShowSpecialList() {
        return showSpecialList;
    }

    public void setShowSpecialList(int showSpecialList) {
        this.showSpecialList = showSpecialList;
    }

    public int getShowNewestNote() {
        return showNewestNote;
    }

    public void setShowNewestNote(int showNewestNote) {
        this.showNewestNote = showNewestNote;
    }

    public int getShowJoinCircles() {
        return showJoinCircles;
    }

    public void setShowJoinCircles(int showJoinCircles) {
        this.showJoinCircles = showJoinCircles;
    }

    public int getShowManageCircles() {
        return showManageCircles;
    }

    public void setShowManageCircles(int showManageCircles) {
        this.showManageCircles = showManageCircles;
    }

    public int getShowFollowers() {
        return showFollowers;
    }

    public void setShowFollowers(int showFollowers) {
        this.showFollowers = showFollowers;
    }
}
