package com.elnoren.mobile.unit;

/**
 * A city that units can be chosen by.
 */
public class CityInfo {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
