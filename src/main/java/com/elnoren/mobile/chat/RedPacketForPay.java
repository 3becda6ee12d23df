package com.elnoren.mobile.chat;

/**
 * The payment order of a red packet being sent.
 */
public class RedPacketForPay {
    private String id;
    private String params;
    private String params_sign;

    public String getId() {
        return id;
    }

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
