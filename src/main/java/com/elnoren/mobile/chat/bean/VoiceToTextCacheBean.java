package com.elnoren.mobile.chat.bean;

/**
 * A cached recognition of a voice message.
 */
public class VoiceToTextCacheBean {
    private String msgId;
    private String text;
}
