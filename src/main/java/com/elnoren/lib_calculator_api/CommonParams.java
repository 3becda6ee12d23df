/*
 * Holds the label of the calculator keypad's input box and its starting value, read through
 * getters only.
 */
package com.elnoren.lib_calculator_api;

/**
 * 计算器键盘的参数：输入框标签和初始值
 */
public class CommonParams {
    private String inputBoxLabel;
    private String value;

    public String getInputBoxLabel() {
        return inputBoxLabel;
    }

    public String getValue() {
        return value;
    }
}
