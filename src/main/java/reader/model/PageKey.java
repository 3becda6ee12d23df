package reader.model;

/**
 * Identifies a page of the EPUB page list by its chapter index and its page number in the chapter.
 */
public class PageKey {
    private final int chapterIndex;
    private final int pageIndex;

    public PageKey(int chapterIndex, int pageIndex) {
        this.chapterIndex = chapterIndex;
        this.pageIndex = pageIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PageKey)) {
            return false;
        }
        PageKey other = (PageKey) o;
        return chapterIndex == other.chapterIndex && pageIndex == other.pageIndex;
    }

    @Override
    public int hashCode() {
        return chapterIndex * 31 + pageIndex;
    }
}
