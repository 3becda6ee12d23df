package com.elnoren.mobile.robot.bean;

/**
 * The AI assistant answer: how to show it (dataType) and its items.
 */
public class ResultEntity {
    private String dataType;
    private java.util.List<ContentEntity> data;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public java.util.List<ContentEntity> getData() {
        return data;
    }

    public void setData(java.util.List<ContentEntity> data) {
        this.data = data;
    }
}
