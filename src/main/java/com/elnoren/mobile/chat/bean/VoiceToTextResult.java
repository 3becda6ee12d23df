package com.elnoren.mobile.chat.bean;

/**
 * The text recognised from a voice message.
 */
public class VoiceToTextResult {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
