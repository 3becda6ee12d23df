package com.elnoren.mobile.course.suke;

/**
 * Settings of a classroom screen recording from the web page (JSON): the PPT being recorded.
 */
public class FunConfig {
    private String pptName;
    private int funTag;

    public String getPptName() {
        return pptName;
    }

    public int getFunTag() {
        return funTag;
    }
}
