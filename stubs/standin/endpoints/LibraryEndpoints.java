// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Library, books and downloads: the Home channel tree, open-course search, a special topic's chapters to download,
 * book details and unpacking an archive on the cloud disk.
 * <ul>
 * <li>GET rec.service.example /api/v1/channel/treeDatas ?uid: {status:true, data:{channels: the rows of table
 * recommendChannels without a parentId, each with children (the rows whose parentId is its id), sorts: table
 * channelSorts {name, sort}}}.</li>
 * <li>GET opencourse.example /api/search ?type&amp;query: {result:1, data: the rows of table openCourses as series
 * {serid: videoid, title: videoname, speaker, summary}}: type 0 those of category query (cateId), type 1 those whose
 * videoname or speaker holds query (any case).</li>
 * <li>GET learn.example /api/specialChapters ?resId: {result:1, data:{list: the chapter tree of special topic resId
 * (table subjects, knowledge.data {id, name, layer, indexorder, parentnodeid, downUrl}) as {id, layer, downUrl, children}
 * and as a resource, a web page of the topic's chapter as the resource picker ticks and the attachment reads it
 * {cataid 100000015, key: its id, dataName: its name, content: "{resUrl: special.example/&lt;resId&gt;/&lt;its id&gt;,
 * resTitle: its name, resLogo: the topic's imageurl, toolbarType 2, sourceConfig: {id: resId, chapterId: its id, cataid
 * 100000001, subjectLink: special.example/&lt;resId&gt;, subjectTitle, subjectLogo: the topic's, pageType 1}}"}}};
 * an unknown topic: result 0. GET special.example /&lt;specialId&gt; (the resource picker's chapters of a special): the same.</li>
 * <li>GET content.example /api/book/detail ?dxNumber (or ssid)&amp;d: {result:1, list: [{epuburl, downurl, title, author,
 * isbn}] of the rows of table books {dxNumber, uid, title, author, isbn, publisher, summary, epuburl, downurl,
 * downloadUrl} with that dxNumber}. GET content.example /api/bookstore/book ?uid: that book's row {uid, title, author,
 * publisher, summary, downloadUrl}; unknown: 404.</li>
 * <li>GET dalnetia.example /api/unZipAndRar ?resid&amp;puid&amp;frompuid&amp;parentid&amp;visibility: unpacks the zip
 * kept as the cloudFiles row resid into a new folder row (named as the archive without its suffix, in parentid) with
 * a file row for each entry (its content a kept file), and answers {result:true, code:2 (done), data: the folder};
 * a file that is no zip (a rar) or unknown: {result:false, msg}. GET dalnetia.example /api/getDirs ?puid&amp;fldid&amp;page&amp;size:
 * {result:true, shareCount: the shares others keep with the puid (table cloudShareUsers), data: a page of the puid's
 * cloudFiles rows in folder fldid, folders first}.</li>
 * </ul>
 */
public final class LibraryEndpoints implements Endpoints {

    @Override
    @SuppressWarnings("unchecked")
    public void register(Routes r, Store store) {
        r.get("rec.service.example", "/api/v1/channel/treeDatas", req -> {
            List<Map<String, Object>> all = store.table("recommendChannels").all();
            List<Object> top = new ArrayList<>();
            for (Map<String, Object> channel : all) {
                if (!channel.containsKey("parentId")) {
                    Map<String, Object> item = Json.obj();
                    item.putAll(channel);
                    item.put("children", store.table("recommendChannels").where(c -> c.containsKey("parentId")
                            && Store.same(c.get("parentId"), channel.get("id"))));
                    top.add(item);
                }
            }
            return Json.obj("status", true, "msg", "", "data", Json.obj("channels", top,
                    "sorts", store.table("channelSorts").all()));
        });
        r.get("opencourse.example", "/api/search", req -> {
            String query = req.paramOr("query", "").toLowerCase(Locale.ROOT);
            boolean byCategory = "0".equals(req.param("type"));
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> course : store.table("openCourses").all()) {
                String text = course.get("videoname") + " " + course.getOrDefault("speaker", "");
                if (byCategory ? Store.same(course.get("cateId"), query) : text.toLowerCase(Locale.ROOT).contains(query)) {
                    found.add(Json.obj("serid", String.valueOf(course.get("videoid")), "title", course.get("videoname"),
                            "speaker", course.getOrDefault("speaker", ""), "summary", course.getOrDefault("summary", "")));
                }
            }
            return Envelope.data(found);
        });
        r.get("learn.example", "/api/specialChapters", req -> {
            Map<String, Object> topic = store.table("subjects").get(req.param("resId"));
            if (topic == null) {
                return Envelope.error("no such special");
            }
            List<Map<String, Object>> chapters = (List<Map<String, Object>>) ((Map<String, Object>) topic.get("knowledge")).get("data");
            return Envelope.data(Json.obj("list", chapterTree(topic, chapters, null)));
        });
        r.get("special.example", "/{specialId}", req -> {
            Map<String, Object> topic = store.table("subjects").get(req.vars.get("specialId"));
            if (topic == null) {
                return Envelope.error("no such special");
            }
            List<Map<String, Object>> chapters = (List<Map<String, Object>>) ((Map<String, Object>) topic.get("knowledge")).get("data");
            return Envelope.data(Json.obj("list", chapterTree(topic, chapters, null)));
        });
        r.get("content.example", "/api/book/detail", req -> {
            List<Object> urls = new ArrayList<>();
            for (Map<String, Object> book : store.table("books").find("dxNumber", req.param("dxNumber", "ssid"))) {
                urls.add(Json.obj("epuburl", book.get("epuburl"), "downurl", book.get("downurl"), "title", book.getOrDefault("title", ""),
                        "author", book.getOrDefault("author", ""), "isbn", book.getOrDefault("isbn", "")));
            }
            return Json.obj("result", 1, "msg", "", "list", urls);
        });
        r.get("content.example", "/api/bookstore/book", req -> {
            Map<String, Object> book = store.table("books").findOne("uid", req.param("uid"));
            return book == null ? Reply.status(404, Envelope.error("no such book")) : book;
        });
        r.get("dalnetia.example", "/api/unZipAndRar", req -> {
            Map<String, Object> archive = store.table("cloudFiles").findOne("resid", req.param("resid"));
            Store.Blob blob = archive == null ? null : store.blob(String.valueOf(archive.get("objectId")));
            if (blob == null || !String.valueOf(archive.get("name")).toLowerCase(Locale.ROOT).endsWith(".zip")) {
                return Json.obj("result", false, "msg", "no zip to unpack");
            }
            String name = String.valueOf(archive.get("name"));
            Map<String, Object> folder = cloudFile(store, req.param("puid"), name.substring(0, name.lastIndexOf('.')),
                    false, null, 0, req.paramOr("parentid", "0"));
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(blob.data))) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    if (!entry.isDirectory()) {
                        ByteArrayOutputStream content = new ByteArrayOutputStream();
                        zip.transferTo(content);
                        String entryName = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
                        cloudFile(store, req.param("puid"), entryName, true, store.putBlob(content.toByteArray(), entryName,
                                null), content.size(), String.valueOf(folder.get("resid")));
                    }
                }
            }
            return Json.obj("result", true, "msg", "", "code", 2, "data", folder);
        });
        r.get("dalnetia.example", "/api/getDirs", req -> {
            List<Map<String, Object>> inside = store.table("cloudFiles").where(row -> Store.same(row.get("puid"), req.param("puid"))
                    && Store.same(row.getOrDefault("parentId", "0"), req.paramOr("fldid", "0")));
            inside.sort(Comparator.comparing(row -> Boolean.parseBoolean(String.valueOf(row.get("isfile")))));
            int size = req.intParam("size", 20);
            int from = Math.min(inside.size(), (Math.max(req.intParam("page", 1), 1) - 1) * size);
            return Json.obj("result", true, "msg", "", "shareCount", store.table("cloudShares").where(share -> !Store.same(
                    share.get("puid"), req.param("puid")) && store.table("cloudShareUsers").where(user -> Store.same(user.get(
                    "shareid"), share.get("shareid")) && Store.same(user.get("puid"), req.param("puid"))).size() > 0).size(), "data",
                    inside.subList(from, Math.min(inside.size(), from + size)));
        });
    }

    /** The chapters under parent (null: the top, parentnodeid "0" or empty) in their order, each with its own. */
    private static List<Object> chapterTree(Map<String, Object> topic, List<Map<String, Object>> chapters, Object parent) {
        List<Map<String, Object>> level = new ArrayList<>();
        for (Map<String, Object> chapter : chapters) {
            String above = String.valueOf(chapter.getOrDefault("parentnodeid", ""));
            if (parent == null ? above.isEmpty() || "0".equals(above) : Store.same(above, parent)) {
                level.add(chapter);
            }
        }
        level.sort(Comparator.comparingInt(c -> Integer.parseInt(String.valueOf(c.getOrDefault("indexorder", 0)))));
        List<Object> out = new ArrayList<>();
        String page = "https://special.example/" + topic.get("id");
        for (Map<String, Object> chapter : level) {
            out.add(Json.obj("id", chapter.get("id"), "layer", chapter.get("layer"), "downUrl",
                    chapter.getOrDefault("downUrl", ""), "children", chapterTree(topic, chapters, chapter.get("id")),
                    "cataid", "100000015", "key", String.valueOf(chapter.get("id")), "dataName", chapter.get("name"),
                    "content", Json.write(Json.obj("resUrl", page + "/" + chapter.get("id"), "resTitle", chapter.get("name"),
                            "resLogo", topic.getOrDefault("imageurl", ""), "toolbarType", 2, "sourceConfig", Json.obj(
                                    "id", topic.get("id"), "chapterId", chapter.get("id"), "cataid", "100000001",
                                    "subjectLink", page, "subjectTitle", topic.get("name"),
                                    "subjectLogo", topic.getOrDefault("imageurl", ""), "pageType", 1)))));
        }
        return out;
    }

    /** A file or folder row of the puid's cloud disk (table cloudFiles) in the folder fldid; resid is its id. */
    private static Map<String, Object> cloudFile(Store store, String puid, String name, boolean isFile, Object objectId,
                                                 long size, String fldid) {
        Map<String, Object> file = store.table("cloudFiles").insert(Json.obj("puid", puid, "name", name, "isfile", isFile,
                "objectId", objectId, "size", String.valueOf(size), "parentId", fldid,
                "suffix", isFile && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "",
                "uploadDate", String.valueOf(System.currentTimeMillis())));
        return store.table("cloudFiles").update(file.get("id"), Json.obj("resid", String.valueOf(file.get("id"))));
    }
}
