package app.bookpage.util;

import java.io.File;

import app.media.FileSizeUtils;
import app.net.http2.FileUtils2;

/**
 * File helpers of the book reader: a size as text, copying a file into a folder under a name,
 * and deleting a file.
 */
public class FileSizes {

    public static String formatSize(long size) {
        return FileSizeUtils.formatSize(size);
    }

    public static boolean copyFile(File source, File dir, String name) {
        return FileUtils2.copyFile(source, new File(dir, name));
    }

    public static boolean deleteFile(File file) {
        return FileUtils2.deleteFile(file);
    }
}
