package com.elnoren.mobile.webapp.bean;

/**
 * One tab of the segment control a page puts in the toolbar: its title, the option sent back when it
 * is chosen, and its position.
 */
public class Segment {
    private String title;
    private String option;
    private int index;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
