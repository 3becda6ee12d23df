package reader.model;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.nativeapi.Catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * The laid-out page list of an EPUB book: its chapters in reading order (each with its pages) and the total page count.
 */
public class PageList {

    /** Data of the book's package file. */
    public static class Metadata {
        public String title;
        public String creator;
    }

    private List<ChapterInfo> chapters = new ArrayList<>();
    private int count;
    private Metadata metadata = new Metadata();
    private List<Catalog> catalogTree = new ArrayList<>();

    public List<ChapterInfo> getChapters() {
        return chapters;
    }

    public void setChapters(List<ChapterInfo> chapters) {
        this.chapters = chapters;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata == null ? new Metadata() : metadata;
    }

    /** Entries of the table of contents in reading order. */
    public List<Catalog> getCatalogTree() {
        return catalogTree;
    }

    public void setCatalogTree(List<Catalog> catalogTree) {
        this.catalogTree = catalogTree == null ? new ArrayList<Catalog>() : catalogTree;
    }

    /** The entry of this list with the same index as the given one (the given one when none). */
    public Catalog findCatalog(Catalog catalog) {
        for (Catalog it : catalogTree) {
            if (catalog != null && it.index == catalog.index) {
                return it;
            }
        }
        return catalog;
    }

    /** Gives a laid-out chapter its pages (numbered from 1). */
    public void setPageCount(int fileId, int pageCount) {
        if (fileId < 0 || fileId >= chapters.size()) {
            return;
        }
        ChapterInfo chapter = chapters.get(fileId);
        chapter.getPages().clear();
        for (int i = 1; i <= pageCount; i++) {
            EpubPage page = new EpubPage();
            page.setChapter(chapter);
            page.setType(EpubPage.PageType.PAGE);
            page.setPageNumber(i);
            chapter.getPages().add(page);
        }
    }

    /** Each chapter goes back to one FILE page, to be laid out again. */
    public void reset() {
        for (ChapterInfo chapter : chapters) {
            chapter.getPages().clear();
            EpubPage page = new EpubPage();
            page.setChapter(chapter);
            page.setType(EpubPage.PageType.FILE);
            chapter.getPages().add(page);
        }
    }
}
