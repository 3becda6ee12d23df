/*
 * Loads one page of favourite articles in the background through ContentTask. doInBackground reads
 * the page from the data source, publishes each article as progress for the callback, and returns
 * a LoadResult holding the page, its item count, the total count and the page count. The data
 * source and page are plain fields that the task reads when it runs, so setDataSource and setPage
 * must be called before load.
 */
package common.app.main.rss;

import android.content.Context;

import com.elnoren.mobile.rss.RssChannelItemInfo;

import java.util.List;

import app.bookpage.loader.LoadResult;
import rss.subscription.RssChannelDataSource;

/**
 * Reads a page (20 articles) of the user's favourites and reports each article.
 */
public class ChannelItemsLoader extends ContentTask<String> {
    public static final int PAGE_SIZE = 20;
    private RssChannelDataSource dataSource;
    private int page = 1;

    public ChannelItemsLoader(Context context) {
    }

    public void setDataSource(RssChannelDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void load(String[] params) {
        execute(params);
    }

    @Override
    protected Object doInBackground(String... params) {
        if (dataSource == null) {
            // Without a data source the task reports an error result, and no articles are
            // published.
            return LoadResult.error("no data source");
        }
        List<RssChannelItemInfo> items = dataSource.getItems(page, PAGE_SIZE);
        for (RssChannelItemInfo item : items) {
            // A cancel stops further article reports, but the result below still carries the whole
            // page that was read.
            if (isCancelled()) {
                break;
            }
            publishItem(item);
        }
        int total = dataSource.getCount();
        LoadResult<List<RssChannelItemInfo>> result = LoadResult.success(items);
        result.setPageIndex(page);
        result.setItemCount(items.size());
        result.setTotalCount(total);
        // This rounds up: 45 articles give (45 + 19) / 20 = 3 pages, and 0 articles give 0 pages.
        result.setPageCount((total + PAGE_SIZE - 1) / PAGE_SIZE);
        return result;
    }
}
