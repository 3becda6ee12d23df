/*
 * An immutable pair of title text and int icon for a course page header entry, both fixed by the
 * constructor.
 */
package com.elnoren.mobile.misavio.model;

/**
 * 课程页头部的一个入口：标题和图标
 */
public class HeaderItem {
    private String title;
    private int icon;

    public HeaderItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
