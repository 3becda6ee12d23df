package com.elnoren.reader.document;

/** A tappable area of a page: type 1 is an image, 2 an internal link; its file path and bounds. */
public class MultimediaPage {

    public int type;
    public String filePath;
    public int left;
    public int top;
    public int right;
    public int bottom;

    public int getType() {
        return type;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean contains(int x, int y) {
        return x >= left && x < right && y >= top && y < bottom;
    }
}
