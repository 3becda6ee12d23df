/*
 * Loads one page of favourite articles off the main thread on MyAsyncTask and passes each stage to
 * a TaskCallback. The callback gets onPreExecute, then one onUpdateProgress per article, then
 * onPostExecute with a LoadResult that holds the page index, the total count and the page count.
 * The data source, page and callback are plain fields read when the task runs, so they must be set
 * before startLoading. Without a data source the result is still a success, with no counts set.
 */
package core.mobile.main.rss;

import android.content.Context;

import com.elnoren.download.MyAsyncTask;
import com.elnoren.mobile.rss.RssChannelItemInfo;

import java.util.List;

import app.async.TaskCallback;
import app.bookpage.loader.LoadResult;
import rss.subscription.RssChannelDataSource;

/**
 * Reads one page of favourite articles from the data source off the main thread: each article is
 * reported through onUpdateProgress, then a LoadResult with the page and total counts.
 */
public class RssChannelLoader extends MyAsyncTask<String, Object, LoadResult> {
    public static final int PAGE_SIZE = 20;

    private final Context context;
    private RssChannelDataSource dataSource;
    private TaskCallback callback;
    /**
     * Pages start at 1, and the value goes unchanged to both getItems and setPageIndex.
     */
    private int page = 1;

    public RssChannelLoader(Context context) {
        this.context = context;
    }

    public void setDataSource(RssChannelDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public TaskCallback getCallback() {
        return callback;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void startLoading(String[] params) {
        execute(params);
    }

    @Override
    public void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    public LoadResult doInBackground(String... params) {
        // The result starts as a success with null data, because the articles reach the caller
        // only as progress and never inside the result.
        LoadResult<List<RssChannelItemInfo>> result = new LoadResult<>(LoadResult.STATUS_SUCCESS, null, null);
        if (dataSource == null) {
            return result;
        }
        int total = dataSource.getCount();
        List<RssChannelItemInfo> items = dataSource.getItems(page, PAGE_SIZE);
        // A null page publishes no articles but still yields the counts below.
        if (items != null) {
            for (RssChannelItemInfo item : items) {
                if (isCancelled()) {
                    break;
                }
                publishProgress(item);
            }
        }
        result.setTotalCount(total);
        // This rounds up: 41 articles give (41 + 19) / 20 = 3 pages.
        result.setPageCount((total + PAGE_SIZE - 1) / PAGE_SIZE);
        result.setPageIndex(page);
        return result;
    }

    @Override
    public void onProgressUpdate(Object... values) {
        // Only the first value is passed on, which is enough because publishProgress above sends
        // one article per call.
        if (callback != null && values != null && values.length > 0) {
            callback.onUpdateProgress(values[0]);
        }
    }

    @Override
    public void onPostExecute(LoadResult result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
