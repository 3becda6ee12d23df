/*
 * Builds request URLs for a file service from ids, paging values and keywords, using stateless
 * static methods. Keywords go through Uri.encode; every other value is formatted in unchanged.
 */
package app.cloud.upload.url;

import android.net.Uri;

/**
 * Builders for file-service URLs. Search keywords are URL-encoded here; the other arguments are
 * inserted with String.format exactly as passed, so a file name must come already encoded.
 */
public final class CloudUrls {
    /**
     * A name such as "a b.pdf" must arrive as "a%20b.pdf".
     */
    public static String previewUrl(String puid, String objectId, String fileName) {
        return String.format("http://files.example/preview/objectshowpreview.html?puid=%s&objectid=%s&fn=%s", puid, objectId, fileName);
    }

    /**
     * Encoding turns a keyword like "q&a" into "q%26a", so it cannot split into an extra query
     * parameter; showCollect is fixed at 1.
     */
    public static String searchUrl(String puid, String keyword, int size, int page, String fid) {
        return String.format("https://files.example/api/sarepan/search?puid=%s&kw=%s&size=%d&page=%d&fid=%s&showCollect=1", puid, Uri.encode(keyword), size, page, fid);
    }

    /**
     * showCollect is an int written through %s, which prints its decimal value, so 0 gives
     * showCollect=0.
     */
    public static String searchByNameUrl(String puid, String keyword, int pageSize, int pageNum, String fldid, int showCollect) {
        return String.format("https://files.example/api/searchByName?puid=%s&kw=%s&size=%d&page=%d&fldid=%s&showCollect=%s", puid, Uri.encode(keyword), pageSize, pageNum, fldid, showCollect);
    }

    public static String externalFileUrl(String fileId) {
        return String.format("https://files.example/external/m/file/%s", fileId);
    }

    /**
     * The share id is inserted without encoding.
     */
    public static String shareSearchUrl(String puid, String keyword, String shareId, int pageSize, int pageNum, String fldId, int showCollect) {
        return String.format("https://files.example/api/share/searchByName?puid=%s&kw=%s&shareid=%s&size=%d&page=%d&fldid=%s&showCollect=%s", puid, Uri.encode(keyword), shareId, pageSize, pageNum, fldId, showCollect);
    }

    public static String sortedFilesUrl(String puid, String type, int pageSize, int pageNum) {
        return String.format("https://files.example/api/sortedfiles?puid=%s&type=%s&size=%d&&page=%d&version=2", puid, type, pageSize, pageNum);
    }

    public static String folderSortedFilesUrl(String puid, String type, int pageSize, int pageNum, String fid) {
        // Scopes the listing to folder fid and sends no version parameter.
        return String.format("https://files.example/api/sarepan/sortedfiles?puid=%s&type=%s&size=%d&page=%d&fid=%s", puid, type, pageSize, pageNum, fid);
    }

    public static String statusUrl(String objectId) {
        // String concatenation turns a null objectId into the text "null".
        return "http://status.example/status?&d=" + objectId;
    }
}
