// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * Note part (cloud notes, notebooks, praise). Table "notes" holds the cloud notes {cid, puid, title, content,
 * notebookCid, version, deleted, updateTime (else createTime), …}; table "notebooks" {cid, puid, name, …}; "notePraises" {cid, puid}.
 * <ul>
 * <li>GET learn.example /api/notesVersion?lastUpdateTime&amp;page&amp;p4 (page size): the versions {noteCid, version,
 * deleted} of the account's notes changed after lastUpdateTime, as TNoteListData {list, pageCount, realCount,
 * lastUpdateTime}. /api/notebookList?p2 (time)&amp;p3 (page)&amp;p4 (size): the account's notebooks changed after p2, same shape.</li>
 * <li>POST notes.example /api/uploadNote?noteCid, form puid, version, notebookCid, title, content, delete, …: the
 * account's note is kept (last push wins; delete=1 marks it deleted), its version is raised past both copies and
 * {result:1, data:{version, updateTime}} answered.</li>
 * <li>POST notes.example /api/noteList2, form noteCids (comma-separated): those notes of the account, {list, allCount}.</li>
 * <li>GET notes.example /api/shareNoteList?puid&amp;cid (notebook, "0" = none): that account's notes in the notebook
 * with their praise state for the asker (isPraise) and counts, {list}.</li>
 * <li>GET notes.example /api/noteDetail?cid: the note (its cid and counts) or result 0.</li>
 * <li>GET notes.example /api/addNotePraise?cid and /api/cancelNotePraise?cid: the account's praise is kept or taken
 * back, the note's praise_count follows; praising twice, or taking back a praise never given, is refused.</li>
 * <li>GET notes.example /apis/draft/getNoteDraftList?puid&amp;updateTime&amp;pageSize: the account's server drafts (table
 * noteDrafts) changed after updateTime, TDataList. GET note.service.example /apis/recyclebin/getResourceCount?puid:
 * {count} of the account's rows in table recycleBin.</li>
 * <li>GET note.service.example /apis/invitation/getNoteReplysWithPoff?noteCid&amp;order&amp;pageSize: the note's replies
 * (table noteReplies {noteCid, content, creater_name, …}), newest first, oldest first for order 2, TDataList.</li>
 * <li>POST notes.example /api/noteReply?puid&amp;noteCid&amp;p3 (parent reply's uuid)&amp;p5 (the reply's uuid), form content,
 * atTo, …: the account's reply is kept in noteReplies and {replyId, replyUuid} answered.</li>
 * </ul>
 */
public final class NoteEndpoints implements Endpoints {
    private static final String LEARN = "learn.example";
    private static final String NOTES = "notes.example";

