package com.elnoren.mobile.chat.manager;

import com.hyphenate.chat.EMMessage;

/**
 * A message as the lists keep it: the IM message, with its sender read once.
 */
public class EmMessage {
    private final EMMessage message;
    private final String from;

    public EmMessage(EMMessage message) {
        this.message = message;
        this.from = message.getFrom();
    }

    public EMMessage getEMMessage() {
        return message;
    }

    public String getFrom() {
        return from;
    }
}
