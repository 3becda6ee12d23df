/* Stand-in for the RongKe cloud meeting SDK (com.calvodor.multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.multiVoice;

public enum RKCloudMeetingMuteType {
    MEETING_MUTE_TYPE_AUDIO(1), MEETING_MUTE_TYPE_VIDEO(2), MEETING_MUTE_TYPE_ALL(3);

    private final int mute;

    RKCloudMeetingMuteType(int mute) {
        this.mute = mute;
    }

    public int getMute() {
        return mute;
    }
}
