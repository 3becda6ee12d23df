package core.base.opds.util;

import com.fanzhou.bookstore.document.OpdsLibraryInfo;

/**
 * Rules of OPDS catalog addresses.
 */
public class OpdsHelper {

    /** The search is a plain pattern: the caller fills %s and opens the result itself. */
    public static final int SEARCH_TYPE_PATTERN = 0;
    /** The search is an OpenSearch address ({searchTerms}): the OPDS result screen runs it. */
    public static final int SEARCH_TYPE_OPEN_SEARCH = 1;

    public static int getSearchType(OpdsLibraryInfo info) {
        String url = info == null ? null : info.getSearchUrl();
        if (url != null && url.contains("{searchTerms}")) {
            return SEARCH_TYPE_OPEN_SEARCH;
        }
        return SEARCH_TYPE_PATTERN;
    }

    /** The search address for an (already encoded) keyword, for either kind of search address. */
    public static String buildSearchUrl(String url, String keyword) {
        if (url == null) {
            return null;
        }
        if (url.contains("{searchTerms}")) {
            return url.replace("{searchTerms}", keyword == null ? "" : keyword);
        }
        return url.contains("%s") ? String.format(url, keyword) : url;
    }
}
