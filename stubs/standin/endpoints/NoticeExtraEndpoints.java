// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * More of the notice part (a stand-in server part), on the tables of NoticeEndpoints and NoticeFolderEndpoints
 * ("notices", "noticeReads" {noticeId, puid}, "noticeFolders"); table "noticeTops" {puid, noticeId} holds the notices an
 * account pinned (NoticeInfo.top of pullNoticeData). A notice is named by its id (noticeId) or its idCode (sid); only
 * notices the puid sent or receives are touched, and a change raises the notice's updateTime, so the next
 * pullNoticeData brings it. All on notice.example:
 * <ul>
 * <li>GET /apis/notice/setNoticeUnread?puid&amp;sid: turns the account's read mark of the notice over (the inbox's
 * swipe "read"/"unread" flips it on the device and sends this either way); TData {result:1}.</li>
 * <li>GET /apis/notice/setNoticeTop?puid&amp;noticeId&amp;sid and /apis/notice/cancelNoticeTop: pins or unpins it for the
 * account; TData&lt;NoticeInfo&gt; {id, top}.</li>
 * <li>GET /apis/notice/folderOrder?puid&amp;folderOrders ({top:[{uuid, order}], default:[{uuid, order}]}): the account's
 * folders take those orders; TData&lt;Folders&gt;.</li>
 * <li>GET /apis/notice/uploadFolder?puid&amp;folderId&amp;delete=1 (the offline queue's delete: {action:"delete"}) or
 * &amp;pid&amp;folderName&amp;top&amp;order (its update: {action:"update"}) on the account's folder of that id.</li>
 * <li>GET /apis/notice/addFilter?puid&amp;folderId&amp;rules (a JSON array of {type, dataId, name, funDept}): the rules are
 * added to the folder's (field rules, as addFolder keeps them and getFilters lists them), each with an id of its own;
 * /apis/notice/deleteFilter?puid&amp;folderId&amp;filterId: the rule of that id (a rule kept without one: its place
 * from 1, as getFilters numbers it) leaves the folder; TData {result:1}.</li>
 * <li>POST /apis/notice/updateNotice, form puid, noticeId (or sid), title, content, rtf_content, isRtf (the "to be
 * sent" screen sending an edit of a sent notice): the puid's own notice takes them; TData&lt;NoticeInfo&gt; {id, idCode,
 * title, content}.</li>
 * <li>Notice drafts on api.service.example, table noticeDrafts (as getNoticeDrafts lists it) {puid, uuid, noticeId,
 * noticeIdCode, title, content, rtf_content, isRtf, attachment, sourceType, tag, toreceiver, tocc, content_imgs,
 * noticeDraftParamVo, updateTime, deleted}: POST /apis/draft/uploadNoticeDraft, form puid, uuid, title, content, …
 * (opType 0) keeps the account's draft of that uuid; GET /apis/draft/deleteNoticeDraft?puid&amp;opType=1&amp;uuids drops
 * those drafts, ?puid&amp;opType=0[&amp;sourceType (a comma list)][&amp;tag] all of the account's (of those sources, that
 * tag); TData {result:1}.</li>
 * <li>To-dos on todo.example, table todos {account, id, content (the item as JSON), isFinished, isDeleted, doType}
 * as /interface/synchrodata/pulldata lists them; each takes the JSON body {account, puid, clientSource, todos:[{id,
 * cId, doType, content, isFinished}]} and answers {result:1, msg, data}: POST /interface/synchrodata/pushtodo keeps
 * the items (doType 1: a new row; 2: its content; 3: deleted) and answers data = the JSON text of [{cId, id}];
 * /interface/todo/deltodo marks the items deleted; /interface/todo/edittodo keeps their content (doType 2, so
 * another device's pull takes the change). An item of another account, or unknown, is refused.</li>
 * </ul>
 */
public final class NoticeExtraEndpoints implements Endpoints {
    private static final String NOTICE = "notice.example";
    private static final String FOLDERS = "noticeFolders";
    private static final String TOPS = "noticeTops";
    private static final String TODO = "todo.example";
    private static final String DRAFTS_HOST = "api.service.example";

    @Override
    public void register(Routes r, Store store) {
        r.post(NOTICE, "/apis/notice/updateNotice", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            Map<String, Object> n = notice(store, req, me);
            if (n == null || !Store.same(n.get("senderPuid"), me)) {
                return Envelope.error("通知不存在");
            }
            Map<String, Object> changes = Json.obj("title", req.paramOr("title", ""), "content", req.paramOr("content", ""),
                    "isRtf", req.intParam("isRtf", 0));
            if (req.param("rtf_content") != null) changes.put("rtf_content", req.param("rtf_content"));
            Map<String, Object> edited = store.table("notices").update(n.get("id"), changes);
            return Envelope.data(Json.obj("id", edited.get("id"), "idCode", edited.get("idCode"), "title", edited.get("title"),
                    "content", edited.get("content")));
        });
        r.post(DRAFTS_HOST, "/apis/draft/uploadNoticeDraft", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            String uuid = req.paramOr("uuid", "");
            if (me.isEmpty() || uuid.isEmpty()) {
                return Envelope.error("参数错误");
            }
            Map<String, Object> draft = Json.obj("puid", me, "uuid", uuid, "noticeId", req.intParam("noticeId", 0),
                    "noticeIdCode", req.param("noticeIdCode"), "title", req.paramOr("title", ""), "content", req.paramOr("content", ""),
                    "rtf_content", req.param("rtf_content"), "isRtf", req.intParam("isRtf", 0), "attachment", req.param("attachment"),
                    "sourceType", req.intParam("source_type", 0), "tag", req.param("tag"), "toreceiver", req.param("toreceiver"),
                    "tocc", req.param("tocc"), "content_imgs", req.param("imgs"), "noticeDraftParamVo", req.param("noticeDraftParamVo"),
                    "updateTime", System.currentTimeMillis(), "deleted", 0);
            store.table("noticeDrafts").deleteWhere(d -> Store.same(d.get("puid"), me) && Store.same(d.get("uuid"), uuid));
            store.table("noticeDrafts").insert(draft);
            return Envelope.data(uuid);
        });
        r.get(DRAFTS_HOST, "/apis/draft/deleteNoticeDraft", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            List<String> uuids = Arrays.asList(req.paramOr("uuids", "").split(","));
            boolean some = "1".equals(req.param("opType"));
            store.table("noticeDrafts").deleteWhere(d -> Store.same(d.get("puid"), me) && (some ? uuids.contains(String.valueOf(d.get("uuid")))
                    : (req.param("sourceType") == null || Arrays.asList(req.param("sourceType").split(",")).contains(String.valueOf(d.get("sourceType"))))
                    && (req.param("tag") == null || Store.same(d.get("tag"), req.param("tag")))));
            return Envelope.data("");
        });
        r.post(TODO, "/interface/synchrodata/pushtodo", req -> todos(store, req, 0));
        r.post(TODO, "/interface/todo/deltodo", req -> todos(store, req, 3));
        r.post(TODO, "/interface/todo/edittodo", req -> todos(store, req, 2));
        r.get(NOTICE, "/apis/notice/setNoticeUnread", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            Map<String, Object> n = notice(store, req, me);
            if (n == null) {
                return Envelope.error("通知不存在");
            }
            if (store.table("noticeReads").deleteWhere(x -> Store.same(x.get("noticeId"), n.get("id")) && Store.same(x.get("puid"), me)) == 0) {
                store.table("noticeReads").insert(Json.obj("noticeId", n.get("id"), "puid", me));
            }
            store.table("notices").update(n.get("id"), Json.obj());
            return Envelope.data("");
        });
        for (String path : new String[]{"/apis/notice/setNoticeTop", "/apis/notice/cancelNoticeTop"}) {
            boolean top = path.endsWith("setNoticeTop");
            r.get(NOTICE, path, req -> {
                String me = req.paramOr("puid", Accounts.puid(req));
                Map<String, Object> n = notice(store, req, me);
                if (n == null) {
                    return Envelope.error("通知不存在");
                }
                store.table(TOPS).deleteWhere(x -> Store.same(x.get("noticeId"), n.get("id")) && Store.same(x.get("puid"), me));
                if (top) {
                    store.table(TOPS).insert(Json.obj("noticeId", n.get("id"), "puid", me));
                }
                store.table("notices").update(n.get("id"), Json.obj());
                return Envelope.data(Json.obj("id", n.get("id"), "top", top ? 1 : 0));
            });
        }
        r.get(NOTICE, "/apis/notice/folderOrder", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            Object orders = Json.parse(req.paramOr("folderOrders", "{}"));
            if (!(orders instanceof Map)) {
                return Envelope.error("参数错误");
            }
            for (Object group : ((Map<?, ?>) orders).values()) {
                for (Object o : group instanceof List ? (List<?>) group : new ArrayList<>()) {
                    Map<?, ?> entry = (Map<?, ?>) o;
                    for (Map<String, Object> f : store.table(FOLDERS).where(x -> Store.same(x.get("puid"), me) && Store.same(x.get("uuid"), entry.get("uuid")))) {
                        store.table(FOLDERS).update(f.get("id"), Json.obj("order", ((Number) entry.get("order")).intValue()));
                    }
                }
            }
            return Envelope.data(null);
        });
        r.get(NOTICE, "/apis/notice/uploadFolder", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            Map<String, Object> f = store.table(FOLDERS).where(x -> Store.same(x.get("puid"), me) && Store.same(x.get("id"), req.param("folderId")))
                    .stream().findFirst().orElse(null);
            if (f == null) {
                return Envelope.error("文件夹不存在");
            }
            if ("1".equals(req.param("delete"))) {
                store.table(FOLDERS).delete(f.get("id"));
                store.table("noticePlaces").deleteWhere(p -> Store.same(p.get("puid"), me) && Store.same(p.get("folderId"), f.get("id")));
                return Envelope.data(Json.obj("action", "delete"));
            }
            Map<String, Object> changes = Json.obj("top", req.intParam("top", 0), "order", req.intParam("order", 0), "pid", req.intParam("pid", 0));
            if (!req.paramOr("folderName", "").trim().isEmpty()) changes.put("folderName", req.param("folderName").trim());
            store.table(FOLDERS).update(f.get("id"), changes);
            return Envelope.data(Json.obj("action", "update"));
        });
        r.get(NOTICE, "/apis/notice/addFilter", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            List<Map<String, Object>> rules = rules(store, me, req.param("folderId"));
            Object added = Json.parse(req.paramOr("rules", "[]").trim().startsWith("[") ? req.paramOr("rules", "[]") : "[]");
            if (rules == null || ((List<?>) added).isEmpty()) {
                return Envelope.error(rules == null ? "文件夹不存在" : "参数错误");
            }
            for (Object o : (List<?>) added) {
                Map<String, Object> rule = new java.util.LinkedHashMap<>();
                ((Map<?, ?>) o).forEach((k, v) -> rule.put(String.valueOf(k), v));
                rule.put("id", store.nextId());
                rules.add(0, rule);
            }
            store.table(FOLDERS).update(req.param("folderId"), Json.obj("rules", Json.write(rules)));
            return Envelope.data("");
        });
        r.get(NOTICE, "/apis/notice/deleteFilter", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            List<Map<String, Object>> rules = rules(store, me, req.param("folderId"));
            if (rules == null || !rules.removeIf(x -> Store.same(x.get("id"), req.param("filterId")))) {
                return Envelope.error("过滤条件不存在");
            }
            store.table(FOLDERS).update(req.param("folderId"), Json.obj("rules", Json.write(rules)));
            return Envelope.data("");
        });
    }

    /** The to-dos of the body, kept as the action (1 new, 2 changed, 3 deleted; 0: each item's own doType) says. */
    private static Map<String, Object> todos(Store store, Req req, int action) {
        Map<?, ?> body = req.json instanceof Map ? (Map<?, ?>) req.json : null;
        Object items = body == null ? null : body.get("todos");
        String account = body == null ? "" : String.valueOf(body.get("account"));
        if (!(items instanceof List) || account.isEmpty()) {
            return Json.obj("result", 0, "msg", "参数错误");
        }
        List<Object> kept = new ArrayList<>();
        for (Object o : (List<?>) items) {
            Map<?, ?> item = (Map<?, ?>) o;
            int doType = action != 0 ? action : ((Number) item.get("doType")).intValue();
            Map<String, Object> row = Json.obj("content", item.get("content"), "isFinished", item.get("isFinished"), "doType", doType == 1 ? 0 : 2);
            if (doType == 1) {
                row.put("account", account);
                row.put("isDeleted", 0);
                kept.add(Json.obj("cId", item.get("cId"), "id", store.table("todos").insert(row).get("id")));
                continue;
            }
            Map<String, Object> had = store.table("todos").get(item.get("id"));
            if (had == null || !Store.same(had.get("account"), account)) {
                return Json.obj("result", 0, "msg", "待办不存在");
            }
            if (doType == 3) {
                row = Json.obj("isDeleted", 1);
            }
            store.table("todos").update(had.get("id"), row);
            kept.add(Json.obj("cId", item.get("cId"), "id", had.get("id")));
        }
        return Json.obj("result", 1, "msg", "", "data", Json.write(kept));
    }

    /** The folder's rules, each given an id (a rule kept without one: its place from 1), or null: no such folder. */
    private static List<Map<String, Object>> rules(Store store, String puid, Object folderId) {
        Map<String, Object> f = store.table(FOLDERS).where(x -> Store.same(x.get("puid"), puid) && Store.same(x.get("id"), folderId))
                .stream().findFirst().orElse(null);
        if (f == null) {
            return null;
        }
        String kept = String.valueOf(f.getOrDefault("rules", ""));
        Object parsed = Json.parse(kept.trim().startsWith("[") ? kept : "[]");
        List<Map<String, Object>> rules = new ArrayList<>();
        for (Object o : (List<?>) parsed) {
            Map<String, Object> rule = new java.util.LinkedHashMap<>();
            ((Map<?, ?>) o).forEach((k, v) -> rule.put(String.valueOf(k), v));
            rule.putIfAbsent("id", rules.size() + 1);
            rules.add(rule);
        }
        return rules;
    }

    /** The notice of the request (noticeId, else sid as its idCode) that the puid sent or receives, or null. */
    private static Map<String, Object> notice(Store store, Req req, String puid) {
        Map<String, Object> n = req.param("noticeId") != null ? store.table("notices").get(req.param("noticeId"))
                : store.table("notices").findOne("idCode", req.param("sid"));
        if (n == null) {
            return null;
        }
        List<String> people = new ArrayList<>();
        for (String key : new String[]{"topuids", "touids"}) {
            people.addAll(Arrays.asList(String.valueOf(n.get(key)).replace(" ", "").split(",")));
        }
        return Store.same(n.get("senderPuid"), puid) || people.contains(puid) ? n : null;
    }

    /** 1 when the puid pinned the notice (NoticeInfo.top), else 0. */
    static int top(Store store, Object noticeId, String puid) {
        return store.table(TOPS).where(x -> Store.same(x.get("noticeId"), noticeId) && Store.same(x.get("puid"), puid)).isEmpty() ? 0 : 1;
    }
}
