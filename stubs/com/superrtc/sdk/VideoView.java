// Stand-in for the Hyphenate media engine (com.superrtc), which no registry serves: only the members the app calls.
package com.superrtc.sdk;

import android.content.Context;
import android.view.SurfaceView;

/** A surface showing a video stream, fitted (whole picture) or filled (cropped) into the view. */
public class VideoView extends SurfaceView {
    public enum EMCallViewScaleMode {
        EMCallViewScaleModeAspectFit, EMCallViewScaleModeAspectFill
    }

    private EMCallViewScaleMode scaleMode = EMCallViewScaleMode.EMCallViewScaleModeAspectFill;

    public VideoView(Context context) {
        super(context);
    }

    public EMCallViewScaleMode getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(EMCallViewScaleMode scaleMode) {
        this.scaleMode = scaleMode;
        requestLayout();
    }
}
