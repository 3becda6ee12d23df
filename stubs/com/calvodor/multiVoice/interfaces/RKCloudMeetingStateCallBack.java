/* Stand-in for the RongKe cloud meeting SDK (com.calvodor.multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.multiVoice.interfaces;

public interface RKCloudMeetingStateCallBack {
    void onCallStateCallback(int state, int code);

    void onConfControlResultCallBack(int type, int result);

    void onConfMemberStateChangeCallBack(String account, int state);

    void onConfStateChangeCallBack(int state);

    void onConfStateSYNCallBack();
}
