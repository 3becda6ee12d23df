package app.common;

/**
 * Markers of the book detail service: an address in a book's detail answer starts with one of these
 * prefixes, which says what kind it is (EPUB file or other download); the rest is the address.
 */
public class UrlConstants {

    public static final String EPUB_PREFIX = "epub:";

    public static final String DOWNLOAD_PREFIX = "download:";
}
