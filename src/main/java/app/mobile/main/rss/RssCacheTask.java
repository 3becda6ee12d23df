package app.mobile.main.rss;

/**
 * Reads a page of a channel's cached articles while it is shown offline.
 */
public class RssCacheTask extends RssChannelTask {
}
