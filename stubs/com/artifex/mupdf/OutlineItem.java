/*
 * Stand-in for MuPDF's OutlineItem (the MuPDF Java binding is not served): one entry of a
 * document's table of contents as the native outline call returns it.
 */
package com.artifex.mupdf;

public class OutlineItem {
    public final int level;
    public final String title;
    public final int page;

    public OutlineItem(int level, String title, int page) {
        this.level = level;
        this.title = title;
        this.page = page;
    }
}
