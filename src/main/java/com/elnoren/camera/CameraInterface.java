package com.elnoren.camera;

/**
 * The camera of the capture screen; its states focus it and report through FocusCallback.
 */
public class CameraInterface {

    /** Told when a tap-to-focus has finished. */
    public interface FocusCallback {
        void focusSuccess();
    }
}
