package app.lib.search.service;

import android.content.Context;

import com.fanzhou.document.SearchResultInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls3;
import app.net.http2.HttpHelper;

/**
 * Searches the book library by ISBN or keyword: the books found (title, author, ISBN, cover and
 * book addresses). A cancelled search returns what was read so far; a search that finds nothing
 * throws, which its callers take for "not found".
 */
public class SearchService {

    public static final String BOOK_SEARCH_URL = ApiUrls3.CONTENT + "/api/book/search?isbn=%s&keyword=%s";

    private volatile boolean cancelled;

    public SearchService(Context context) {
        // one search service per screen
    }

    public List<SearchResultInfo> search(String isbn, String keyword) throws Exception {
        cancelled = false;
        String url = String.format(BOOK_SEARCH_URL, URLEncoder.encode(isbn == null ? "" : isbn, "UTF-8"),
                URLEncoder.encode(keyword == null ? "" : keyword, "UTF-8"));
        String json = HttpHelper.fetchText(url);
        List<SearchResultInfo> books = new ArrayList<>();
        if (json == null || cancelled) {
            return books;
        }
        JSONObject root = new JSONObject(json);
        JSONArray list = root.optJSONArray("list");
        for (int i = 0; list != null && i < list.length() && !cancelled; i++) {
            JSONObject o = list.getJSONObject(i);
            SearchResultInfo info = new SearchResultInfo();
            info.setSsnum(o.optString("ssnum"));
            info.setTitle(o.optString("title"));
            info.setAuthor(o.optString("author"));
            info.setIsbn(o.optString("isbn"));
            info.setCoverUrl(o.optString("coverUrl"));
            info.setPdfUrl(o.optString("pdfUrl"));
            info.setReferenceUrl(o.optString("referenceUrl"));
            books.add(info);
        }
        if (books.isEmpty() && !cancelled) {
            throw new Exception("no book found for " + isbn + " " + keyword);
        }
        return books;
    }

    public void cancel() {
        cancelled = true;
    }
}
