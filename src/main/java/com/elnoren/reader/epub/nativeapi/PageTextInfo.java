package com.elnoren.reader.epub.nativeapi;

/**
 * The text lines of a laid-out page.
 */
public class PageTextInfo {
    public int fileId;
    public TextLineInfo[] lineArr;
}
