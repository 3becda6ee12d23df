/* Stand-in for the RongKe cloud meeting SDK (com.calvodor.multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.multiVoice;

import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;

import java.util.List;
import java.util.Map;

import org.webrtc.SurfaceViewRenderer;

/** What the app can do in a meeting. */
public abstract class RKCloudMeetingManager {
    public abstract void dial(String room, RKCloudMeetingRole role, RKCloudMeetingType meetingType,
                              RKCloudVMRslType rsType, RKCloudMeetingStateCallBack meetingCallBack);

    public abstract void hangup();

    public abstract RKCloudMeetingInfo getMeetingInfo();

    public abstract List<RKCloudMeetingUserBean> getTalkingList();

    public abstract Map<String, RKCloudMeetingUserBean> getAttendeeInfos();

    public abstract SurfaceViewRenderer getRemoteRenderer();

    public abstract void muteLocal(boolean status, RKCloudMeetingMuteType type);

    public abstract void meetingMute(String room, boolean status);

    public abstract void meetingClose(String room);

    public abstract void mute(String room, boolean status, RKCloudMeetingMuteType type, String userName);

    public abstract void lookVideo(String room, String userName, boolean status);

    public abstract void setVideoQuality(RKVMVideoQuality quality);

    public abstract void kickOut(String room, String userName, boolean status);

    public abstract int setCamera(RKMeetingCameraDevice device);
}
