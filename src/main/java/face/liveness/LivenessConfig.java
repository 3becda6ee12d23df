/*
 * Builder-style holder of liveness settings: the actions to ask for, a region of interest,
 * timeout, level, quality and per-action thresholds. actions stays null until setLevel is called,
 * even though level starts at 3. The thresholds start at 20, and getThreshold falls back to 20 for
 * actions without their own field.
 */
package face.liveness;

import android.graphics.RectF;

import com.elnoren.facedetection.rw.FaceDetectAction;

public class LivenessConfig {

    public FaceDetectAction[] actions;
    public RectF roi;
    public boolean verbose;
    public int timeoutMs;
    public int level = 3;
    public int eyeThreshold = 20;
    public int mouthThreshold = 20;
    public int nodThreshold = 20;
    public int shakeThreshold = 20;
    public int quality;

    public LivenessConfig setVerbose(boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    public LivenessConfig setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    /**
     * Clamps the level to 1..3: 0 becomes 1, giving only Eye, and 5 becomes 3, giving Mouth,
     * ShakeHead, Nod, Eye in that order. Levels 2 and 3 produce the same list, and each call
     * replaces the array.
     */
    public LivenessConfig setLevel(int level) {
        if (level < 1)
            level = 1;
        else if (level > 3)
            level = 3;
        this.level = level;

        if (this.level == 1) {
            actions = new FaceDetectAction[]{FaceDetectAction.Eye};
        } else {
            actions = new FaceDetectAction[]{FaceDetectAction.Mouth, FaceDetectAction.ShakeHead, FaceDetectAction.Nod, FaceDetectAction.Eye};
        }
        return this;
    }

    /**
     * Unlike the other setters it returns nothing, so it cannot be chained.
     */
    public void setRoi(RectF roi) {
        this.roi = roi;
    }

    public RectF getRoi() {
        return roi;
    }

    public FaceDetectAction[] getActions() {
        return actions;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getLevel() {
        return level;
    }

    public int getEyeThreshold() {
        return eyeThreshold;
    }

    public LivenessConfig setEyeThreshold(int eyeThreshold) {
        this.eyeThreshold = eyeThreshold;
        return this;
    }

    public int getMouthThreshold() {
        return mouthThreshold;
    }

    public LivenessConfig setMouthThreshold(int mouthThreshold) {
        this.mouthThreshold = mouthThreshold;
        return this;
    }

    public int getNodThreshold() {
        return nodThreshold;
    }

    public LivenessConfig setNodThreshold(int nodThreshold) {
        this.nodThreshold = nodThreshold;
        return this;
    }

    public int getShakeThreshold() {
        return shakeThreshold;
    }

    public LivenessConfig setShakeThreshold(int shakeThreshold) {
        this.shakeThreshold = shakeThreshold;
        return this;
    }

    public int getQuality() {
        return quality;
    }

    public LivenessConfig setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /**
     * A null action, or one without a threshold field, gets 20.
     */
    public int getThreshold(FaceDetectAction action) {
        if (action == null) {
            return 20 ;
        }
        switch (action) {
            case Eye:
                return eyeThreshold;
            case Mouth:
                return mouthThreshold;
            case Nod:
                return nodThreshold;
            case ShakeHead:
                return shakeThreshold;
            default:
                return 20;
        }
    }

}
