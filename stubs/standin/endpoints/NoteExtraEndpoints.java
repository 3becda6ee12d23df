// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * More of the note part (a stand-in server part), beside NoteEndpoints and on its tables.
 * <ul>
 * <li>POST notes.example /apis/draft/uploadNoteDraft, form puid, cid (the draft's uuid), noteCid (its local id),
 * notebookCid, title, content, rtf_content, isRtf, attachment (JSON list), delete: the account's draft is kept in
 * table noteDrafts {puid, cid, noteCid, notebookCid, title, content, rtf_content, isRtf, attachment, deleted,
 * updateTime} (the row of that noteCid is replaced), as getNoteDraftList lists it; TData {result:1, data: cid}.</li>
 * <li>GET notes.example /apis/draft/clearNoteDraft?puid: every draft of the account is marked deleted (updateTime
 * now), so a device's next draft pull drops them too; TData {result:1}.</li>
 * <li>The recycle bin, table recycleBin {puid, cid, title, type (0 note, 1 notebook), deleteTime} (counted by
 * getResourceCount), on note.service.example: GET /apis/recyclebin/getResource?puid&amp;offsetValue (rows to skip)&amp;
 * pageSize&amp;kw (in the title): the account's rows, newest deleted first, TDataList {list, allCount};
 * /apis/recyclebin/restore?puid&amp;cids: the rows leave the bin and their notes (table notes) or notebooks (table
 * notebooks) are no longer deleted (version and updateTime raised, so a sync brings them back);
 * /apis/recyclebin/deleteResource?puid&amp;cids&amp;clearData: the rows leave the bin for good, with clearData 1 their
 * deleted notes and notebooks too (no cids with clearData 1: every row); TData {result:1}. A cid not in the account's bin is
 * refused.</li>
 * <li>The people a notebook is shared with, table usersGroups {puid (its owner), puids (comma list)}, on
 * group.service.example: POST /apis/usersgroup/addUsersGroup, form puid, puids, usersGroupId (none: a new group): the
 * owner's group keeps those people; TData {result:1, data: the JSON text {usersGroupId}} (the notebook then keeps the id,
 * uploadNotebook's usersGroupId); GET /apis/usersgroup/getGroupUsers?puid&amp;usersGroupId&amp;page&amp;pageSize: the group's
 * people as profiles (an unknown puid: {puid}), TDataList; another's group is refused.</li>
 * <li>Fixed notebooks (a notebook of table notebooks with a noteBookType, e.g. 3 the resume, 4 the works): GET
 * notes.example /apis/note_notebook/getFixedNotebook?puid&amp;noteBookType&amp;tag and learn.example
 * /api/fixedNotebook?type&amp;notebookCid (the signed-in account): the account's notebook of that type (of that tag,
 * of that cid, when given), not deleted, as TData&lt;NoteBook&gt;; none: result 0.</li>
 * <li>GET notes.example /apis/note/getNotesByFolder?puid&amp;folderId: the account's notes (table notes, not deleted) in
 * that notebook, TDataList of {cid, title, url, notebookCid, updateTime}.</li>
 * </ul>
 */
public final class NoteExtraEndpoints implements Endpoints {
    private static final String NOTES = "notes.example";
    private static final String DRAFTS = "noteDrafts";
    private static final String NOTE_SERVICE = "note.service.example";
    private static final String BIN = "recycleBin";
    private static final String GROUP = "group.service.example";
    private static final String GROUPS = "usersGroups";

