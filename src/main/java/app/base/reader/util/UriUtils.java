package app.base.reader.util;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Uri checks of the reader.
 */
public class UriUtils {

    /** True for a file:// Uri, whose path is the book file's path. */
    public static boolean isFileUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }
}
