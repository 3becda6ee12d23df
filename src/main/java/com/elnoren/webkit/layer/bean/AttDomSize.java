package com.elnoren.webkit.layer.bean;

/**
 * The height (in dp) that the app measured for an attachment view, sent back to the page so that it
 * can size the attachment's element.
 */
public class AttDomSize {
    private String attId;
    private int height;

    public static AttDomSize create(String attId, int height) {
        AttDomSize size = new AttDomSize();
        size.attId = attId;
        size.height = height;
        return size;
    }

    public String getAttId() {
        return attId;
    }

    public int getHeight() {
        return height;
    }
}
