/* Stand-in for the RongKe cloud meeting SDK (com.calvodor.multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.multiVoice;

/** A meeting member: account, role (1 host, 2 guest) and the states of its member, audio, video and share. */
public class RKCloudMeetingUserBean {
    public String account;
    public int role;
    public int memberState;
    public int audioState;
    public int videoState;
    public int shareState;

    @Override
    public String toString() {
        return "{account=" + account + ", role=" + role + ", audio=" + audioState + ", video=" + videoState + "}";
    }
}
