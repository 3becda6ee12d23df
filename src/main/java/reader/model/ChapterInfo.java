package reader.model;

import com.elnoren.reader.epub.EpubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * One chapter of an EPUB book, i.e. one spine file: its index (which is also the file id the
 * engine's bookmarks carry), its path in the book and its laid-out pages.
 */
public class ChapterInfo {
    private int index;
    private String filePath;
    private List<EpubPage> pages = new ArrayList<>();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** A chapter is one spine file, so its file id is its index. */
    public int getFileId() {
        return index;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public List<EpubPage> getPages() {
        return pages;
    }

    public void setPages(List<EpubPage> pages) {
        this.pages = pages;
    }

    public int getPageCount() {
        return pages == null ? 0 : pages.size();
    }
}
