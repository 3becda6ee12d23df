package com.fanzhou.document;

import java.io.Serializable;

/**
 * The download addresses a book's detail page gives: the EPUB file and the other format.
 */
public class BookDetailUrlInfo implements Serializable {
    private String epuburl;
    private String downurl;

    public String getEpuburl() {
        return epuburl;
    }

    public void setEpuburl(String epuburl) {
        this.epuburl = epuburl;
    }

    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }
}
