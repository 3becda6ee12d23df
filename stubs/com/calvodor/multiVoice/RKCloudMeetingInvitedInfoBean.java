/* Stand-in for the RongKe cloud meeting SDK (com.calvodor.multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.multiVoice;

import org.json.JSONObject;

/** An invitation to a meeting (message type "INV"): the room, who invites and when. */
public class RKCloudMeetingInvitedInfoBean {
    public String room;
    public String inviter;
    public long time;
    public String extension;

    /** null when the JSON can't be read. */
    public static RKCloudMeetingInvitedInfoBean parseJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            RKCloudMeetingInvitedInfoBean bean = new RKCloudMeetingInvitedInfoBean();
            bean.room = o.optString("room");
            bean.inviter = o.optString("src");
            bean.time = o.optLong("time");
            bean.extension = o.optString("ext");
            return bean;
        } catch (Exception e) {
            return null;
        }
    }
}
