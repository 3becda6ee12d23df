/*
 * Result of publishing a group task: a status code and a message. status has only a getter here.
 */
package com.elnoren.mobile.misavio;

/**
 * 发布小组任务的结果
 */
public class GroupActiveData {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
