/* Stand-in for WebRTC's video view (org.webrtc, native, used by the RongKe meeting SDK; not served here): a plain
   SurfaceView that no frames are drawn into. */
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScalingType(RendererCommon.ScalingType type) {
        this.scalingType = type;
    }

    public RendererCommon.ScalingType getScalingType() {
        return scalingType;
    }

    public void release() {
    }
}
