package com.elnoren.mobile.group.bean;

public class BaseTopChooseClassItem {

    private String bName;

    public String getbName() {
        return bName;
    }
}
