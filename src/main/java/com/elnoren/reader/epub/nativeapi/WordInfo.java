package com.elnoren.reader.epub.nativeapi;

import android.graphics.RectF;

/**
 * One laid-out character (word) of a page: its text, its position in the book (content node and
 * offset) and where it is drawn.
 */
public class WordInfo {
    public String word;
    public int contentId;
    public int offset;
    public RectF rect;

    public String toWord() {
        return word == null ? "" : word;
    }
}
