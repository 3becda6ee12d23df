package com.elnoren.reader.epub.nativeapi;

/**
 * A laid-out page of an EPUB book: the position it starts at and its text (null for an image page).
 */
public class PageInfo {
    public Bookmark bookmark;
    public PageTextInfo textInfo;
}
