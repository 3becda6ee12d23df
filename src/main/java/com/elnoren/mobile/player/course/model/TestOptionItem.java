package com.elnoren.mobile.player.course.model;

/**
 * One answer option of an in-video test question: its name (A, B, ...) and whether it is right.
 */
public class TestOptionItem {
    private String name;
    private boolean right;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }
}
