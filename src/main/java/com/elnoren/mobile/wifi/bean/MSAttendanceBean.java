package com.elnoren.mobile.wifi.bean;

/**
 * A row of the monthly statistics: its kind (1 leave, 2 out, 3 overtime, 4 attendance, 5 late, 6 early), people and total count, and whether it is shown.
 */
public class MSAttendanceBean {
    public String name;
    public int type;
    public int userCount;
    public int number;
    public int show;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }
}
