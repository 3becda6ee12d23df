package com.elnoren.mobile.chat;

/**
 * Whether a red packet's payment went through (payStatus 1).
 */
public class RedPacketPayStatusInfo {
    private int payStatus;

    public int getPayStatus() {
        return payStatus;
    }
}
