package lib.core.cloud;

/**
 * Addresses of the book detail page: by the book's dx number (parameters appended), or by its
 * ssid and extension (format arguments).
 */
public class CloudManager {

    public static final String BOOK_DETAIL_URL = "https://content.example/api/book/detail?";

    public static final String BOOK_DETAIL_URL_FORMAT = "https://content.example/api/book/detail?ssid=%s&d=%s";
}
