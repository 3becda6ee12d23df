package com.elnoren.mobile.rss;

import android.text.TextUtils;

/**
 * A subscribed collection queued for offline download; two entries are the same download when
 * their site ids match.
 */
public class RssDownloadCollectionsInfo {
    private final RssCollectionsInfo collections;

    public RssDownloadCollectionsInfo(RssCollectionsInfo collections) {
        this.collections = collections;
    }

    public RssCollectionsInfo getCollections() {
        return collections;
    }

    public String getSiteId() {
        return collections == null ? null : collections.getSiteId();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RssDownloadCollectionsInfo
                && TextUtils.equals(getSiteId(), ((RssDownloadCollectionsInfo) o).getSiteId());
    }

    @Override
    public int hashCode() {
        return getSiteId() == null ? 0 : getSiteId().hashCode();
    }
}
