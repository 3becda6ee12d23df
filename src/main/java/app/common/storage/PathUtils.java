package app.common.storage;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Where the app keeps local copies of remote files: each URL (or name) maps to one fixed file, named
 * by the MD5 of the key with the key's file extension kept, in a folder per kind (images, covers,
 * videos, others). A null or empty key gives null.
 */
public class PathUtils {
    public static final String DIR_CACHE = "cache";
    public static final String DIR_IMAGES = "images";
    public static final String DIR_COVERS = "covers";
    public static final String DIR_VIDEO = "video";
    public static final String DIR_RECORD = "record";
    public static final String DIR_DOCUMENT = "document";

    /** The file in the given folder that stands for the key. */
    public static String pathFor(String dirName, String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        return new File(AppStorage.getInstance().getDir(dirName), fileNameFor(key)).getAbsolutePath();
    }

    /** MD5 of the key, plus the extension of its last path segment when it has a short one. */
    public static String fileNameFor(String key) {
        String name = md5(key);
        String path = key;
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) end = query;
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end) end = fragment;
        path = path.substring(0, end);
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot > slash && dot < path.length() - 1) {
            String ext = path.substring(dot + 1);
            if (ext.length() <= 5 && ext.matches("[A-Za-z0-9]+")) {
                name += "." + ext.toLowerCase();
            }
        }
        return name;
    }

    static String md5(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, bytes));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode() & 0x7fffffff);
        }
    }

    /** A file named as given (not hashed) in the given folder. */
    private static String namedPath(String dirName, String name) {
        return new File(AppStorage.getInstance().getDir(dirName), name).getAbsolutePath();
    }

    // Images
    public static String getImagePath(String url) {
        return pathFor(DIR_IMAGES, url);
    }

    public static String getImagePathForUrl(String url) {
        return getImagePath(url);
    }

    public static String getLocalImagePath(String url) {
        return getImagePath(url);
    }

    public static String getImageCachePath(String url) {
        return getImagePath(url);
    }

    // Covers
    public static String getCoverPath(String url) {
        return pathFor(DIR_COVERS, url);
    }

    public static String getCoverCachePath(String url) {
        return getCoverPath(url);
    }

    public static String getVideoCoverPath(String videoPath) {
        String path = pathFor(DIR_COVERS, videoPath);
        return path == null ? null : path + ".jpg";
    }

    // Videos, records, documents
    public static String getVideoCachePath(String url) {
        return pathFor(DIR_VIDEO, url);
    }

    public static String getRecordPath(String name) {
        return namedPath(DIR_RECORD, name);
    }

    public static String getDocumentPath(String name) {
        return namedPath(DIR_DOCUMENT, name);
    }

    public static String buildPath(String name) {
        return namedPath(DIR_CACHE, name);
    }

    // Other downloaded or derived files
    public static String getCachePath(String url) {
        return pathFor(DIR_CACHE, url);
    }

    public static String getLocalPath(String url) {
        return getCachePath(url);
    }

    public static String toLocalPath(String url) {
        return getCachePath(url);
    }

    public static String getLocalFilePath(String url) {
        return getCachePath(url);
    }

    public static String getFilePath(String url) {
        return getCachePath(url);
    }

    public static String getFilePathForUrl(String url) {
        return getCachePath(url);
    }

    public static String getCachePathFor(String url) {
        return getCachePath(url);
    }

    public static String getCachePathForUrl(String url) {
        return getCachePath(url);
    }

    public static String getCachedPath(String url) {
        return getCachePath(url);
    }

    public static String getCachedFilePath(String url) {
        return getCachePath(url);
    }

    public static String getCacheFilePath(String url) {
        return getCachePath(url);
    }

    public static String getDownloadCachePath(String url) {
        return getCachePath(url);
    }

    public static String cachePathOf(String url) {
        return getCachePath(url);
    }

    public static String pathForUrl(String url) {
        return getCachePath(url);
    }

    public static String pathForName(String name) {
        return getCachePath(name);
    }

    public static String getPath(String url) {
        return getCachePath(url);
    }

    /** A file of the cache that stands for a local file (e.g. its compressed copy). */
    public static String toCachePath(String filePath) {
        return getCachePath(filePath);
    }

    public static String buildFilePath(String key) {
        return getCachePath(key);
    }
}
