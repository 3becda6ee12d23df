package com.elnoren.mobile.wifi.bean;

/**
 * A department of the unit that the attendance statistics can be filtered by.
 */
public class DepartmentBean {
    public int id;
    public String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
