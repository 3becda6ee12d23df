/* Stand-in for the KSYun streamer SDK (com.ksyun.media.streamer, native capture and encoding; not served): only the members
   the app calls. */
package com.ksyun.media.streamer.capture;

/** The camera the streamer captures from: which one, its zoom. */
public class CameraCapture {
    public static final int FACING_FRONT = 1;
    public static final int FACING_BACK = 0;

    int facing = FACING_FRONT;
    float zoom = 1f;
    boolean previewing;

    public int getCameraFacing() {
        return facing;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = Math.max(1f, zoom);
    }

    public void start(int facing) {
        this.facing = facing;
        previewing = true;
    }

    public void stop() {
        previewing = false;
    }

    public void switchCamera() {
        facing = facing == FACING_FRONT ? FACING_BACK : FACING_FRONT;
    }
}
