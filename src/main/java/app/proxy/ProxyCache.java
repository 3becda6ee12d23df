/*
 * Contract for routing a media player's data source through a local caching layer, with
 * cache-progress callbacks, cache checks, per-URL or whole-cache deletion, and listener release.
 */
package app.proxy;

import android.content.Context;

import java.io.File;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface ProxyCache {

    void setCacheListener(CacheListener listener);

    void setDataSource(Context context, IMediaPlayer mp, String path, Map<String, String> headers, File cacheDir);

    boolean isCached();

    boolean isCachedUrl(Context context, File cacheDir, String url);

    void deleteCache(Context context, File cacheDir, String path);

    void release();

    interface CacheListener {
        void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
    }
}
