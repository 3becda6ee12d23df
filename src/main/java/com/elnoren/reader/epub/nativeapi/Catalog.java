package com.elnoren.reader.epub.nativeapi;

import java.util.List;

/**
 * An entry of an EPUB book's table of contents: its title, its index in reading order, where it
 * starts and its sub-entries.
 */
public class Catalog {
    public String title;
    public int index;
    public int level;
    public Bookmark bookmark;
    public List<Catalog> children;
}
