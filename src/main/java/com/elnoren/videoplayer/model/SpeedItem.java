package com.elnoren.videoplayer.model;

/**
 * One choice of play speed: its label and the rate.
 */
public class SpeedItem {
    private final String name;
    private final float speed;

    public SpeedItem(String name, float speed) {
        this.name = name;
        this.speed = speed;
    }

    public String getName() {
        return name;
    }

    public float getSpeed() {
        return speed;
    }
}
