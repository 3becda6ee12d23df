/* Stand-in for the RongKe cloud meeting SDK (com.calvodor.multiVoice, proprietary with native media, not served):
   only the members the app calls. */
package com.calvodor.multiVoice;

public enum RKMeetingCameraDevice {
    CAMERA_FRONT(1), CAMERA_REAR(0);

    private final int camera;

    RKMeetingCameraDevice(int camera) {
        this.camera = camera;
    }

    public int getCamera() {
        return camera;
    }
}
