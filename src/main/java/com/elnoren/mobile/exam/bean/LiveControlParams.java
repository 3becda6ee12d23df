package com.elnoren.mobile.exam.bean;

/**
 * Parameters of an exam live-monitoring control call from the page.
 */
public class LiveControlParams {
    private LiveFunConfig funConfig;

    public LiveFunConfig getFunConfig() {
        return funConfig;
    }

    public void setFunConfig(LiveFunConfig funConfig) {
        this.funConfig = funConfig;
    }
}
