package com.elnoren.reader.epub.nativeapi;

/**
 * A paragraph between two positions, as the engine lists them for a range of a page.
 */
public class ParagrahFlagInfo {
    public Bookmark paragrahStart;
    public Bookmark paragrahEnd;

    public Bookmark getParagrahStart() {
        return paragrahStart;
    }

    public Bookmark getParagrahEnd() {
        return paragrahEnd;
    }
}
