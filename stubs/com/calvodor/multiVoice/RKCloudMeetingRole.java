/* Stand-in for the RongKe cloud meeting SDK (com.calvodor.multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.multiVoice;

public enum RKCloudMeetingRole {
    RKMEETING_ROLE_HOST, RKMEETING_ROLE_GUEST
}
