/*
 * Stand-in for the Reconova face SDK's RwFaceRect: a face found in an image, in pixels.
 */
package com.reconova.java.model;

public class RwFaceRect {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public RwFaceRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
