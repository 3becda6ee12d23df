// Stand-in for the Hyphenate IM SDK (com.hyphenate), which no registry serves: only the members the app calls.
package com.hyphenate.chat;

/** Transfer figures of one stream (handed to onStreamStatistics). */
public class EMStreamStatistics {
    private final String streamId;
    private final long framesSent;

    EMStreamStatistics(String streamId, long framesSent) {
        this.streamId = streamId;
        this.framesSent = framesSent;
    }

    @Override
    public String toString() {
        return "EMStreamStatistics{streamId=" + streamId + ", framesSent=" + framesSent + "}";
    }
}
