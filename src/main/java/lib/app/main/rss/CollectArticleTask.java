package lib.app.main.rss;

import com.elnoren.mobile.rss.RssNewsDetailInfo;

import common.app.main.rss.ContentTask;
import rss.subscription.RssChannelDataSource;

/**
 * Adds an article to the user's favourites (collect true) or removes it; the result tells whether
 * that worked.
 */
public class CollectArticleTask extends ContentTask<RssNewsDetailInfo> {
    private final RssChannelDataSource dataSource;
    private final boolean collect;

    public CollectArticleTask(RssChannelDataSource dataSource, boolean collect) {
        this.dataSource = dataSource;
        this.collect = collect;
    }

    @Override
    protected Object doInBackground(RssNewsDetailInfo... articles) {
        if (dataSource == null || articles.length == 0 || articles[0] == null) {
            return false;
        }
        RssNewsDetailInfo article = articles[0];
        return collect ? dataSource.add(article) : dataSource.remove(article.getId());
    }
}
