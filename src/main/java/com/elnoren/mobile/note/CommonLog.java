/*
 * Holds a name and a mark that can only be read; this class never sets them itself.
 */
package com.elnoren.mobile.note;

/**
 * 常用记录（分享常用的小组、好友分组）。
 */
public class CommonLog {
    private String name;
    private String mark;

    public String getName() {
        return name;
    }

    public String getMark() {
        return mark;
    }
}
