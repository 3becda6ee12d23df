package com.elnoren.mobile.robot.bean;

/**
 * One row of a robot answer item: its value.
 */
public class RowEntity {
    private String rowValue;

    public String getRowValue() {
        return rowValue;
    }

    public void setRowValue(String rowValue) {
        this.rowValue = rowValue;
    }
}
