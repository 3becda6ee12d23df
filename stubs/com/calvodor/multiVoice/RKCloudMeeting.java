/* Stand-in for the RongKe cloud meeting SDK (com.calvodor.multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.multiVoice;

import com.calvodor.multiVoice.meeting.MeetingManagerImpl;

/** The meeting module: init makes its manager (after RKCloud.init), unInit releases it. */
public class RKCloudMeeting {
    public static RKCloudMeetingManager rkCloudMeetingManager;

    public static void init() {
        MeetingManagerImpl manager = MeetingManagerImpl.getInstance();
        manager.initialize();
        rkCloudMeetingManager = manager;
    }

    public static void unInit() {
        if (rkCloudMeetingManager instanceof MeetingManagerImpl) {
            ((MeetingManagerImpl) rkCloudMeetingManager).release();
        }
        rkCloudMeetingManager = null;
    }
}
