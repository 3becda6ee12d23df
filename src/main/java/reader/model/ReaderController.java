package reader.model;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.db.Preference;
import com.elnoren.router.reader.bean.CBook;

import base.lib.reader.engine.ProgressEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the open EPUB book: the book, the reading position, the display settings (the ones in
 * use, the previous ones during a relayout and the ones waiting for the layout to finish), the
 * user's stored preference, the laid-out page list and the table of contents.
 */
public class ReaderController {

    private CBook book;
    private Bookmark bookmark;
    private Bookmark startBookmark;
    private DisplaySettings displaySettings;
    private DisplaySettings oldDisplaySettings;
    private DisplaySettings pendingSettings;
    private Preference preference;
    private PageList pageList = new PageList();
    private List<Catalog> catalogs = new ArrayList<>();
    private final List<Bookmark> bookmarks = new ArrayList<>();
    private ProgressEvent progressEvent = ProgressEvent.empty();
    private boolean opened;
    private boolean paginated;
    private boolean catalogLoaded;
    private boolean jumpPending;
    private boolean released;
    private boolean reportEnabled = true;

    public CBook getBook() {
        return book;
    }

    public void setBook(CBook book) {
        this.book = book;
    }

    /** Current reading position. */
    public Bookmark getBookmark() {
        return bookmark;
    }

    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    /** Position the book was opened at. */
    public Bookmark getStartBookmark() {
        return startBookmark;
    }

    public void setStartBookmark(Bookmark startBookmark) {
        this.startBookmark = startBookmark;
    }

    /** Remembers a bookmark of the book (once per position). */
    public void addBookmark(Bookmark mark) {
        if (mark != null && findBookmark(mark) == null) {
            bookmarks.add(mark);
        }
    }

    /** The remembered bookmark at the same position, or null. */
    public Bookmark findBookmark(Bookmark mark) {
        for (Bookmark it : bookmarks) {
            if (it.location(mark)) {
                return it;
            }
        }
        return null;
    }

    public DisplaySettings getDisplaySettings() {
        return displaySettings;
    }

    public void setDisplaySettings(DisplaySettings displaySettings) {
        this.displaySettings = displaySettings;
    }

    public DisplaySettings getOldDisplaySettings() {
        return oldDisplaySettings;
    }

    public void setOldDisplaySettings(DisplaySettings oldDisplaySettings) {
        this.oldDisplaySettings = oldDisplaySettings;
    }

    /** Settings changed while a layout runs; they are applied when it ends. */
    public DisplaySettings getPendingSettings() {
        return pendingSettings;
    }

    public void setPendingSettings(DisplaySettings pendingSettings) {
        this.pendingSettings = pendingSettings;
    }

    public boolean hasPendingSettings() {
        return pendingSettings != null;
    }

    public Preference getPreference() {
        return preference;
    }

    public void setPreference(Preference preference) {
        this.preference = preference;
    }

    public PageList getPageList() {
        return pageList;
    }

    public void setPageList(PageList pageList) {
        this.pageList = pageList;
    }

    public List<Catalog> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(List<Catalog> catalogs) {
        this.catalogs = catalogs == null ? new ArrayList<Catalog>() : catalogs;
    }

    /** The table-of-contents entry a page belongs to: the last entry that starts at or before it. */
    public Catalog getCatalog(EpubPage page) {
        if (page == null || page.getChapter() == null) {
            return null;
        }
        int fileId = page.getChapter().getFileId();
        Catalog found = null;
        for (Catalog catalog : catalogs) {
            Bookmark start = catalog.bookmark;
            if (start == null) {
                continue;
            }
            if (start.fileId < fileId || (start.fileId == fileId && start.pageNumber <= Math.max(page.getPageNumber(), 1))) {
                found = catalog;
            }
        }
        return found;
    }

    /** Index of the page holding the bookmark in the whole book (pages of earlier chapters first). */
    public int getGlobalIndex(Bookmark mark) {
        if (mark == null || pageList == null) {
            return 0;
        }
        int index = 0;
        List<ChapterInfo> chapters = pageList.getChapters();
        for (int i = 0; i < chapters.size() && i < mark.fileId; i++) {
            index += chapters.get(i).getPageCount();
        }
        return index + Math.max(mark.pageNumber - 1, 0);
    }

    /** Page number of a located position in the whole book, from 1. */
    public int getPageNumber(Bookmark mark) {
        return getGlobalIndex(mark) + 1;
    }

    /** Page number of the reading position in its chapter. */
    public int getPageIndex() {
        return bookmark == null ? 0 : bookmark.pageNumber;
    }

    /** Last pagination event of the engine (its progress is updated in place). */
    public ProgressEvent getProgressEvent() {
        return progressEvent;
    }

    public void setProgressEvent(ProgressEvent progressEvent) {
        this.progressEvent = progressEvent;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    /** True once every chapter is laid out. */
    public boolean isPaginated() {
        return paginated;
    }

    public void setPaginated(boolean paginated) {
        this.paginated = paginated;
    }

    public boolean isCatalogLoaded() {
        return catalogLoaded;
    }

    public void setCatalogLoaded(boolean catalogLoaded) {
        this.catalogLoaded = catalogLoaded;
    }

    public boolean isJumpPending() {
        return jumpPending;
    }

    public void setJumpPending(boolean jumpPending) {
        this.jumpPending = jumpPending;
    }

    /** True once the reader is closed; loads asked for afterwards are dropped. */
    public boolean isReleased() {
        return released;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public void setReportEnabled(boolean reportEnabled) {
        this.reportEnabled = reportEnabled;
    }

    /** Forgets the layout of the book (page list, contents, pagination) to lay it out again. */
    public void reset() {
        pageList = new PageList();
        catalogs = new ArrayList<>();
        paginated = false;
        catalogLoaded = false;
        jumpPending = false;
    }
}
