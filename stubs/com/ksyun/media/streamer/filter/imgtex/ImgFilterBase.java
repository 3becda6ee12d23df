/* Stand-in for the KSYun streamer SDK (com.ksyun.media.streamer, native capture and encoding; not served): only the members
   the app calls. */
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

/** A beauty filter of the camera image: smoothing (grind), whitening and ruddiness, 0..1. */
public class ImgFilterBase {
    protected final GLRender glRender;
    private float grindRatio;
    private float whitenRatio;
    private float ruddyRatio;

    public ImgFilterBase(GLRender glRender) {
        this.glRender = glRender;
    }

    public void setGrindRatio(float ratio) {
        grindRatio = clamp(ratio);
    }

    public void setWhitenRatio(float ratio) {
        whitenRatio = clamp(ratio);
    }

    public void setRuddyRatio(float ratio) {
        ruddyRatio = clamp(ratio);
    }

    public float getGrindRatio() {
        return grindRatio;
    }

    public float getWhitenRatio() {
        return whitenRatio;
    }

    public float getRuddyRatio() {
        return ruddyRatio;
    }

    static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
