package com.elnoren.mobile.rss;

/**
 * The read state of a cached article: the ids of the users who have read it, comma separated.
 */
public class RssSiteInfo {
    private String alreadyReadedUsers = "";

    public String getAlreadyReadedUsers() {
        return alreadyReadedUsers;
    }

    public void setAlreadyReadedUsers(String alreadyReadedUsers) {
        this.alreadyReadedUsers = alreadyReadedUsers == null ? "" : alreadyReadedUsers;
    }
}
