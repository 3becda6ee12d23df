/* Stand-in for the RongKe cloud meeting SDK (com.calvodor.multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.multiVoice;

/** Video resolution of a meeting. */
public enum RKCloudVMRslType {
    VIDEO_MEETING_RSL_NULL(0), VIDEO_MEETING_RSL_288(1), VIDEO_MEETING_RSL_480(2), VIDEO_MEETING_RSL_720(3);

    private final int rslType;

    RKCloudVMRslType(int rslType) {
        this.rslType = rslType;
    }

    public int getRslType() {
        return rslType;
    }
}
