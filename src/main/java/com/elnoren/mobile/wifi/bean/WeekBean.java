package com.elnoren.mobile.wifi.bean;

/**
 * A weekday to pick for a reminder's repetition (weekFlag 1 Monday to 7 Sunday), and whether it is picked.
 */
public class WeekBean {
    public String name;
    public int weekFlag;
    public int select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWeekFlag() {
        return weekFlag;
    }

    public void setWeekFlag(int weekFlag) {
        this.weekFlag = weekFlag;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }
}
