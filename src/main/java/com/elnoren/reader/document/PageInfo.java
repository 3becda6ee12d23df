package com.elnoren.reader.document;

/**
 * A page of the legacy reader: its type (6 = text page of an EPUB/PDZ book) and number, the saved
 * position it was reached from, and the page loaded for it.
 */
public class PageInfo {

    public int pageType;
    public int pageNo;
    public BookPagesInfo bookPagesInfo;
    public app.core.reader.page.BookPageInfo mBookPageInfo;

    public PageInfo(int pageType, int pageNo) {
        this.pageType = pageType;
        this.pageNo = pageNo;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PageInfo)) {
            return false;
        }
        PageInfo other = (PageInfo) o;
        return pageType == other.pageType && pageNo == other.pageNo;
    }

    @Override
    public int hashCode() {
        return pageType * 31 + pageNo;
    }
}
