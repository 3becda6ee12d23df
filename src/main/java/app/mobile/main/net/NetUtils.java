package app.mobile.main.net;

import com.fanzhou.document.BookDetailUrlInfo;
import com.fanzhou.document.SearchResultInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import app.net.http2.HttpHelper;

/**
 * Requests of the content server that the offline book code makes.
 */
public class NetUtils {

    /**
     * GETs a book's detail. A JSON answer ({"epuburl","downurl"} or {"list":[...]}) fills infos and
     * null is returned; any other answer is the download address itself and is returned trimmed.
     * null when the request fails.
     */
    public static String requestBookDetail(String url, List<BookDetailUrlInfo> infos) {
        return requestBookDetail(url, infos, null);
    }

    /** The same; a JSON answer's (first) book also gives its title, author and ISBN to book, when given. */
    public static String requestBookDetail(String url, List<BookDetailUrlInfo> infos, SearchResultInfo book) {
        String text = HttpHelper.fetchTextQuietly(url);
        if (text == null) {
            return null;
        }
        text = text.trim();
        try {
            if (text.startsWith("[")) {
                addAll(new JSONArray(text), infos);
                return null;
            }
            if (text.startsWith("{")) {
                JSONObject json = new JSONObject(text);
                JSONArray list = json.optJSONArray("list");
                JSONObject first = list != null ? list.optJSONObject(0) : json;
                if (book != null && first != null) {
                    book.setTitle(first.optString("title", null));
                    book.setAuthor(first.optString("author", null));
                    book.setIsbn(first.optString("isbn", null));
                }
                if (list != null) {
                    addAll(list, infos);
                } else {
                    infos.add(parse(json));
                }
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
        return text.isEmpty() ? null : text;
    }

    private static void addAll(JSONArray array, List<BookDetailUrlInfo> infos) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                infos.add(parse(item));
            }
        }
    }

    private static BookDetailUrlInfo parse(JSONObject json) {
        BookDetailUrlInfo info = new BookDetailUrlInfo();
        info.setEpuburl(json.optString("epuburl", null));
        info.setDownurl(json.optString("downurl", null));
        return info;
    }
}
