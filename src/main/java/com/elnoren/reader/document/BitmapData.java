package com.elnoren.reader.document;

/** The bytes of an image embedded in a book. */
public class BitmapData {

    public byte[] data;

    public BitmapData(byte[] data) {
        this.data = data;
    }

    public boolean isEmpty() {
        return data == null || data.length == 0;
    }
}
