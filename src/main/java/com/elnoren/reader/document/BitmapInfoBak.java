package com.elnoren.reader.document;

/** A page picture with highlighted notes drawn on it, as the native parser returns it. */
public class BitmapInfoBak {

    public byte[] bitmapData;
    public int width;
    public int height;
}
