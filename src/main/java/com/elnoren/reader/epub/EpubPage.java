package com.elnoren.reader.epub;

import android.graphics.Bitmap;

import com.elnoren.reader.epub.nativeapi.PageInfo;

import reader.model.ChapterInfo;

/**
 * A page of the EPUB reader's page list. A FILE page stands for a chapter that is not laid out
 * yet; a PAGE is one laid-out page of its chapter (page number from 1, -1 while unknown) with its
 * layout info and, once rendered, its bitmap.
 */
public class EpubPage {

    public enum PageType {
        FILE, PAGE
    }

    private PageType type = PageType.FILE;
    private ChapterInfo chapter;
    private int pageNumber = -1;
    private int globalIndex = -1;
    private PageInfo pageInfo;
    private Bitmap bitmap;
    private boolean bookMark;

    public PageType getType() {
        return type;
    }

    public void setType(PageType type) {
        this.type = type;
    }

    public ChapterInfo getChapter() {
        return chapter;
    }

    public void setChapter(ChapterInfo chapter) {
        this.chapter = chapter;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getGlobalIndex() {
        return globalIndex;
    }

    public void setGlobalIndex(int globalIndex) {
        this.globalIndex = globalIndex;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isBookMark() {
        return bookMark;
    }

    public void setBookMark(boolean bookMark) {
        this.bookMark = bookMark;
    }
}
