package com.elnoren.mobile.resource;

/**
 * A unit the user joined by invite code; isActive 1 is the current one.
 */
public class InviteUnit {
    public String dwcode;
    public String name;
    public int isActive;

    public String getDwcode() {
        return dwcode;
    }

    public void setDwcode(String dwcode) {
        this.dwcode = dwcode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }
}
