package app.main.feature.rss;

import lib.app.main.rss.CollectArticleTask;
import rss.subscription.RssChannelDataSource;

/**
 * Adds an article to the favourites or removes it (the article screen's name for that task).
 */
public class FavoriteTask extends CollectArticleTask {

    public FavoriteTask(RssChannelDataSource dataSource, boolean favorite) {
        super(dataSource, favorite);
    }
}
