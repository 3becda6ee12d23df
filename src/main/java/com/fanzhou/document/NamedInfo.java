package com.fanzhou.document;

/**
 * An entry with an id and a display name (for example an open-course category).
 */
public class NamedInfo {
    private int id;
    private String name;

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
