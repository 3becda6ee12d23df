package com.calvodor.multiVoice.meeting;

import com.calvodor.multiVoice.RKCloudMeetingInfo;

/**
 * The current meeting call: its state (0 idle, 2 dialing, 3 in the meeting, 4 ended), meeting type and extension, on
 * top of the meeting's audio/video/share state.
 */
public class MeetingCallInfo extends RKCloudMeetingInfo {
    public int callState;
    public int meetingType;
    public String extension = "";
}
