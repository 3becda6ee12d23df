package com.elnoren.study.contacts;

/**
 * A friend group as the server lists it.
 */
public class FriendGroup {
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
