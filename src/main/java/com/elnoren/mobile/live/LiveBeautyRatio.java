package com.elnoren.mobile.live;

/**
 * The beauty settings of a live push, each 0..1: smoothing (grind), whitening, ruddiness and the special effect's
 * intensity.
 */
public class LiveBeautyRatio {
    public float grindRatio = 0.5f;
    public float whiteRatio = 0.5f;
    public float ruddyRatio = 0.5f;
    public float specialEffectRatio = 0.5f;
}
