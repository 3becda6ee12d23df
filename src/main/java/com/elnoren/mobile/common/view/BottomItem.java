package com.elnoren.mobile.common.view;

/**
 * One row of a bottom menu: its title, and optionally a text colour and icons left and right
 * (drawable ids; -1 for none, or the default colour).
 */
public class BottomItem {
    private String title;
    private int textColor = -1;
    private int left = -1;
    private int right = -1;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }
}
