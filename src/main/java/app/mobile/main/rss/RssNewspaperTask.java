package app.mobile.main.rss;

import android.content.Context;

/**
 * Loads a page of a newspaper channel's articles from the content server, like an RSS channel.
 */
public class RssNewspaperTask extends RssOnlineTask {

    public RssNewspaperTask(Context context) {
        super(context);
    }
}
