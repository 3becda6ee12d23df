/*
 * Serializable pair of a user's uid and an int subscribe status, with plain accessors and no
 * checks on either value.
 */
package com.elnoren.mobile.conferencesw;

import java.io.Serializable;

public class UserSubscribeStatus implements Serializable {
    public int uid;
    public int subscribeStatus;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getSubscribeStatus() {
        return subscribeStatus;
    }

    public void setSubscribeStatus(int subscribeStatus) {
        this.subscribeStatus = subscribeStatus;
    }
}
