package lib.core.cloud.parser;

import com.fanzhou.document.BookDetailUrlInfo;
import com.fanzhou.document.SearchResultInfo;

import java.util.List;

import app.mobile.main.net.NetUtils;

/**
 * Reads a book's detail answer: its reading addresses go into infos, its title, author and ISBN
 * into result (NetUtils' reading of the answer); the returned text is a plain-text answer (the
 * download address), else null.
 */
public class BookDetailParser {

    public static String parse(String url, List<BookDetailUrlInfo> infos, SearchResultInfo result) {
        String text = NetUtils.requestBookDetail(url, infos, result);
        if (result != null && text != null && !text.isEmpty()) {
            result.setReferenceUrl(text);
        }
        return text;
    }
}
