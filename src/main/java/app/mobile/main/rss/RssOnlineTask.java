/*
 * Fetches one page of a channel's articles over HTTP and parses it with Gson into ChannelPage. It
 * fills a missing source with the channel name, writes the page to the read-record store, then
 * publishes each item until cancelled. The LoadResult carries the items, page index, page count
 * and item count. A failed request, bad JSON or a result other than 1 yields null instead. Set the
 * store and the page before executing.
 */
package app.mobile.main.rss;

import android.content.Context;

import com.android.common.utils.HttpUtils;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import app.bookpage.loader.LoadResult;
import common.app.main.rss.ContentTask;
import rss.subscription.ReadRecordManager;

/**
 * Loads a page of a channel's articles from the content server (params: the page's URL and the
 * channel name), caches them (the first page replaces the cache) and reports each item.
 * The server answers {"result":1,"page":1,"pageCount":3,"list":[articles]}.
 */
public class RssOnlineTask extends ContentTask<String> {
    private final Context context;
    private ReadRecordManager readRecordManager;
    private int page = 1;

    public RssOnlineTask(Context context) {
        // Only the application context is kept, so the task holds no Activity; the context passed
        // in must not be null.
        this.context = context.getApplicationContext();
    }

    public void setReadRecordManager(ReadRecordManager readRecordManager) {
        this.readRecordManager = readRecordManager;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Gson target for the server answer: field names match the JSON keys, and "list" maps to
     * items.
     */
    static class ChannelPage {
        int result;
        int page;
        int pageCount;
        @SerializedName("list")
        List<RssChannelItemInfo> items;
    }

    @Override
    protected Object doInBackground(String... params) {
        // The channel name is an optional second parameter; params[0], the URL, must be present.
        String channelName = params.length > 1 ? params[1] : null;
        ChannelPage data;
        try {
            data = new Gson().fromJson(HttpUtils.get(params[0]), ChannelPage.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (data == null || data.result != 1) {
            return null;
        }
        // A missing list becomes an empty one, so an empty first page still clears the store and
        // gives a success with zero items.
        List<RssChannelItemInfo> items = data.items == null ? new ArrayList<>() : data.items;
        for (RssChannelItemInfo item : items) {
            if (item.getSource() == null) {
                item.setSource(channelName);
            }
        }
        if (readRecordManager != null) {
            // Page 1 or lower replaces the stored articles and later pages are appended, so the
            // store holds the pages loaded since the last first page.
            if (page <= 1) {
                readRecordManager.replaceAll(items);
            } else {
                readRecordManager.append(items);
            }
        }
        for (RssChannelItemInfo item : items) {
            if (isCancelled()) {
                break;
            }
            publishItem(item);
        }
        LoadResult<List<RssChannelItemInfo>> result = LoadResult.success(items);
        // The server's page number wins when it is positive; otherwise the requested page is
        // reported, e.g. server 0 with requested 3 gives 3.
        result.setPageIndex(data.page > 0 ? data.page : page);
        result.setPageCount(data.pageCount);
        result.setItemCount(items.size());
        return result;
    }
}
