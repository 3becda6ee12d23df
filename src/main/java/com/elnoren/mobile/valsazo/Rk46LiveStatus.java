package com.elnoren.mobile.valsazo;

/** The "data" of api/live/status: the live state of a 4.6 room ("-1" when unknown). */
public class Rk46LiveStatus {
    private String state;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
