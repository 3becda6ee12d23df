package com.elnoren.reader.document;

/** An entry of a book's table of contents as the native parser returns it. */
public class bookCatelog {

    public String title;
    public int pageNo;
    public int level;
}
