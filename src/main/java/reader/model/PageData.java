package reader.model;

import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import java.util.ArrayList;
import java.util.List;

/**
 * Marks of an open EPUB book as the reader's loaders deliver them: its bookmarks and its page marks (highlights and notes).
 */
public class PageData {

    private List<BookMarks> bookMarks = new ArrayList<>();
    private List<PageMark> pageMarks = new ArrayList<>();

    public List<BookMarks> getBookMarks() {
        return bookMarks;
    }

    public void setBookMarks(List<BookMarks> bookMarks) {
        this.bookMarks = bookMarks;
    }

    public List<PageMark> getPageMarks() {
        return pageMarks;
    }

    public void setPageMarks(List<PageMark> pageMarks) {
        this.pageMarks = pageMarks;
    }
}
