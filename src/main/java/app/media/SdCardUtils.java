package app.media;

import android.os.Environment;
import android.os.StatFs;

/**
 * The external storage that downloads go to: whether it is mounted, and how much room is left.
 */
public class SdCardUtils {

    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes on the external storage, 0 when it is not mounted. */
    public static long getAvailableBytes() {
        if (!isAvailable()) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
