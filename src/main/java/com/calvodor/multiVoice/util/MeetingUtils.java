package com.calvodor.multiVoice.util;

import android.hardware.Camera;

import java.util.UUID;

/**
 * Helpers of the meeting module: whether the device has a camera, and a new id for each call
 * session.
 */
public final class MeetingUtils {

    private MeetingUtils() {
    }

    public static boolean hasCamera() {
        return Camera.getNumberOfCameras() > 0;
    }

    public static String generateSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
