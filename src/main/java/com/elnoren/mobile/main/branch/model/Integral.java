package com.elnoren.mobile.main.branch.model;

/**
 * The points of the account.
 */
public class Integral {
    private int points;

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
