package com.elnoren.mobile.study.bean;

/**
 * The login options the server offers: one-key login on or off.
 */
public class LoginConfig {
    private int flashLogin;

    public int getFlashLogin() {
        return flashLogin;
    }

    public void setFlashLogin(int flashLogin) {
        this.flashLogin = flashLogin;
    }
}
