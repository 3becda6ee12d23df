/* Stand-in for the KSYun streamer SDK (com.ksyun.media.streamer, native capture and encoding; not served): only the members
   the app calls. */
package com.ksyun.media.streamer.capture.camera;

import android.view.MotionEvent;
import android.view.View;

import com.ksyun.media.streamer.capture.CameraCapture;

/** Touch on the preview: two fingers zoom the camera (when enabled); a tap would focus. */
public class CameraTouchHelper implements View.OnTouchListener {
    private CameraCapture cameraCapture;
    private boolean enableZoom;
    private boolean enableTouchFocus;
    private float startSpan = -1;
    private float startZoom = 1f;

    public void setCameraCapture(CameraCapture cameraCapture) {
        this.cameraCapture = cameraCapture;
    }

    public void setEnableZoom(boolean enable) {
        enableZoom = enable;
    }

    public void setEnableTouchFocus(boolean enable) {
        enableTouchFocus = enable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (cameraCapture == null) {
            return false;
        }
        if (enableZoom && event.getPointerCount() == 2) {
            float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN || startSpan < 0) {
                startSpan = span;
                startZoom = cameraCapture.getZoom();
            } else if (startSpan > 0) {
                cameraCapture.setZoom(startZoom * span / startSpan);
            }
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            startSpan = -1;
        }
        return enableTouchFocus;
    }
}
