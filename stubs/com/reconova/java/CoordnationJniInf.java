/*
 * Stand-in for the Reconova face SDK's liveness detector (native). A started liveness action passes
 * (status 1) once it has seen the face in a few frames; with no action started the status is 2
 * (still checking).
 */
package com.reconova.java;

public class CoordnationJniInf {

    public static final int FRAMES_TO_PASS = 3;

    private static final CoordnationJniInf INSTANCE = new CoordnationJniInf();

    private int action = -1;
    private int frames;

    public static CoordnationJniInf getInstance() {
        return INSTANCE;
    }

    public synchronized void startLiveDetect(int action, int timeout) {
        this.action = action;
        this.frames = 0;
    }

    public synchronized void stopLiveDetect() {
        this.action = -1;
        this.frames = 0;
    }

    public synchronized int rwNDynamicLiveDetectorDynamic(byte[] image, int width, int height, int stride,
                                                          int faceX, int faceY, int faceW, int faceH) {
        if (action < 0 || faceW <= 0 || faceH <= 0) {
            return 2;
        }
        frames++;
        if (frames >= FRAMES_TO_PASS) {
            action = -1;
            frames = 0;
            return 1;
        }
        return 2;
    }
}
