/* Stand-in for the RongKe cloud meeting SDK (com.calvodor.multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.multiVoice;

public enum RKCloudMeetingType {
    MEETING_TYPE_AUDIO(1), MEETING_TYPE_VIDEO(2);

    private final int type;

    RKCloudMeetingType(int type) {
        this.type = type;
    }

    public int getMeetingType() {
        return type;
    }
}
