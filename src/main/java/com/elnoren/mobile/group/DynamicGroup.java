/*
 * A getter-only holder of a group's id and name.
 */
package com.elnoren.mobile.group;

public class DynamicGroup {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
