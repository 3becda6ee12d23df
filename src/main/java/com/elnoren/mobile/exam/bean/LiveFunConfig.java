package com.elnoren.mobile.exam.bean;

/**
 * Functions of the exam's live monitoring that the page switches (closeLive 1 = stop the live monitoring).
 */
public class LiveFunConfig {
    private int closeLive;

    public int getCloseLive() {
        return closeLive;
    }

    public void setCloseLive(int closeLive) {
        this.closeLive = closeLive;
    }
}
