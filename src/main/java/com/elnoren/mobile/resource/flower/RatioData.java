/*
 * Value holder for the fill of one petal: ratio and stage, plus ratio_9 and ratio_18.
 * StatisUserDataView reads getRatio from the RatioData that PetalRatioCalculator returns.
 */
package com.elnoren.mobile.resource.flower;

/**
 * How full one petal of the flower is: the ratio (of 9 and of 18 petals) and the stage.
 */
public class RatioData {
    private float ratio;
    private float ratio_9;
    private float ratio_18;
    private int stage;

    public RatioData() {
    }

    /**
     * Sets only ratio and stage. ratio_9 and ratio_18 stay at their default 0 until their setters
     * are called.
     */
    public RatioData(float ratio, int stage) {
        this.ratio = ratio;
        this.stage = stage;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio_9() {
        return ratio_9;
    }

    public void setRatio_9(float ratio_9) {
        this.ratio_9 = ratio_9;
    }

    public float getRatio_18() {
        return ratio_18;
    }

    public void setRatio_18(float ratio_18) {
        this.ratio_18 = ratio_18;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }
}
