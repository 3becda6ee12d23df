/* Stand-in for WebRTC's renderer settings (org.webrtc, native, used by the RongKe meeting SDK; not served here). */
package org.webrtc;

public class RendererCommon {
    public enum ScalingType {
        SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED
    }
}
