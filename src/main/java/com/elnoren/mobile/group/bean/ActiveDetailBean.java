/*
 * Holds one int activeId that is read-only through its getter and is 0 until assigned elsewhere.
 */
package com.elnoren.mobile.group.bean;

public class ActiveDetailBean {

    private int activeId;

    public int getActiveId() { return activeId; }
}
