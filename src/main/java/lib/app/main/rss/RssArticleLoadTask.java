/*
 * Runs in the background on one channel item and turns it into an RssNewsDetailInfo. The body is
 * looked up first in the read-record cache, then in the channel data source, and only then fetched
 * over HTTP from the item's link and cut down to the inside of its body element. A fetched body is
 * saved back to the read-record cache, so the next load finds it there. The setters are read only
 * inside doInBackground, so they take effect when called before the task runs; with neither source
 * set, only the network is tried.
 */
package lib.app.main.rss;

import android.content.Context;
import android.text.TextUtils;

import com.android.common.utils.HttpUtils;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssNewsDetailInfo;

import java.util.Locale;

import common.app.main.rss.ContentTask;
import rss.subscription.ReadRecordManager;
import rss.subscription.RssChannelDataSource;

/**
 * Loads an article's body: from the channel cache or the favourites when allowed, else from its
 * link (the page's body), which is then cached. The result says whether it is a favourite; it is
 * null when no body could be had.
 */
public class RssArticleLoadTask extends ContentTask<RssChannelItemInfo> {
    private ReadRecordManager readRecordManager;
    private RssChannelDataSource dataSource;
    /**
     * False skips both cache lookups, but a body fetched from the network is still saved to the
     * read-record cache.
     */
    private boolean useCache = true;

    public RssArticleLoadTask(Context context) {
    }

    public void setReadRecordManager(ReadRecordManager readRecordManager) {
        this.readRecordManager = readRecordManager;
    }

    /**
     * Another name for setReadRecordManager: both write the same field, so whichever is called
     * last wins.
     */
    public void setArticleCache(ReadRecordManager readRecordManager) {
        setReadRecordManager(readRecordManager);
    }

    public void setChannelDataSource(RssChannelDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Another name for setChannelDataSource; the data source serves both as the body cache and as
     * the favourites check.
     */
    public void setCollectManager(RssChannelDataSource dataSource) {
        setChannelDataSource(dataSource);
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    @Override
    protected Object doInBackground(RssChannelItemInfo... items) {
        // Only the first item is loaded; any further items are ignored.
        RssChannelItemInfo item = items[0];
        String article = null;
        if (useCache && readRecordManager != null) {
            article = readRecordManager.getArticle(item.getId());
        }
        // The data source is asked only when the read record gave nothing; TextUtils.isEmpty
        // treats null and "" alike, so an empty cached body also falls through.
        if (TextUtils.isEmpty(article) && useCache && dataSource != null) {
            article = dataSource.getArticle(item.getId());
        }
        // Any exception from the fetch is printed and swallowed, leaving the body empty so the
        // task returns null.
        if (TextUtils.isEmpty(article) && !TextUtils.isEmpty(item.getLink())) {
            try {
                article = bodyOf(HttpUtils.get(item.getLink()));
                // Only a non-empty body is saved, so an empty page is fetched again next time.
                if (readRecordManager != null && !TextUtils.isEmpty(article)) {
                    readRecordManager.saveArticle(item, article);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(article)) {
            return null;
        }
        RssNewsDetailInfo detail = new RssNewsDetailInfo();
        detail.setId(item.getId());
        detail.setTitle(item.getTitle());
        detail.setAuthor(item.getAuthor());
        detail.setPubDate(item.getPubDate());
        detail.setSource(item.getSource());
        detail.setSourceUrl(item.getSourceUrl());
        detail.setLink(item.getLink());
        detail.setIphCover(item.getIphCover());
        detail.setChnlUuid(item.getChnlUuid());
        detail.setVersion(item.getVersion());
        detail.setResourceType(item.getResourceType());
        detail.setArticle(article);
        // The favourite flag always comes from the data source, whichever source gave the body; it
        // is false without a data source.
        detail.setFavorite(dataSource != null && dataSource.isCollected(item.getId()));
        return detail;
    }

    /** The inside of a page's body element, or the whole text when it has none. */
    static String bodyOf(String html) {
        if (html == null) {
            return null;
        }
        // The tags are searched in a lowercased copy, so "<BODY" matches too, while the text is
        // cut from the original and keeps its case.
        String lower = html.toLowerCase(Locale.ROOT);
        int open = lower.indexOf("<body");
        // The last closing tag is used, and close > open rejects a closing tag that comes before
        // the opening one.
        int close = lower.lastIndexOf("</body>");
        if (open >= 0 && close > open) {
            // Skips past the opening tag's attributes: for "<html><BODY class=x> Hi </body>", open
            // is 6, the '>' is at 19, start is 20, close is 24, and the trimmed result is "Hi".
            int start = lower.indexOf('>', open) + 1;
            return html.substring(start, close).trim();
        }
        return html;
    }
}
