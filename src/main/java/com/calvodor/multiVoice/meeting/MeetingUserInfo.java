package com.calvodor.multiVoice.meeting;

import com.calvodor.multiVoice.RKCloudMeetingUserBean;

/**
 * A meeting member as the meeting manager tracks it from the server's member events.
 */
public class MeetingUserInfo extends RKCloudMeetingUserBean {
}
