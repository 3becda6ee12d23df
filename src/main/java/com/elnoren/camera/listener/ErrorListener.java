package com.elnoren.camera.listener;

/**
 * Problems of the camera view: the camera can't be opened, recording lacks the audio permission,
 * or a long press came where only single shots are allowed.
 */
public interface ErrorListener {

    void onError();

    void AudioPermissionError(String warningMessage);

    void singerOptartionToast();
}
