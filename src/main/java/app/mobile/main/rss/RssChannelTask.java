/*
 * Reads one page of articles from the read-record store in the background and publishes each one
 * until the task is cancelled. It then wraps the page and its paging numbers in a LoadResult. Set
 * the manager and the page before executing; without a manager the task returns null.
 */
package app.mobile.main.rss;

import com.elnoren.mobile.rss.RssChannelItemInfo;

import java.util.List;

import app.bookpage.loader.LoadResult;
import common.app.main.rss.ContentTask;
import rss.subscription.ReadRecordManager;

/**
 * Reads a page of a channel's cached articles (20 a page), one item at a time, and returns the
 * page, item count and number of cached pages.
 */
public class RssChannelTask extends ContentTask<String> {
    public static final int PAGE_SIZE = 20;
    private ReadRecordManager readRecordManager;
    /**
     * Pages are 1-based, and the first page is the default.
     */
    private int page = 1;

    public void setReadRecordManager(ReadRecordManager readRecordManager) {
        this.readRecordManager = readRecordManager;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    protected Object doInBackground(String... params) {
        if (readRecordManager == null) {
            return null;
        }
        List<RssChannelItemInfo> items = readRecordManager.getItems(page, PAGE_SIZE);
        for (RssChannelItemInfo item : items) {
            // Cancelling stops only the publishing; the result still carries every item of the
            // page.
            if (isCancelled()) {
                break;
            }
            publishItem(item);
        }
        int total = readRecordManager.getCount();
        LoadResult<List<RssChannelItemInfo>> result = LoadResult.success(items);
        result.setPageIndex(page);
        result.setItemCount(items.size());
        result.setTotalCount(total);
        // Rounds up: a total of 41 gives (41 + 19) / 20 = 3 pages, and a total of 0 gives 0.
        result.setPageCount((total + PAGE_SIZE - 1) / PAGE_SIZE);
        return result;
    }
}
