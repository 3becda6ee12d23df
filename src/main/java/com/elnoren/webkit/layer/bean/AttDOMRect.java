package com.elnoren.webkit.layer.bean;

/**
 * Bounds of an attachment element in a web page (as the page's getBoundingClientRect reports them):
 * left and top, width and height.
 */
public class AttDOMRect {
    private float x;
    private float y;
    private int width;
    private int height;

    public AttDOMRect() {
    }

    public AttDOMRect(float x, float y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
