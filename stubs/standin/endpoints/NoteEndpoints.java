// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Req;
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
 * account's note is kept (notebookCid "0", none, as ""; its attachment JSON list as a list, so a sync reads it back as
 * it was sent; last push wins; delete=1 marks
 * it deleted and puts it into the account's recycle bin, table
 * recycleBin of NoteExtraEndpoints, once), its version is raised past both copies and
 * {result:1, data:{version, updateTime, action}} answered (action "delete" for a deleted note: the device drops its copy,
 * which it would otherwise keep as a synced note).</li>
 * <li>POST notes.example /api/noteList2, form noteCids (comma-separated): those notes of the account, {list, allCount}.</li>
 * <li>GET notes.example /api/noteList?puid&amp;pageCids (comma-separated)&amp;p3&amp;itemWidth (a book mark's shared notes): those
 * notes, not deleted, that are the asker's or shared, as NoteInfo rows (TDataListNew: data is the list).</li>
 * <li>GET notes.example /api/shareNoteList?puid&amp;cid (notebook, "0" = none): that account's notes in the notebook
 * with their praise state for the asker (isPraise) and counts, {list}.</li>
 * <li>GET notes.example /api/noteDetail?cid: the note (its cid and counts; readPersonCount: its readers, table noteReads
 * {cid, …}, praise_users: its praisers, and imgs: its pictures, as in the NoteInfo rows) or result 0.</li>
 * <li>GET notes.example /api/addNotePraise?cid and /api/cancelNotePraise?cid: the account's praise is kept or taken
 * back, the note's praise_count follows; praising twice, or taking back a praise never given, is refused.</li>
 * <li>GET notes.example /apis/draft/getNoteDraftList?puid&amp;updateTime&amp;pageSize: the account's server drafts (table
 * noteDrafts) changed after updateTime, TDataList with lastPage 1 and lastValue the newest updateTime. GET note.service.example /apis/recyclebin/getResourceCount?puid:
 * {count} of the account's rows in table recycleBin.</li>
 * <li>GET note.service.example /apis/invitation/getNoteReplysWithPoff?noteCid&amp;order&amp;pageSize: the note's replies
 * (table noteReplies {noteCid, content, creater_name, createrPuid, uuid, p3, …}), newest first, oldest first for order 2,
 * TDataList; each with parent_id (the id of the reply its p3 names, else -1: top-level), creater_id (its author's uid),
 * praiseCount and the asker's isPraise (table noteReplyPraises {uuid, puid}).</li>
 * <li>POST notes.example /api/noteReply?puid&amp;noteCid&amp;p3 (parent reply's uuid)&amp;p5 (the reply's uuid), form content,
 * atTo, …, file parts the pictures: the account's reply is kept in noteReplies (files: how many pictures came as
 * parts named files) and {replyId, replyUuid} answered. POST /api/editNoteReply?p2 (its
 * uuid), form content: the account's own reply gets the content. GET forum.example /apis/invitation/deleteReply?topicId
 * (the note's cid)&amp;replyId: the account's own reply of that note is deleted. GET forum.example
 * /apis/praise/addPraise|cancelPraise?uuid of a reply (GroupEndpoints' routes, for a uuid no topic has): the asker's
 * praise of it is kept or taken back.</li>
 * <li>Shared notes: a note is shared when its notebook (table notebooks, by cid) or the note itself has openedState
 * other than 0. GET learn.example /api/newestNotes?p2 (1 all, 5 notes, 4 topics only)&amp;puid&amp;lastUpdateTime&amp;
 * page_size&amp;searchText|searchKeyword: the feed of the signed-in account (puid = itself: its own shared notes and
 * those of the people it follows, table follows {puid, followedPuid}) or another account's shared notes (puid = that
 * account; no puid is refused), less the people the asker blocked, newest first, as TDataDynamicList {list:[{type:2, createId, note}
 * and, for those authors' group topics (table topics, createrId) in groups the asker is a member of or that are open (isShow 1),
 * {type:1, createId, topic, circle} (GroupEndpoints' topics, with their group and readPersonCount from topicReads)],
 * index_updateTime (the last item's time, -1 on the last page), index_Id}; p2 5 lists no topics, p2 4 no notes.
 * In both shared lists a note's content is the text of its HTML body, and its pictures (files_url as uploaded, {code: address})
 * are its imgs [{code, imgUrl, litimg}] with imgs_size.
 * GET notes.example /api/noteActivity?noteBookCid&amp;friendPuid&amp;searchKeyword&amp;pageNum&amp;page_size: a notebook's
 * notes and sub-notebooks (notebooks whose pcid is it) with its openedState and createrPuid, or without a notebook the
 * friend's shared notes, as TShareNoteDataList {allCount, folderList, list, openedState, createrPuid}; another
 * account's private notebook lists nothing.</li>
 * <li>GET pan.example /api/uploadNotebook?cid&amp;name&amp;pcid&amp;openedState&amp;top&amp;sort&amp;p8 (true: deleted)&amp;version&amp;
 * usersGroupId (the people it is shared with, NoteExtraEndpoints)&amp;…:
 * the account's notebook is kept in table notebooks (version raised) and {notebook:{cid, version, updateTime}} answered;
 * an empty name is refused.</li>
 * <li>Block lists (table shieldingUsers {puid, shieldUserPuid}): GET passport.example /api/updateShieldingUser?puid&amp;
 * shieldUserPuid&amp;optype (1 block, else unblock) keeps or drops the row (TMsg); GET learn.example
 * /api/shieldingUsers?pageNum&amp;pageSize = the asker's blocked people as profiles (TDataList). GET
 * group.service.example /api/shieldedGroupList?pageNum&amp;pageSize = the asker's rows of table shieldedGroups
 * {puid, id, name, bbsid, …} (TDataList).</li>
 * </ul>
 */
public final class NoteEndpoints implements Endpoints {
    /** The kept file's id in an address the stand-in serves it from. */
    private static final Pattern KEPT = Pattern.compile("/standin/blob/([^/?]+)/");
    private static final String LEARN = "learn.example";
    private static final String NOTES = "notes.example";
    private static final String REPLY_PRAISES = "noteReplyPraises";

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
            List<Map<String, Object>> drafts = store.table("noteDrafts").where(d -> Store.same(d.get("puid"), puid)
                    && number(d.get("updateTime")) > since);
            Map<String, Object> reply = Envelope.list(drafts, 1, req.intParam("pageSize", 0));
            ((Map<String, Object>) reply.get("data")).putAll(Json.obj("lastPage", 1, "lastValue",
                    drafts.stream().mapToLong(d -> number(d.get("updateTime"))).max().orElse(since)));
            return reply;
        });
        r.get("note.service.example", "/apis/recyclebin/getResourceCount", req -> Envelope.data(Json.obj("count",
                store.table("recycleBin").find("puid", req.paramOr("puid", Accounts.puid(req))).size())));
        r.get("note.service.example", "/apis/invitation/getNoteReplysWithPoff", req -> {
            List<Map<String, Object>> replies = new ArrayList<>();
            for (Map<String, Object> kept : store.table("noteReplies").find("noteCid", req.param("noteCid"))) {
                Map<String, Object> reply = new java.util.LinkedHashMap<>(kept);
                Map<String, Object> parent = store.table("noteReplies").findOne("uuid", kept.get("p3"));
                Map<String, Object> author = Accounts.byId(store, kept.get("createrPuid"));
                List<Map<String, Object>> praises = store.table(REPLY_PRAISES).find("uuid", kept.get("uuid"));
                reply.put("parent_id", parent == null ? -1 : parent.get("id"));
                reply.put("creater_id", author == null ? kept.get("createrPuid") : author.get("uid"));
                reply.put("praiseCount", praises.size());
                reply.put("isPraise", praises.stream().anyMatch(p -> Store.same(p.get("puid"), Accounts.puid(req))) ? 1 : 0);
                replies.add(reply);
            }
            if (req.intParam("order", 0) != 2) {
                java.util.Collections.reverse(replies);
            }
            return Envelope.list(replies, 1, req.intParam("pageSize", 20));
        });
        r.post(NOTES, "/api/noteReply", req -> {
            Map<String, Object> reply = req.fields();
            Map<String, Object> author = Accounts.current(req);
            reply.put("uuid", req.param("p5"));
            reply.put("files", req.parts.stream().filter(p -> "files".equals(p.name) && p.fileName != null).count());
            reply.put("creater_name", author == null ? "" : author.get("name"));
            reply.put("createrPuid", author == null ? 0 : author.get("puid"));
            reply.put("create_time", System.currentTimeMillis());
            Map<String, Object> kept = store.table("noteReplies").insert(reply);
            return Envelope.data(Json.obj("replyId", kept.get("id"), "replyUuid", kept.get("uuid")));
        });
        r.post(NOTES, "/api/editNoteReply", req -> {
            Map<String, Object> reply = ownReply(req, store.table("noteReplies").findOne("uuid", req.param("p2")));
            if (reply == null) {
                return Envelope.error("no such reply");
            }
            store.table("noteReplies").update(reply.get("id"), Json.obj("content", req.paramOr("content", "")));
            return Envelope.data(Json.obj("replyId", reply.get("id"), "replyUuid", reply.get("uuid")));
        });
        r.get("forum.example", "/apis/invitation/deleteReply", req -> {
            Map<String, Object> reply = ownReply(req, store.table("noteReplies").get(req.param("replyId")));
            if (reply == null || !Store.same(reply.get("noteCid"), req.param("topicId"))) {
                return Envelope.error("no such reply");
            }
            store.table("noteReplies").delete(reply.get("id"));
            return Envelope.data("");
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
            fields.computeIfPresent("notebookCid", (k, v) -> "0".equals(v) ? "" : v);  // "0": no notebook, as the device sends it
            fields.put("attachment", Json.parse(req.paramOr("attachment", "[]").startsWith("[") ? req.paramOr("attachment", "[]") : "[]"));
            fields.put("updateTime", System.currentTimeMillis());
            Map<String, Object> note = store.table("notes").upsert("cid", fields);
            if (number(note.get("deleted")) == 1 && store.table("recycleBin").where(b -> Store.same(b.get("cid"), cid)).isEmpty()) {
                store.table("recycleBin").insert(Json.obj("puid", note.get("puid"), "cid", cid, "title", note.get("title"),
                        "type", 0, "deleteTime", note.get("updateTime")));
            }
            return Envelope.data(Json.obj("version", version, "updateTime", fields.get("updateTime"), "action",
                    number(note.get("deleted")) == 1 ? "delete" : ""));
        });
        r.post(NOTES, "/api/noteList2", req -> {
            List<String> cids = Arrays.asList(req.paramOr("noteCids", "").split(","));
            String puid = Accounts.puid(req);
            return Envelope.list(store.table("notes").where(n -> Store.same(n.get("puid"), puid)
                    && cids.contains(String.valueOf(n.get("cid")))));
        });
        r.get(NOTES, "/api/noteList", req -> {
            List<String> cids = Arrays.asList(req.paramOr("pageCids", "").split(","));
            List<Object> infos = new ArrayList<>();
            for (Map<String, Object> n : store.table("notes").where(n -> cids.contains(String.valueOf(n.get("cid")))
                    && number(n.get("deleted")) == 0 && (Store.same(n.get("puid"), Accounts.puid(req)) || openedState(store, n) != 0))) {
                infos.add(noteInfo(store, n, Accounts.puid(req)));
            }
            return Envelope.data(infos);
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
            info.put("praise_users", NoteReadersEndpoints.praisers(store, note.get("cid")));
            info.put("readPersonCount", store.table("noteReads").find("cid", note.get("cid")).size());
            info.put("imgs", pictures(store, note));
            return Envelope.data(info);
        });
        r.get(LEARN, "/api/newestNotes", req -> {
            String asker = Accounts.puid(req);
            String whose = req.paramOr("puid", "");
            if (whose.isEmpty()) {
                return Envelope.error("puid missing");
            }
            java.util.Set<String> authors = new java.util.HashSet<>(Arrays.asList(whose));
            if (whose.equals(asker)) {
                for (Map<String, Object> f : store.table("follows").find("puid", asker)) {
                    authors.add(String.valueOf(f.get("followedPuid")));
                }
            }
            String keyword = req.paramOr("searchText", req.paramOr("searchKeyword", ""));
            long before = req.longParam("lastUpdateTime", Long.MAX_VALUE);
            int p2 = req.intParam("p2", 1);
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> n : store.table("notes").where(n -> p2 != 4 && number(n.get("deleted")) == 0
                    && authors.contains(String.valueOf(n.get("puid"))) && !blocked(store, asker, n.get("puid"))
                    && openedState(store, n) != 0 && time(n) < before && matches(n, keyword))) {
                items.add(Json.obj("type", 2, "createId", n.get("puid"), "note", noteInfo(store, n, asker)));
            }
            for (Map<String, Object> t : store.table("topics").where(t -> p2 != 5 && authors.contains(String.valueOf(t.get("createrId")))
                    && !blocked(store, asker, t.get("createrId")) && number(t.get("create_time")) < before && matches(t, keyword))) {
                Map<String, Object> g = GroupEndpoints.group(store, String.valueOf(t.getOrDefault("circleId", "")), String.valueOf(t.getOrDefault("bbsid", "")));
                if (g != null && (GroupEndpoints.member(store, g.get("id"), asker) != null || Store.same(g.get("isShow"), 1))) {
                    items.add(topicItem(store, t, g, asker));
                }
            }
            items.sort((a, b) -> Long.compare(when(b), when(a)));
            int size = req.intParam("page_size", 20);
            List<Map<String, Object>> page = items.subList(0, Math.min(size, items.size()));
            Map<String, Object> last = page.isEmpty() ? null : page.get(page.size() - 1);
            return Envelope.data(Json.obj("list", new ArrayList<>(page), "index_updateTime", items.size() > size ? when(last) : -1,
                    "index_Id", last == null ? "" : last.containsKey("note") ? ((Map<?, ?>) last.get("note")).get("cid") : ((Map<?, ?>) last.get("topic")).get("id")));
        });
        r.get(NOTES, "/api/noteActivity", req -> {
            String asker = Accounts.puid(req);
            String bookCid = req.paramOr("noteBookCid", "");
            Map<String, Object> book = store.table("notebooks").findOne("cid", bookCid);
            String keyword = req.paramOr("searchKeyword", "");
            List<Map<String, Object>> notes;
            List<Map<String, Object>> folders = new ArrayList<>();
            if (book != null) {
                boolean visible = Store.same(book.get("puid"), asker) || number(book.get("openedState")) != 0;
                notes = !visible ? new ArrayList<>() : store.table("notes").where(n -> number(n.get("deleted")) == 0
                        && Store.same(n.get("notebookCid"), bookCid) && matches(n, keyword));
                if (visible) {
                    folders = store.table("notebooks").find("pcid", bookCid);
                }
            } else {
                String friend = req.paramOr("friendPuid", asker);
                notes = store.table("notes").where(n -> number(n.get("deleted")) == 0 && Store.same(n.get("puid"), friend)
                        && openedState(store, n) != 0 && matches(n, keyword));
            }
            notes.sort((a, b) -> Long.compare(time(b), time(a)));
            List<Object> infos = new ArrayList<>();
            for (Map<String, Object> n : notes) {
                infos.add(noteInfo(store, n, asker));
            }
            return Envelope.data(Json.obj("allCount", infos.size(), "folderList", folders,
                    "list", Store.page(infos, req.intParam("pageNum", 1), req.intParam("page_size", 0)),
                    "openedState", book == null ? 1 : number(book.get("openedState")),
                    "createrPuid", book == null ? "" : String.valueOf(book.get("puid"))));
        });
        r.get("pan.example", "/api/uploadNotebook", req -> {
            String cid = req.paramOr("cid", "");
            if (cid.isEmpty() || req.paramOr("name", "").trim().isEmpty()) {
                return Envelope.error("notebook name missing");
            }
            Map<String, Object> kept = store.table("notebooks").findOne("cid", cid);
            Map<String, Object> book = Json.obj("cid", cid, "puid", Accounts.puid(req), "name", req.param("name"),
                    "pcid", req.paramOr("pcid", "0"), "openedState", req.intParam("openedState", 0), "top", req.intParam("top", 0),
                    "usersGroupId", req.paramOr("usersGroupId", ""),
                    "deleted", "true".equals(req.param("p8")) ? 1 : 0, "updateTime", System.currentTimeMillis(),
                    "version", Math.max(req.intParam("version", 0), kept == null ? 0 : (int) number(kept.get("version"))) + 1);
            store.table("notebooks").upsert("cid", book);
            return Envelope.data(Json.obj("notebook", Json.obj("cid", cid, "version", book.get("version"), "updateTime", book.get("updateTime"))));
        });
        r.get("passport.example", "/api/updateShieldingUser", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            String other = req.paramOr("shieldUserPuid", "");
            if (other.isEmpty()) {
                return Envelope.error("shieldUserPuid missing");
            }
            store.table("shieldingUsers").deleteWhere(x -> Store.same(x.get("puid"), me) && Store.same(x.get("shieldUserPuid"), other));
            if (req.intParam("optype", 0) == 1) {
                store.table("shieldingUsers").insert(Json.obj("puid", me, "shieldUserPuid", other));
            }
            return Envelope.msg("");
        });
        r.get(LEARN, "/api/shieldingUsers", req -> {
            List<Object> people = new ArrayList<>();
            for (Map<String, Object> x : store.table("shieldingUsers").find("puid", Accounts.puid(req))) {
                Map<String, Object> account = Accounts.byId(store, x.get("shieldUserPuid"));
                people.add(account != null ? Accounts.profile(account) : Json.obj("puid", x.get("shieldUserPuid"), "uid", x.get("shieldUserPuid")));
            }
            return Envelope.list(people, req.intParam("pageNum", 1), req.intParam("pageSize", 0));
        });
        r.get("group.service.example", "/api/shieldedGroupList", req -> Envelope.list(store.table("shieldedGroups")
                .find("puid", Accounts.puid(req)), req.intParam("pageNum", 1), req.intParam("pageSize", 0)));
        r.get(NOTES, "/api/addNotePraise", req -> praise(store, req.param("cid"), Accounts.puid(req), true));
        r.get(NOTES, "/api/cancelNotePraise", req -> praise(store, req.param("cid"), Accounts.puid(req), false));
    }

    private static Map<String, Object> syncPage(List<Object> all, int realCount, int page, int pageSize) {
        int pages = Math.max(1, (all.size() + pageSize - 1) / Math.max(pageSize, 1));
        return Envelope.data(Json.obj("list", Store.page(all, page, pageSize), "pageCount", pages,
                "realCount", realCount, "lastUpdateTime", System.currentTimeMillis()));
    }

    static Map<String, Object> praise(Store store, String cid, String puid, boolean add) {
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

    /** A feed item's time: its note's (updateTime) or its topic's (update_time). */
    private static long when(Map<String, Object> item) {
        return item.containsKey("note") ? number(((Map<?, ?>) item.get("note")).get("updateTime")) : number(((Map<?, ?>) item.get("topic")).get("update_time"));
    }

    /**
     * A group topic as a feed item (type 1, Topic4Newest): its author (create_puid, createrId = his uid, createrName), its
     * group (circleId, circleName, and as circle), readPersonCount (table topicReads), and GroupEndpoints' praises and replies (isPraise of puid).
     */
    private static Map<String, Object> topicItem(Store store, Map<String, Object> t, Map<String, Object> g, String puid) {
        Map<String, Object> topic = GroupEndpoints.withPraises(store, puid, java.util.Collections.singletonList(t)).get(0);
        Map<String, Object> author = Accounts.byId(store, t.get("createrId"));
        topic.put("createrId", author == null ? t.get("createrId") : author.get("uid"));
        topic.put("createrName", author == null ? t.get("createrName") : author.get("name"));
        topic.put("circleId", g.get("id"));
        topic.put("circleName", g.get("name"));
        topic.put("readPersonCount", store.table("topicReads").find("topicId", t.get("id")).size());
        topic.put("update_time", number(t.get("create_time")));
        return Json.obj("type", 1, "createId", t.get("createrId"), "topic", topic,
                "circle", Json.obj("id", String.valueOf(g.get("id")), "bbsid", g.get("bbsid"), "name", g.get("name")));
    }

    /** The note's time in the shared lists: its last update, else its creation. */
    private static long time(Map<String, Object> note) {
        return number(note.getOrDefault("updateTime", note.get("createTime")));
    }

    /** The note's own openedState, else its notebook's (a note outside notebooks: 0, private). */
    private static long openedState(Store store, Map<String, Object> note) {
        if (note.get("openedState") != null) {
            return number(note.get("openedState"));
        }
        Map<String, Object> book = store.table("notebooks").findOne("cid", note.get("notebookCid"));
        return book == null ? 0 : number(book.get("openedState"));
    }

    private static boolean blocked(Store store, String puid, Object other) {
        return !store.table("shieldingUsers").where(x -> Store.same(x.get("puid"), puid) && Store.same(x.get("shieldUserPuid"), other)).isEmpty();
    }

    private static boolean matches(Map<String, Object> note, String keyword) {
        return keyword.isEmpty() || String.valueOf(note.get("title")).contains(keyword) || String.valueOf(note.get("content")).contains(keyword);
    }

    /** The text of a note's HTML body, as the lists show it: a line per paragraph, list item or break. */
    private static String text(Object html) {
        return html == null ? "" : html.toString().replaceAll("(?i)</p>|</li>|</div>|<br\\s*/?>", "\n").replaceAll("<[^>]+>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim();
    }

    /**
     * A stored note as NoteInfo (a list row: its body as text): its author (createrPuid, createrId, createrName), notebook and
     * counts, praised by puid, and its pictures (see pictures).
     */
    private static Map<String, Object> noteInfo(Store store, Map<String, Object> note, String puid) {
        Map<String, Object> info = new java.util.LinkedHashMap<>(note);
        Map<String, Object> author = Accounts.byId(store, note.get("puid"));
        Map<String, Object> book = store.table("notebooks").findOne("cid", note.get("notebookCid"));
        info.put("content", text(note.get("content")));
        info.put("createrPuid", String.valueOf(note.get("puid")));
        info.put("createrId", author == null ? String.valueOf(note.get("puid")) : String.valueOf(author.get("uid")));
        info.put("createrName", author == null ? "" : author.get("name"));
        info.put("notebookName", book == null ? "" : book.get("name"));
        info.put("openedState", openedState(store, note));
        info.put("reply_count", store.table("noteReplies").find("noteCid", note.get("cid")).size());
        info.put("isPraise", praised(store, note.get("cid"), puid) ? 1 : 0);
        info.put("praise_users", NoteReadersEndpoints.praisers(store, note.get("cid")));
        info.put("readPersonCount", store.table("noteReads").find("cid", note.get("cid")).size());
        info.put("updateTime", time(note));
        List<Object> imgs = pictures(store, note);
        info.put("imgs", imgs);
        info.put("imgs_size", imgs.size());
        return info;
    }

    /**
     * A note's pictures as the uploader sent them (files_url {code: address}), as imgs [{code, imgUrl, litimg}], with
     * width, height, litWidth and litHeight: the size of the picture kept at its /standin/blob/ address, when readable.
     */
    private static List<Object> pictures(Store store, Map<String, Object> note) {
        List<Object> imgs = new ArrayList<>();
        String files = String.valueOf(note.get("files_url"));
        for (Map.Entry<String, Object> img : (files.startsWith("{") ? Json.parseObject(files) : Json.obj()).entrySet()) {
            Map<String, Object> picture = Json.obj("code", img.getKey(), "imgUrl", img.getValue(), "litimg", img.getValue());
            Matcher kept = KEPT.matcher(String.valueOf(img.getValue()));
            Store.Blob blob = kept.find() ? store.blob(kept.group(1)) : null;
            BufferedImage read = null;
            try {
                read = blob == null ? null : ImageIO.read(new ByteArrayInputStream(blob.data));
            } catch (IOException unreadable) {
                // left without a size
            }
            if (read != null) {
                picture.putAll(Json.obj("width", read.getWidth(), "height", read.getHeight(), "litWidth", read.getWidth(),
                        "litHeight", read.getHeight()));
            }
            imgs.add(picture);
        }
        return imgs;
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : value == null ? 0L : Long.parseLong(value.toString());
    }

    /** The reply, if the asker wrote it; else null. */
    private static Map<String, Object> ownReply(Req req, Map<String, Object> reply) {
        return reply != null && Store.same(reply.get("createrPuid"), Accounts.puid(req)) ? reply : null;
    }

    /** GroupEndpoints' addPraise/cancelPraise for a note reply's uuid: the asker's praise is kept once, or taken back. */
    static Map<String, Object> praiseReply(Store store, Req req, boolean praise) {
        Map<String, Object> reply = store.table("noteReplies").findOne("uuid", req.param("uuid"));
        if (reply == null) {
            return Envelope.error("topic deleted");
        }
        String key = reply.get("uuid") + "/" + Accounts.puid(req);
        store.table(REPLY_PRAISES).deleteWhere(p -> key.equals(p.get("key")));
        if (praise) {
            store.table(REPLY_PRAISES).insert(Json.obj("key", key, "uuid", reply.get("uuid"), "puid", Accounts.puid(req)));
        }
        return Envelope.data(Json.obj());
    }
}
