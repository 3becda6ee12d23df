package com.elnoren.mobile.resource.flower;

/**
 * A band of the petal standard of one flower type (1 a user's flower, 2 a sub flower): for petal type petals, values from svalue to evalue give the percentage and stage.
 */
public class PetalStandardValueItem {
    private int type;
    private int petals;
    private float svalue;
    private float evalue;
    private float percentage;
    private int stage;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPetals() {
        return petals;
    }

    public void setPetals(int petals) {
        this.petals = petals;
    }

    public float getSvalue() {
        return svalue;
    }

    public void setSvalue(float svalue) {
        this.svalue = svalue;
    }

    public float getEvalue() {
        return evalue;
    }

    public void setEvalue(float evalue) {
        this.evalue = evalue;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }
}
