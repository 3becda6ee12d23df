/*
 * Runs zip extraction on a cached thread pool, delivers its callbacks through a Handler, and skips
 * a request whose key is already in progress. unzipAsync records the key in pendingPaths. The
 * UnzipTask it starts removes the key again before reporting success or a ZipException.
 */
package app.valsazo.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnzipManager {

    public interface UnzipCallback {
        void onStart();

        void onSuccess(String path);

        void onError(String path);
    }

    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Holds the keys of unzips that are still running; it is a concurrent set, so worker threads
     * can remove entries while callers check it.
     */
    public static final Set<String> pendingPaths = new CopyOnWriteArraySet();

    /**
     * Created with the Looper of whichever thread first loads this class, so that thread must have
     * a Looper, such as the main thread; every callback is delivered there.
     */
    public static final Handler mainHandler = new Handler();

    public static Handler getHandler() {
        return mainHandler;
    }

    public static Set getPendingPaths() {
        return pendingPaths;
    }

    public static boolean isPending(String path) {
        return pendingPaths.contains(path);
    }

    public static String getBaseName(String path) {
        return stripExtension(path);
    }

    /**
     * 去除文件后缀
     */
    public static String stripExtension(String zipPath) {
        if (!TextUtils.isEmpty(zipPath)) {
            int idx = zipPath.lastIndexOf('.');
            // Cuts at the last dot anywhere in the string: /a/b/ch1.zip becomes /a/b/ch1. A string
            // with no dot comes back unchanged, as do null and empty strings.
            if (idx > -1 && idx < zipPath.length()) {
                zipPath = zipPath.substring(0, idx);
            }
        }
        return zipPath;
    }

    public static void unzipAsync(Context context, File zipFile, String dest, String pwd, String path, UnzipCallback callback) {
        // A second request with the same key while the first is running returns at once, and its
        // callback never fires.
        if (pendingPaths.contains(path)) {
            return;
        }
        pendingPaths.add(path);
        EXECUTOR.execute(new UnzipTask(callback, zipFile, pwd, dest, path, context));
    }
}
