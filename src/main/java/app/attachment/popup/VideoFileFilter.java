/*
 * Keeps directories and video files when browsing files, matching the extension case-insensitively
 * on the absolute path.
 */
package app.attachment.popup;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileFilter;

public class VideoFileFilter implements FileFilter {

    public long maxSize = 50 * 1024 * 1024;

    @SuppressLint("DefaultLocale")
    public static boolean isVideoFile(File file) {
        if (file.getAbsolutePath().toLowerCase().endsWith(".mp4") ||
                file.getAbsolutePath().toLowerCase().endsWith(".3gp") ||
                file.getAbsolutePath().toLowerCase().endsWith(".flv")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean accept(File pathname) {
        if (pathname.isFile()) {
            // A zero-length file with a video extension is rejected.
            if (isVideoFile(pathname) && pathname.length() > 0) {
                return true;
            }
        } else if (pathname.isDirectory()) {
            return true;
        }
        return false;
    }

}