    @Override
    public void register(Routes r, Store store) {
        r.post(NOTES, "/apis/draft/uploadNoteDraft", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            String noteCid = req.param("noteCid");
            if (noteCid == null || me.isEmpty()) {
                return Envelope.error("参数错误");
            }
            Object attachment = Json.parse(req.paramOr("attachment", "[]").startsWith("[") ? req.paramOr("attachment", "[]") : "[]");
            Map<String, Object> draft = Json.obj("puid", me, "cid", req.paramOr("cid", noteCid), "noteCid", noteCid,
                    "notebookCid", req.paramOr("notebookCid", ""), "title", req.paramOr("title", ""),
                    "content", req.paramOr("content", ""), "rtf_content", req.paramOr("rtf_content", ""),
                    "isRtf", req.intParam("isRtf", 0), "attachment", attachment, "deleted", req.intParam("delete", 0),
                    "updateTime", System.currentTimeMillis());
            store.table(DRAFTS).deleteWhere(d -> Store.same(d.get("puid"), me) && Store.same(d.get("noteCid"), noteCid));
            store.table(DRAFTS).insert(draft);
            return Envelope.data(draft.get("cid"));
        });
        r.get(NOTES, "/apis/draft/clearNoteDraft", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            long now = System.currentTimeMillis();
            for (Map<String, Object> d : store.table(DRAFTS).find("puid", me)) {
                store.table(DRAFTS).update(d.get("id"), Json.obj("deleted", 1, "updateTime", now));
            }
            return Envelope.data("");
        });
        r.post(GROUP, "/apis/usersgroup/addUsersGroup", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            List<String> puids = new ArrayList<>();
            for (String puid : req.paramOr("puids", "").split(",")) {
                if (!puid.trim().isEmpty() && !puids.contains(puid.trim())) puids.add(puid.trim());
            }
            if (puids.isEmpty()) {
                return Envelope.error("请选择共享的人");
            }
            Map<String, Object> group = req.param("usersGroupId") == null ? null : usersGroup(store, me, req.param("usersGroupId"));
            if (req.param("usersGroupId") != null && group == null) {
                return Envelope.error("分组不存在");
            }
            group = group == null ? store.table(GROUPS).insert(Json.obj("puid", me, "puids", String.join(",", puids)))
                    : store.table(GROUPS).update(group.get("id"), Json.obj("puids", String.join(",", puids)));
            return Envelope.data(Json.write(Json.obj("usersGroupId", String.valueOf(group.get("id")))));
        });
        r.get(GROUP, "/apis/usersgroup/getGroupUsers", req -> {
            Map<String, Object> group = usersGroup(store, req.paramOr("puid", Accounts.puid(req)), req.param("usersGroupId"));
            if (group == null) {
                return Envelope.error("分组不存在");
            }
            List<Object> people = new ArrayList<>();
            for (String puid : String.valueOf(group.get("puids")).split(",")) {
                Map<String, Object> account = Accounts.byId(store, puid);
                people.add(account == null ? Json.obj("puid", puid) : Accounts.profile(account));
            }
            return Envelope.list(people, req.intParam("page", 1), req.intParam("pageSize", 0));
        });
        r.get(NOTES, "/apis/note_notebook/getFixedNotebook", req -> fixedNotebook(store, req.paramOr("puid", Accounts.puid(req)),
                req.param("noteBookType"), "tag", req.param("tag")));
        r.get("learn.example", "/api/fixedNotebook", req -> fixedNotebook(store, Accounts.puid(req), req.param("type"), "cid", req.param("notebookCid")));
        r.get(NOTES, "/apis/note/getNotesByFolder", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            List<Object> notes = new ArrayList<>();
            for (Map<String, Object> n : store.table("notes").where(x -> Store.same(x.get("puid"), me)
                    && Store.same(x.get("notebookCid"), req.param("folderId")) && !Store.same(x.get("deleted"), 1))) {
                notes.add(Json.obj("cid", n.get("cid"), "title", n.get("title"), "url", n.get("url"), "notebookCid",
                        n.get("notebookCid"), "updateTime", n.getOrDefault("updateTime", n.get("createTime"))));
            }
            return Envelope.list(notes);
        });
        r.get(NOTE_SERVICE, "/apis/recyclebin/getResource", req -> {
            String kw = req.paramOr("kw", "");
            List<Map<String, Object>> rows = store.table(BIN).where(b -> Store.same(b.get("puid"), req.paramOr("puid", Accounts.puid(req)))
                    && String.valueOf(b.get("title")).contains(kw));
            rows.sort((a, b) -> Long.compare(number(b.get("deleteTime")), number(a.get("deleteTime"))));
            int from = Math.min(rows.size(), Math.max(0, req.intParam("offsetValue", 0)));
            int size = req.intParam("pageSize", 0);
            List<Map<String, Object>> page = rows.subList(from, size <= 0 ? rows.size() : Math.min(rows.size(), from + size));
            return Envelope.data(Json.obj("list", new ArrayList<>(page), "allCount", rows.size()));
        });
        r.get(NOTE_SERVICE, "/apis/recyclebin/restore", req -> binAction(store, req.paramOr("puid", Accounts.puid(req)),
                req.paramOr("cids", ""), false, false));
        r.get(NOTE_SERVICE, "/apis/recyclebin/deleteResource", req -> binAction(store, req.paramOr("puid", Accounts.puid(req)),
                req.paramOr("cids", ""), true, req.intParam("clearData", 0) == 1));
    }

    /** The account's notebook of that type (and that value of the field, when given), as TData; result 0: none. */
    private static Map<String, Object> fixedNotebook(Store store, String puid, String type, String field, String value) {
        List<Map<String, Object>> books = store.table("notebooks").where(b -> Store.same(b.get("puid"), puid)
                && Store.same(b.get("noteBookType"), type) && !Store.same(b.get("deleted"), 1)
                && (value == null || Store.same(b.get(field), value)));
        return books.isEmpty() ? Envelope.error("笔记本不存在") : Envelope.data(books.get(0));
    }

    /** The owner's group of that id, or null. */
    private static Map<String, Object> usersGroup(Store store, String owner, Object id) {
        Map<String, Object> group = store.table(GROUPS).get(id);
        return group != null && Store.same(group.get("puid"), owner) ? group : null;
    }

    /** Restores (or, forGood, drops) the bin rows of the cids (none and clearData: every row of the account). */
    private static Map<String, Object> binAction(Store store, String me, String cids, boolean forGood, boolean clearData) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String cid : cids.split(",")) {
            if (cid.trim().isEmpty()) continue;
            Map<String, Object> row = store.table(BIN).where(b -> Store.same(b.get("puid"), me) && Store.same(b.get("cid"), cid.trim()))
                    .stream().findFirst().orElse(null);
            if (row == null) {
                return Envelope.error("回收站中没有该内容");
            }
            rows.add(row);
        }
        if (rows.isEmpty() && forGood && clearData) {
            rows.addAll(store.table(BIN).find("puid", me));
        }
        long now = System.currentTimeMillis();
        for (Map<String, Object> row : rows) {
            store.table(BIN).delete(row.get("id"));
            String table = Store.same(row.get("type"), 1) ? "notebooks" : "notes";
            for (Map<String, Object> kept : store.table(table).where(x -> Store.same(x.get("cid"), row.get("cid")) && Store.same(x.get("puid"), me))) {
                if (forGood && clearData) {
                    store.table(table).delete(kept.get("id"));
                } else if (!forGood) {
                    store.table(table).update(kept.get("id"), Json.obj("deleted", 0, "updateTime", now,
                            "version", number(kept.get("version")) + 1));
                }
            }
        }
        return Envelope.data("");
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : value == null || String.valueOf(value).isEmpty() ? 0L : Long.parseLong(value.toString());
    }
}
