/*
 * Finds a page in a list of page resources by chapter file id and page number, then either jumps
 * the paging controller to that index or scrolls the pager to it. The controller is set after
 * construction, so flipToPage does nothing until it and its page list exist; a page that is not
 * found leaves the view where it is.
 */
package base.lib.reader.engine.flip;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.widget.DocumentPager;

import app.network.Resource2;
import reader.model.PageAdapter;
import reader.model.PagingController;

/**
 * Brings a chosen page on screen: in the page pager (slide mode) or through the paging
 * controller (simulation mode).
 */
public class PageFlipHelper {

    private final DocumentPager pager;
    private final PageAdapter adapter;
    private PagingController pagingController;

    public PageFlipHelper(DocumentPager pager, PageAdapter adapter) {
        this.pager = pager;
        this.adapter = adapter;
    }

    public void setPagingController(PagingController pagingController) {
        this.pagingController = pagingController;
    }

    /** Simulation mode: turns the controller to the page. */
    public void flipToPage(EpubPage page) {
        if (pagingController == null || pagingController.getPages() == null) {
            return;
        }
        int index = indexOf(pagingController.getPages(), page);
        if (index >= 0) {
            pagingController.jumpToPage(index);
        }
    }

    /** Slide mode: scrolls the pager to the page. */
    public void showPage(EpubPage page) {
        int index = indexOf(adapter.getPages(), page);
        if (index >= 0) {
            pager.scrollToPosition(index);
        }
    }

    private static int indexOf(java.util.List<Resource2<EpubPage>> pages, EpubPage page) {
        // Without a chapter the page has no file id to match, so it counts as not found.
        if (pages == null || page == null || page.getChapter() == null) {
            return -1;
        }
        for (int i = 0; i < pages.size(); i++) {
            // Null entries and entries without data are skipped rather than matched.
            EpubPage p = pages.get(i) == null ? null : pages.get(i).getData();
            if (p != null && p.getChapter() != null
                    && p.getChapter().getFileId() == page.getChapter().getFileId()
                    && p.getPageNumber() == page.getPageNumber()) {
                return i;
            }
        }
        return -1;
    }
}
