package com.elnoren.mobile.resource;

/**
 * A knowledge card of a subject chapter.
 */
public class Card {
    public int id;
    public String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
