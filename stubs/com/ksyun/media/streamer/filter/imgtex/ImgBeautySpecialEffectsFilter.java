/* Stand-in for the KSYun streamer SDK (com.ksyun.media.streamer, native capture and encoding; not served): only the members
   the app calls. */
package com.ksyun.media.streamer.filter.imgtex;

import android.content.Context;

import com.ksyun.media.streamer.util.gles.GLRender;

/** A beauty filter with a special effect (type 1..13) of some intensity 0..1. */
public class ImgBeautySpecialEffectsFilter extends ImgFilterBase {
    private final int effectType;
    private float intensity = 1f;

    public ImgBeautySpecialEffectsFilter(GLRender glRender, Context context, int effectType) {
        super(glRender);
        this.effectType = effectType;
    }

    public void setIntensity(float intensity) {
        this.intensity = clamp(intensity);
    }

    public float getIntensity() {
        return intensity;
    }

    public int getEffectType() {
        return effectType;
    }
}
