package com.elnoren.mobile.robot.bean;

/**
 * A reply of the AI assistant service (JSON).
 */
public class RobotEntity {
    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }
}
