/*
 * Holds a red packet's greeting, which can be set, and a prize greeting, which can only be read.
 */
package com.elnoren.mobile.chat.bean;

/**
 * The greeting of a red packet.
 */
public class RedPacketBless {
    private String bless;
    private String prizeBless;

    public String getBless() {
        return bless;
    }

    public void setBless(String bless) {
        this.bless = bless;
    }

    public String getPrizeBless() {
        return prizeBless;
    }
}
