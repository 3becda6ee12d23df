/*
 * Gives each requested page a BookPageInfo sized to the current view, reusing one of the last five
 * pages when asked. It links that info to the PageInfo and passes it to the context if the context
 * is a PageShowModeListener. Loading runs synchronously on the caller's thread, and cancelLoading
 * blocks further loads until startLoading.
 */
package app.core.reader.page;

import android.content.Context;

import com.elnoren.reader.document.PageInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import com.elnoren.dao.BookDao;
import app.reader.bean.BookReaderInfo;
import reader.bitmap.BitmapManager;

/**
 * Loads pages of the book being read, keeping the recent ones, and tells the reader screen when a
 * page is ready.
 */
public class BookPageLoader {

    private static final int CACHE_SIZE = 5;

    private final Context context;
    private BitmapManager bitmapManager;
    private BookDao bookDao;
    private BookReaderInfo bookReaderInfo;
    private int viewWidth;
    private int viewHeight;
    private boolean loading;
    private boolean cancelled;
    private BookPageInfo currentPageInfo;
    /**
     * Access-ordered map: get and put move an entry to the end, and removeEldestEntry drops the
     * least recently used entry once a sixth is added, so five remain.
     */
    private final Map<PageInfo, BookPageInfo> cache = new LinkedHashMap<PageInfo, BookPageInfo>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<PageInfo, BookPageInfo> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    public BookPageLoader(Context context) {
        this.context = context;
    }

    public void setBitmapManager(BitmapManager bitmapManager) {
        this.bitmapManager = bitmapManager;
    }

    public void setBookDao(BookDao bookDao) {
        this.bookDao = bookDao;
    }

    public void setBookReaderInfo(BookReaderInfo bookReaderInfo) {
        this.bookReaderInfo = bookReaderInfo;
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /** Loads the page (from the cache when asked and present) and hands it to the reader screen. */
    public void loadPage(PageInfo page, boolean useCache) {
        if (page == null || cancelled) {
            return;
        }
        // Cleared again before this method returns, so callers see true only while the cache step
        // runs.
        loading = true;
        // With useCache false, a fresh entry replaces any cached one for the page.
        BookPageInfo info = useCache ? cache.get(page) : null;
        if (info == null) {
            info = new BookPageInfo(page);
            // Cached entries keep the size they were made with; after setViewSize, either
            // clearCache or a load with useCache false picks up the new size.
            info.width = viewWidth;
            info.height = viewHeight;
            cache.put(page, info);
        }
        page.mBookPageInfo = info;
        currentPageInfo = info;
        loading = false;
        if (context instanceof PageShowMode.PageShowModeListener) {
            ((PageShowMode.PageShowModeListener) context).loadingPageSuccess(info);
        }
    }

    public BookPageInfo getCurrentPageInfo() {
        return currentPageInfo;
    }

    public boolean isLoading() {
        return loading;
    }

    public void cancelLoading() {
        cancelled = true;
        loading = false;
    }

    public void startLoading() {
        cancelled = false;
    }

    public void clearCache() {
        cache.clear();
    }

    /** Loads the page on screen again. */
    public void refreshPages() {
        if (currentPageInfo != null) {
            // Passing false rebuilds the page's info at the current view size.
            loadPage(currentPageInfo.pageInfo, false);
        }
    }
}
