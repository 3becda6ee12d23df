package com.elnoren.reader.pdz.document;

/**
 * Meta data stored in a pdz book: its id, title, author, publisher, publish date and page count.
 */
public class BookMeta {
    public String ssid;
    public String title;
    public String author;
    public String publisher;
    public String publishdate;
    public int pageNum;
}
