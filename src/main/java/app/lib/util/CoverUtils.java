package app.lib.util;

import android.text.TextUtils;

import java.io.File;

import app.reader.net.BookFiles;

/**
 * Book covers kept on the device (BookFiles.COVER_DIR).
 */
public class CoverUtils {

    /** Makes ready to store the cover of the given address: the covers folder is created if missing. */
    public static boolean prepare(String coverUrl) {
        if (TextUtils.isEmpty(coverUrl)) {
            return false;
        }
        File dir = new File(BookFiles.COVER_DIR);
        return dir.isDirectory() || dir.mkdirs();
    }
}