    @Override
    public void register(Routes r, Store store) {
        r.get(LEARN, "/api/notesVersion", req -> {
            long since = req.longParam("lastUpdateTime", 0L);
            List<Object> versions = new ArrayList<>();
            List<Map<String, Object>> mine = store.table("notes").find("puid", Accounts.puid(req));
            for (Map<String, Object> note : mine) {
                if (number(note.getOrDefault("updateTime", note.get("createTime"))) > since) {
                    versions.add(Json.obj("noteCid", note.get("cid"), "version", number(note.get("version")),
                            "deleted", number(note.get("deleted"))));
                }
            }
            return syncPage(versions, mine.size(), req.intParam("page", 1), req.intParam("p4", 500));
        });
        r.get(LEARN, "/api/notebookList", req -> {
            long since = req.longParam("p2", 0L);
            List<Map<String, Object>> mine = store.table("notebooks").find("puid", Accounts.puid(req));
            List<Object> changed = new ArrayList<>();
            for (Map<String, Object> book : mine) {
                if (number(book.getOrDefault("updateTime", book.get("createTime"))) > since) {
                    changed.add(book);
                }
            }
            return syncPage(changed, mine.size(), req.intParam("p3", 1), req.intParam("p4", 20));
        });
        r.get(NOTES, "/apis/draft/getNoteDraftList", req -> {
            long since = req.longParam("updateTime", 0L);
            String puid = req.paramOr("puid", Accounts.puid(req));
            return Envelope.list(store.table("noteDrafts").where(d -> Store.same(d.get("puid"), puid)
                    && number(d.get("updateTime")) > since), 1, req.intParam("pageSize", 0));
        });
        r.get("note.service.example", "/apis/recyclebin/getResourceCount", req -> Envelope.data(Json.obj("count",
                store.table("recycleBin").find("puid", req.paramOr("puid", Accounts.puid(req))).size())));
        r.get("note.service.example", "/apis/invitation/getNoteReplysWithPoff", req -> {
            List<Map<String, Object>> replies = store.table("noteReplies").find("noteCid", req.param("noteCid"));
            if (req.intParam("order", 0) != 2) {
                java.util.Collections.reverse(replies);
            }
            return Envelope.list(replies, 1, req.intParam("pageSize", 20));
        });
        r.post(NOTES, "/api/noteReply", req -> {
            Map<String, Object> reply = req.fields();
            Map<String, Object> author = Accounts.current(req);
            reply.put("uuid", req.param("p5"));
            reply.put("creater_name", author == null ? "" : author.get("name"));
            reply.put("createrPuid", author == null ? 0 : author.get("puid"));
            reply.put("create_time", System.currentTimeMillis());
            Map<String, Object> kept = store.table("noteReplies").insert(reply);
            return Envelope.data(Json.obj("replyId", kept.get("id"), "replyUuid", kept.get("uuid")));
        });
        r.post(NOTES, "/api/uploadNote", req -> {
            String cid = req.param("noteCid");
            if (cid == null) {
                return Envelope.error("noteCid missing");
            }
            Map<String, Object> fields = req.fields();
            fields.remove("noteCid");
            Map<String, Object> kept = store.table("notes").findOne("cid", cid);
            long version = Math.max(number(fields.get("version")), kept == null ? 0L : number(kept.get("version"))) + 1;
            fields.put("cid", cid);
            fields.put("puid", Accounts.puid(req));
            fields.put("version", version);
            fields.put("deleted", "1".equals(fields.remove("delete")) ? 1 : 0);
            fields.put("updateTime", System.currentTimeMillis());
            store.table("notes").upsert("cid", fields);
            return Envelope.data(Json.obj("version", version, "updateTime", fields.get("updateTime")));
        });
        r.post(NOTES, "/api/noteList2", req -> {
            List<String> cids = Arrays.asList(req.paramOr("noteCids", "").split(","));
            String puid = Accounts.puid(req);
            return Envelope.list(store.table("notes").where(n -> Store.same(n.get("puid"), puid)
                    && cids.contains(String.valueOf(n.get("cid")))));
        });
        r.get(NOTES, "/api/shareNoteList", req -> {
            String owner = req.paramOr("puid", Accounts.puid(req));
            String book = req.paramOr("cid", "0");
            String asker = Accounts.puid(req);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> note : store.table("notes").find("puid", owner)) {
                Object in = note.get("notebookCid");
                if (book.equals("0") ? in == null || "".equals(in) : Store.same(in, book)) {
                    Map<String, Object> info = new java.util.LinkedHashMap<>(note);
                    info.put("isPraise", praised(store, note.get("cid"), asker) ? 1 : 0);
                    list.add(info);
                }
            }
            return Envelope.data(Json.obj("list", list));
        });
        r.get(NOTES, "/api/noteDetail", req -> {
            Map<String, Object> note = store.table("notes").findOne("cid", req.param("cid"));
            if (note == null) {
                return Envelope.error("no such note");
            }
            Map<String, Object> info = new java.util.LinkedHashMap<>(note);
            info.put("isPraise", praised(store, note.get("cid"), Accounts.puid(req)) ? 1 : 0);
            return Envelope.data(info);
        });
        r.get(NOTES, "/api/addNotePraise", req -> praise(store, req.param("cid"), Accounts.puid(req), true));
        r.get(NOTES, "/api/cancelNotePraise", req -> praise(store, req.param("cid"), Accounts.puid(req), false));
    }

    private static Map<String, Object> syncPage(List<Object> all, int realCount, int page, int pageSize) {
        int pages = Math.max(1, (all.size() + pageSize - 1) / Math.max(pageSize, 1));
        return Envelope.data(Json.obj("list", Store.page(all, page, pageSize), "pageCount", pages,
                "realCount", realCount, "lastUpdateTime", System.currentTimeMillis()));
    }

    private static Map<String, Object> praise(Store store, String cid, String puid, boolean add) {
        Map<String, Object> note = store.table("notes").findOne("cid", cid);
        Store.Table praises = store.table("notePraises");
        boolean given = praised(store, cid, puid);
        if (note == null || given == add) {
            return Envelope.error(note == null ? "no such note" : add ? "already praised" : "not praised");
        }
        if (add) {
            praises.insert(Json.obj("cid", cid, "puid", puid));
        } else {
            praises.deleteWhere(p -> Store.same(p.get("cid"), cid) && Store.same(p.get("puid"), puid));
        }
        long count = Math.max(0, number(note.get("praise_count")) + (add ? 1 : -1));
        store.table("notes").update(note.get("id"), Json.obj("praise_count", count));
        return Envelope.data(Json.obj("praise_count", count, "isPraise", add ? 1 : 0));
    }

    private static boolean praised(Store store, Object cid, String puid) {
        return !store.table("notePraises").where(p -> Store.same(p.get("cid"), cid) && Store.same(p.get("puid"), puid)).isEmpty();
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : value == null ? 0L : Long.parseLong(value.toString());
    }
}
