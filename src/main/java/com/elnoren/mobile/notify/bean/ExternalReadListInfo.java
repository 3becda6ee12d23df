package com.elnoren.mobile.notify.bean;

/**
 * A kind of reader from outside (e.g. a browser or an app) of a shared notice.
 */
public class ExternalReadListInfo {

    private String name;
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
