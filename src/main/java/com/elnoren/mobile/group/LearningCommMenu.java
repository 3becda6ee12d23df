/*
 * Serializable holder of one menu entry of a learning community (name, two int types, URL, user);
 * being Serializable lets LearningCommunity write its whole menu list with writeSerializable.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

public class LearningCommMenu implements Serializable {

    private String name;
    private int toolbarType;
    private int type;
    private String url;
    private String user;

    public String getName() {
        return name;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }
}
