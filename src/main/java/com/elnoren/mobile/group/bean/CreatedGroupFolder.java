/*
 * Holds a folder id and a name as strings, read-only through its two getters.
 */
package com.elnoren.mobile.group.bean;

public class CreatedGroupFolder {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
