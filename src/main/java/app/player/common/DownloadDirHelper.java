/*
 * Builds directory paths for subtitles, the video cache and downloads under one cache root. The
 * root is the external cache when external storage is mounted or not removable, and the internal
 * cache otherwise. Every path ends with a separator so a file name can be appended directly. The
 * directories themselves are not created here.
 */
package app.player.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DownloadDirHelper {
    public static File cacheRoot(Context context) {
        final File cachePath = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) ? context.getExternalCacheDir() : context.getCacheDir();

        return cachePath;

    }

    public static String subtitleDir = "video/subtitle";

    public static String subtitlePath(Context context) {
        // For example, with external storage mounted this gives the external cache path followed
        // by "/video/subtitle/".
        return cacheRoot(context).getPath() + File.separator + subtitleDir + File.separator;
    }

    public static String videoCacheDir = "video/cache";

    public static String videoCachePath(Context context) {
        return cacheRoot(context).getPath() + File.separator + videoCacheDir + File.separator;
    }

    public static String downloadDir = "video/download";

    /** Where downloaded series files go; ends with a separator like the other paths. */
    public static String getDownloadDir(Context context) {
        return cacheRoot(context).getPath() + File.separator + downloadDir + File.separator;
    }
}
