package com.elnoren.mobile.chat;

import com.elnoren.mobile.attachment.model.AttRedPacket;

/**
 * The payment order of a red packet being sent: the packet (id, title) with the signed
 * payment parameters.
 */
public class RedPacketForPay extends AttRedPacket {
    private String params;
    private String params_sign;

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getParams_sign() {
        return params_sign;
    }
}
