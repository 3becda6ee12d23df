/*
 * Declares the camera actions that each state implementation must answer: starting, stopping,
 * restarting and switching the preview, focusing, zooming, capturing, recording and stopping a
 * recording, cancelling, confirming and resuming.
 */
package com.elnoren.camera.state;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.elnoren.camera.CameraInterface;

/**
 * CameraMachine
 */

public interface State {

    void start(SurfaceHolder holder, float screenProp,int cameraId);

    void stop();

    void foucs(float x, float y, CameraInterface.FocusCallback callback);

    void swtich(SurfaceHolder holder, float screenProp, int cameraId);

    void restart();

    void capture();

    void record(Surface surface, float screenProp);

    void stopRecord(boolean isShort, long time);

    void cancle(SurfaceHolder holder, float screenProp, int cameraId);

    void confirm();

    void zoom(float zoom, int type);

    void onResume();
}
