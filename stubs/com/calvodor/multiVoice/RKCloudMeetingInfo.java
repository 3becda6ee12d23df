/* Stand-in for the RongKe cloud meeting SDK (com.calvodor.multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.multiVoice;

/** State of the current meeting: in a meeting, and whether its audio, video and screen share are on. */
public class RKCloudMeetingInfo {
    public boolean currentMeetingState;
    public boolean currentMeetingAudioState;
    public boolean currentMeetingVideoState;
    public boolean currentMeetingShareState;
}
