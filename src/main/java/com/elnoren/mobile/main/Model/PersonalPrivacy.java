package com.elnoren.mobile.main.Model;

/**
 * One privacy setting of a person: its code and status (1 on).
 */
public class PersonalPrivacy {
    private int code;
    private int status;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
