// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Reader part (content centre, RSS, the EPUB reader's sync). Table "rssCatas" holds the RSS market's categories
 * {cataId, cataName, resourceType, childUrl}; "rssArticles" the channels' articles {chnlUuid, id, title, author,
 * pubDate, link, …}; "npHotChannels" the hot newspaper channels {uuid, channel, imgUrl, …}; "npAreas" the newspaper
 * areas {type, areaId, areaName, …}; "readingRecords" {puid, bookId, record}, "readerMarks" {puid, bookId, uuid, mark},
 * "readerBookmarks" {puid, bookId, uuid, bookmark} (mark/bookmark: the JSON the reader sends).
 * <ul>
 * <li>GET mobilelearn.coursehub.example /subscribe/rssCatas: {result 1, totalPage 1, list: the categories}.</li>
 * <li>The app markets: GET mobilelearn.coursehub.example /subscribe/appInfos?cataId and apps.example /api/appInfos?cataId:
 * {result 1, totalPage 1, list: the rows of table "apps" {cataId, appId, name, logoUrl, url, …} of that category}.</li>
 * <li>GET content.example /api/rss/channel?uuid&amp;page: the channel's articles, 20 a page:
 * {result 1, page, pageCount, list}. GET content.example /rss/article/{id}: the article's page (an article's link may
 * point here), its row's content in an HTML body; 404 when no article has that id.</li>
 * <li>GET content.example /api/newspaper/channels/hot: {result 1, totalPage 1, list: the hot channels};
 * /api/scribeCatas?p1: {result 1, list: the areas whose type is p1} (an area's newspapers and a market category's
 * channels come from /api/scribeCataRes, see MediaEndpoints).</li>
 * <li>GET content.example /api/book/search?isbn&amp;keyword: {result 1, list: the books of table "books" {isbn, ssnum,
 * title, author, coverUrl, pdfUrl, referenceUrl} whose isbn is isbn (when given) and whose title holds keyword}.</li>
 * <li>POST content.example /api/cancelSubscribe (uid, data: JSON [{cataid, key}]): drops those rows of the uid from
 * table "subscriptions" (kept by POST /api/addSubscribe, see ResourceEndpoints); {result 1}.</li>
 * <li>POST book.service.example /apis/reader/syncReadingRecord (bookId, record), /getReadingRecord (bookId): the
 * account's record of a book is kept / given back as data.record. /syncMark (bookId, mark) and /syncBookmark
 * (bookId, mark) keep a mark by its uuid (one with operation 1 = deleted is dropped); /getMarks and /getBookmarks
 * (bookId) give data.marks / data.bookmarks, the account's kept marks of the book.</li>
 * </ul>
 */
public final class ReaderEndpoints implements Endpoints {
    private static final String READER = "book.service.example";

    @Override
    public void register(Routes r, Store store) {
        r.get("mobilelearn.coursehub.example", "/subscribe/rssCatas", req ->
                Json.obj("result", 1, "totalPage", 1, "list", store.table("rssCatas").all()));
        r.get("mobilelearn.coursehub.example,apps.example", "/*/appInfos", req ->
                Json.obj("result", 1, "totalPage", 1, "list", store.table("apps").find("cataId", req.param("cataId"))));
        r.get("content.example", "/api/rss/channel", req -> {
            List<Map<String, Object>> all = store.table("rssArticles").find("chnlUuid", req.param("uuid"));
            int page = Math.max(req.intParam("page", 1), 1);
            return Json.obj("result", 1, "page", page, "pageCount", (all.size() + 19) / 20,
                    "list", Store.page(all, page, 20));
        });
        r.get("content.example", "/rss/article/{id}", req -> {
            Map<String, Object> article = store.table("rssArticles").findOne("id", req.vars.get("id"));
            return article == null ? Reply.status(404, Envelope.error("no such article"))
                    : Reply.html("<html><body>" + article.get("content") + "</body></html>");
        });
        r.get("content.example", "/api/newspaper/channels/hot", req ->
                Json.obj("result", 1, "totalPage", 1, "list", store.table("npHotChannels").all()));
        r.get("content.example", "/api/scribeCatas", req ->
                Json.obj("result", 1, "list", store.table("npAreas").where(row -> Store.same(row.get("type"), req.param("p1")))));
        r.get("content.example", "/api/book/search", req -> {
            String isbn = req.paramOr("isbn", "");
            String keyword = req.paramOr("keyword", "");
            return Json.obj("result", 1, "list", store.table("books").where(row -> (isbn.isEmpty() || Store.same(row.get("isbn"), isbn))
                    && String.valueOf(row.get("title")).contains(keyword)));
        });
        r.post("content.example", "/api/cancelSubscribe", req -> {
            for (Object item : (List<?>) Json.parse(req.paramOr("data", "[]"))) {
                Map<?, ?> sub = (Map<?, ?>) item;
                store.table("subscriptions").deleteWhere(row -> Store.same(row.get("uid"), req.param("uid"))
                        && Store.same(row.get("cataid"), sub.get("cataid")) && Store.same(row.get("key"), sub.get("key")));
            }
            return Envelope.ok("");
        });
        r.post(READER, "/apis/reader/syncReadingRecord", req -> {
            store.table("readingRecords").deleteWhere(row -> mine(row, req.param("bookId"), Accounts.puid(req)));
            store.table("readingRecords").insert(Json.obj("puid", Accounts.puid(req), "bookId", req.param("bookId"),
                    "record", req.param("record")));
            return Envelope.ok("");
        });
        r.post(READER, "/apis/reader/getReadingRecord", req -> {
            List<Map<String, Object>> rows = store.table("readingRecords")
                    .where(row -> mine(row, req.param("bookId"), Accounts.puid(req)));
            return Envelope.data(rows.isEmpty() ? Json.obj() : Json.obj("record", rows.get(0).get("record")));
        });
        registerMarks(r, store, "/apis/reader/syncMark", "/apis/reader/getMarks", "readerMarks", "marks");
        registerMarks(r, store, "/apis/reader/syncBookmark", "/apis/reader/getBookmarks", "readerBookmarks", "bookmarks");
    }

    private static void registerMarks(Routes r, Store store, String syncPath, String listPath, String table, String key) {
        r.post(READER, syncPath, req -> {
            Map<String, Object> mark = Json.parseObject(req.param("mark"));
            Object uuid = mark.get("uuid");
            store.table(table).deleteWhere(row -> mine(row, req.param("bookId"), Accounts.puid(req))
                    && Store.same(row.get("uuid"), uuid));
            if (!Store.same(mark.get("operation"), 1)) {
                store.table(table).insert(Json.obj("puid", Accounts.puid(req), "bookId", req.param("bookId"),
                        "uuid", uuid, "mark", mark));
            }
            return Envelope.ok("");
        });
        r.post(READER, listPath, req -> {
            List<Object> marks = new ArrayList<>();
            for (Map<String, Object> row : store.table(table).where(row -> mine(row, req.param("bookId"), Accounts.puid(req)))) {
                marks.add(row.get("mark"));
            }
            return Envelope.data(Json.obj(key, marks));
        });
    }

    private static boolean mine(Map<String, Object> row, String bookId, Object puid) {
        return Store.same(row.get("bookId"), bookId) && Store.same(row.get("puid"), puid);
    }
}
