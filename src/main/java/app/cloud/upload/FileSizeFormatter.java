package app.cloud.upload;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Formats file sizes for the cloud disk ("512B", "1.5KB", "2.25MB", "1.02GB") and tells the MIME
 * type of a local file by its suffix, and its kind (video, audio, image, book).
 * Each getXxxMimeType(mime) returns the MIME type itself when it is of that kind, else null, so a
 * caller can compare the two.
 */
public class FileSizeFormatter {

    public static final String[] APK_MIME_TYPES = {"application/vnd.android.package-archive"};

    private static final Map<String, String> MIME_TYPES = new HashMap<>();
    private static final String[] BOOK_MIME_TYPES = {"application/epub+zip", "text/plain", "application/pdf",
            "application/x-pdz", "application/x-pdg", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};
    private static final String[] OPENABLE_SUFFIXES = {"mp4", "3gp", "mkv", "avi", "flv", "mov", "wmv", "rmvb",
            "mp3", "wav", "amr", "aac", "m4a", "ogg", "jpg", "jpeg", "png", "gif", "bmp", "webp",
            "epub", "txt", "pdf", "pdz", "pdzx", "pdg", "log"};

    static {
        String[][] pairs = {
                {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"mkv", "video/x-matroska"}, {"avi", "video/x-msvideo"},
                {"flv", "video/x-flv"}, {"mov", "video/quicktime"}, {"wmv", "video/x-ms-wmv"}, {"rmvb", "video/vnd.rn-realvideo"},
                {"mp3", "audio/mpeg"}, {"wav", "audio/x-wav"}, {"amr", "audio/amr"}, {"aac", "audio/aac"},
                {"m4a", "audio/mp4"}, {"ogg", "audio/ogg"},
                {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
                {"bmp", "image/bmp"}, {"webp", "image/webp"},
                {"epub", "application/epub+zip"}, {"txt", "text/plain"}, {"log", "text/plain"}, {"pdf", "application/pdf"},
                {"pdz", "application/x-pdz"}, {"pdzx", "application/x-pdz"}, {"pdg", "application/x-pdg"},
                {"doc", "application/msword"}, {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {"xls", "application/vnd.ms-excel"}, {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {"ppt", "application/vnd.ms-powerpoint"}, {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
                {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"}, {"apk", APK_MIME_TYPES[0]},
                {"html", "text/html"}, {"htm", "text/html"}};
        for (String[] pair : pairs) {
            MIME_TYPES.put(pair[0], pair[1]);
        }
    }

    public static String format(double size) {
        if (size < 0) {
            size = 0;
        }
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return df.format(size) + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024 * 1024)) + "MB";
        }
        return df.format(size / (1024 * 1024 * 1024)) + "GB";
    }

    public static String format(long size) {
        return format((double) size);
    }

    public static String formatFileSize(long size) {
        return format((double) size);
    }

    public static String formatSize(double size) {
        return format(size);
    }

    public static String formatSize(long size) {
        return format((double) size);
    }

    private static String suffixOf(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        if (dot < 0 || dot < slash) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * The MIME type of a file by its suffix, or null when the suffix is unknown.
     */
    public static String getMimeType(String path) {
        return MIME_TYPES.get(suffixOf(path));
    }

    /**
     * The file's MIME type when the app can open it itself, else null.
     */
    public static String getOpenableMimeType(String path) {
        String suffix = suffixOf(path);
        for (String s : OPENABLE_SUFFIXES) {
            if (s.equals(suffix)) {
                return MIME_TYPES.get(suffix);
            }
        }
        return null;
    }

    public static String getVideoMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/") ? mimeType : null;
    }

    public static String getAudioMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/") ? mimeType : null;
    }

    public static String getImageMimeType(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/") ? mimeType : null;
    }

    public static String getBookMimeType(String mimeType) {
        if (mimeType != null) {
            for (String type : BOOK_MIME_TYPES) {
                if (type.equals(mimeType)) {
                    return mimeType;
                }
            }
        }
        return null;
    }
}
