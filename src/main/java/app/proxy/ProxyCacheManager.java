/*
 * Routes player data sources through one shared HttpProxyCacheServer so that plain HTTP media is
 * cached on disk, and records whether the current source counts as cached. The singleton holds the
 * proxy, the directory it was built for and a header injector. getProxy(context, cacheDir) reuses
 * the proxy while the directory stays the same, and shuts it down and builds a new one when the
 * directory changes. setDataSource copies the request headers, rewrites eligible URLs to proxy
 * URLs, registers this object for progress and hands the final path to the player. Progress is
 * forwarded to the listener given to setCacheListener, and release only unregisters this object
 * from the proxy.
 */
package app.proxy;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.player.common.DownloadDirHelper;
import app.net.http2.FileUtils2;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.File;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ProxyCacheManager implements ProxyCache, app.proxy.CacheListener {

    /**
     * Overwritten by every setDataSource call; true for local paths and for URLs the proxy already
     * holds in full.
     */
    public boolean cached;

    public HttpProxyCacheServer proxy;

    // 缓存文件路径
    public File cacheDir;

    public ProxyHeaders headers = new ProxyHeaders();

    /**
     * Created lazily by getInstance under the class lock; the static getProxy methods read and
     * replace its proxy and cacheDir fields.
     */
    public static ProxyCacheManager instance;

    public CacheListener listener;

    public static synchronized ProxyCacheManager getInstance() {
        if (instance == null) {
            instance = new ProxyCacheManager();
        }
        return instance;
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        if (listener != null) {
            listener.onCacheAvailable(cacheFile, url, percentsAvailable);
        }
    }

    @Override
    public void release() {
        if (proxy != null) {
            try {
                proxy.unregisterCacheListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setDataSource(Context context, IMediaPlayer mp, String path,
                              Map<String, String> map, File cacheDir) {
        // Cleared first so that headers from a previous source don't carry over when map is null.
        ProxyHeaders.HEADERS.clear();
        if (map != null) {
            ProxyHeaders.HEADERS.putAll(map);
        }
        if (path.startsWith("http") && !path.contains("127.0.0.1")
                && !path.contains(".m3u8")) {
            HttpProxyCacheServer proxy = getProxy(context.getApplicationContext(), cacheDir);
            if (proxy != null) {
                String proxyUrl = proxy.getProxyUrl(path);
                cached = !proxyUrl.startsWith("http");
                if (!cached) {
                    proxy.registerCacheListener(this, path);
                }
                path = proxyUrl;
            }
        } else if (path.startsWith("http") || path.startsWith("rtmp") || path.startsWith("rtsp") || path.contains(".m3u8")) {
            cached = false;
        } else {
            // Any other path, such as a local file or content URI, counts as cached. Streaming
            // sources count as not cached.
            cached = true;
        }
        try {
            // Exceptions from the player are printed and not rethrown, so callers get no failure
            // signal.
            mp.setDataSource(context, Uri.parse(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteCache(Context context, File cacheDir, String path) {
        // A null or empty path deletes the whole default video cache directory, whatever cacheDir
        // is.
        if (TextUtils.isEmpty(path)) {
            String videoCachePath = DownloadDirHelper.videoCachePath(context);
            FileUtils2.delete(new File(videoCachePath));
        } else {
            Md5FileNameGenerator md5FileNameGenerator =
                    new Md5FileNameGenerator();
            // Uses the same MD5 naming as the proxy, so deleting both the partial ".download" file
            // and the finished file removes any cache for this URL.
            String fileName = md5FileNameGenerator.generate(path);
            if (cacheDir != null) {
                path = cacheDir.getAbsolutePath() + File.separator + fileName + ".download";
                String completePath = cacheDir.getAbsolutePath() + File.separator + fileName;
                FileUtils2.deleteFile(path);
                FileUtils2.deleteFile(completePath);
            } else {
                path = DownloadDirHelper.videoCachePath(context) + fileName + ".download";
                String completePath = DownloadDirHelper.videoCachePath(context) + fileName;
                FileUtils2.deleteFile(path);
                FileUtils2.deleteFile(completePath);
            }
        }
    }

    @Override
    public boolean isCachedUrl(Context context, File cacheDir, String url) {
        // This check can create the shared proxy, or shut it down and replace it, when cacheDir
        // differs from the current one.
        HttpProxyCacheServer proxy = getProxy(context.getApplicationContext(), cacheDir);
        if (proxy != null) {
            url = proxy.getProxyUrl(url);
        }
        return !url.startsWith("http");
    }

    /**
     * Uses the library's default directory, but returns any existing proxy unchanged, even one
     * built for a custom directory.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        HttpProxyCacheServer proxy = getInstance().proxy;
        if (proxy == null) {
            proxy = (getInstance().proxy = getInstance().createDefaultProxy(context));
        }
        return proxy;
    }

    @Override
    public boolean isCached() {
        return cached;
    }

    // 代理配置文件路径、创建代理
    public static HttpProxyCacheServer getProxy(Context context, File cacheDir) {
        if (cacheDir == null) {
            return getProxy(context);
        } else {
            // 切换代理配置文件路径、重新创建代理
            if (getInstance().cacheDir != null && getInstance().cacheDir.getAbsolutePath().equals(cacheDir.getAbsolutePath())) {
                HttpProxyCacheServer proxy = getInstance().proxy;
                if (proxy == null) {
                    proxy = getInstance().createProxy(context, cacheDir);
                    getInstance().proxy = proxy;
                }
                return proxy;
            } else {
                if (getInstance().proxy != null) {
                    getInstance().proxy.shutdown();
                }
                getInstance().proxy = getInstance().createProxy(context, cacheDir);
                return getInstance().proxy;
            }
        }
    }

    @Override
    public void setCacheListener(CacheListener listener) {
        this.listener = listener;
    }

    public void setProxy(HttpProxyCacheServer proxy) {
        this.proxy = proxy;
    }

    // 根据指定路径创建代理
    public HttpProxyCacheServer createProxy(Context context, File cacheDir) {
        // mkdir creates only the last path level, and its result is ignored.
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(context);
        builder.cacheDirectory(cacheDir);
        builder.headerInjection(headers);
        // Recorded so that getProxy can detect when a different directory is requested.
        this.cacheDir = cacheDir;
        return builder.build();
    }

    // 使用默认缓存目录创建代理
    public HttpProxyCacheServer createDefaultProxy(Context context) {
        // Leaves the cacheDir field untouched, so a later call with any directory builds a new
        // proxy.
        return new HttpProxyCacheServer.Builder(context.getApplicationContext())
                .headerInjection(headers)
                .build();
    }

}
