// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

/** Options of voice calls. */
public class EMCallOptions {
    private boolean sendPushIfOffline;

    public void setIsSendPushIfOffline(boolean send) {
        sendPushIfOffline = send;
    }

    public boolean getIsSendPushIfOffline() {
        return sendPushIfOffline;
    }
}
