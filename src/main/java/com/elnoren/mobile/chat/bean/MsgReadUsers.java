package com.elnoren.mobile.chat.bean;

/**
 * The ids of the members who read (or must read) a group message.
 */
public class MsgReadUsers extends java.util.ArrayList<String> {
    private int readUserCount;

    public int getReadUserCount() {
        return readUserCount;
    }

    public void setReadUserCount(int readUserCount) {
        this.readUserCount = readUserCount;
    }
}
