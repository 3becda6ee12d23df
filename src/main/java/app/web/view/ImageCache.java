/*
 * Serves http and https image requests from a WebView out of an on-disk cache under the external
 * cache directory, keyed by the MD5 of the URL plus its image extension. On a miss the image is
 * downloaded synchronously through Glide, copied into the cache, and then streamed from the cached
 * copy. clearExpiredCache runs separately, deleting cached files older than 30 days; it is
 * throttled by a timestamp in shared preferences and by a one-permit semaphore.
 */
package app.web.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import app.log.Logger;
import app.net.http2.FileUtils2;
import app.util2.Md5Utils;
import app.util2.SharedPrefs;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ImageCache {

    public static final String CACHE_PREF_NAME = "web_view_image_cache";
    public static final String KEY_LAST_CLEAN_TIME = "last_clean_time";
    public static final long CACHE_EXPIRE_MILLIS = TimeUnit.DAYS.toMillis(30);
    public static final String CACHE_SUBDIR = "webview/image";

    /**
     * When true, isCleanedRecently reports a recent clean without reading preferences.
     */
    public static boolean cleaned = false;
    /**
     * One permit, taken with tryAcquire, so a second concurrent cleanup returns instead of
     * waiting.
     */
    public static Semaphore cleanLock = new Semaphore(1);

    /**
     * Returning null lets the WebView load the URL itself; that happens for other schemes, URLs
     * without an image extension, failed downloads and any exception.
     */
    public static WebResourceResponse interceptImageRequest(Fragment fragment, WebView view, WebResourceRequest request) {
        Logger.debug("image url: " + request.getUrl());
        String url = request.getUrl().toString();
        if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
            if (isImageUrl(url)) {
                try {
                    InputStream inputStream = fetchImageStream(fragment, url);
                    if (inputStream == null) {
                        return null;
                    }
                    // The download succeeded here; the MIME type is a wildcard
                    // since the format is not checked.
                    return new WebResourceResponse("image/*", null, inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return null;
    }

    public static String imageExtension(final String url) {
        if (url == null) {
            return null;
        }
        String urlLower = url.toLowerCase();
        String format = null;
        if (urlLower.indexOf(".jpg") > 0) {
            format = ".jpg";
        } else if (urlLower.indexOf(".png") > 0) {
            format = ".png";
        } else if (urlLower.indexOf(".webp") > 0) {
            format = ".webp";
        }
        return format;
    }

    public static boolean isImageUrl(String url) {
        return imageExtension(url) != null;
    }

    public static boolean isCleanedRecently(Context context) {
        if (cleaned) {
            return true;
        }
        // The stored time defaults to 0, so the first check on a device reports that no recent
        // clean took place.
        long cleanTime = getLastCleanTime(context);
        return System.currentTimeMillis() - cleanTime < CACHE_EXPIRE_MILLIS;
    }

    public static void saveLastCleanTime(Context context) {
        SharedPrefs.putLong(context, CACHE_PREF_NAME, KEY_LAST_CLEAN_TIME, System.currentTimeMillis());
    }

    public static long getLastCleanTime(Context context) {
        return SharedPrefs.getLong(context, CACHE_PREF_NAME, KEY_LAST_CLEAN_TIME, 0L);
    }

    public static File getCacheDir(Context context) {
        File cacheDir = new File(context.getExternalCacheDir(), CACHE_SUBDIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public static String buildCacheFileName(String url) {
        String md5 = Md5Utils.md5(url);
        // For example the MD5 hex of the URL followed by ".png"; the caller reaches this only for
        // URLs that isImageUrl accepted, so the extension is present.
        return md5 + imageExtension(url);
    }

    public static InputStream fetchImageStream(Fragment fragment, String url) throws Exception {
        Context context = fragment.getContext().getApplicationContext();
        File cacheDir = getCacheDir(context);
        String cacheFileName = buildCacheFileName(url);
        File dstImageFile = new File(cacheDir, cacheFileName);
        if (dstImageFile.exists()) {
            return openCacheStream(dstImageFile);
        }
        // submit().get() blocks the calling thread until Glide finishes the download or throws.
        File tmpImageFile = Glide.with(fragment).asFile().load(url).submit().get();
        if (tmpImageFile != null && tmpImageFile.exists() && tmpImageFile.isFile()) {
            FileUtils2.copyFile(tmpImageFile, dstImageFile);
        }
        // If Glide gave no usable file, the cache file still does not exist and this yields null.
        return openCacheStream(dstImageFile);
    }

    public static InputStream openCacheStream(File dstImageFile) throws Exception {
        if (dstImageFile != null && dstImageFile.exists() && dstImageFile.isFile()) {
            return new FileInputStream(dstImageFile);
        }
        return null;
    }

    public static void clearExpiredCache(Context callerContext) {
        Context context = callerContext.getApplicationContext();
        // Non-blocking, so a caller that loses the race skips cleanup.
        if (!cleanLock.tryAcquire()) {
            return;
        }
        // This early return skips the finally block, so it releases the permit itself.
        if (isCleanedRecently(context)) {
            cleanLock.release();
            return;
        }
        try {
            File cacheDir = getCacheDir(context);
            File[] files = cacheDir.listFiles();
            for (File file : files) {
                // The per-file try keeps one failing file from stopping the rest of the sweep.
                try {
                    if (!file.isFile()) continue;
                    if (System.currentTimeMillis() - file.lastModified() > CACHE_EXPIRE_MILLIS) {
                        file.delete();
                        Logger.debug("clear cache: " + file.getAbsolutePath());
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        } finally {
            // The clean time is saved even when listing failed, so the next attempt waits another
            // 30 days.
            saveLastCleanTime(context);
            cleanLock.release();
        }

    }
}
