// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * Replies to the account's topics, and moving a group's things into folders (tables of {@link GroupEndpoints}:
 * "groups", "groupMembers", "topics", "topicReplies", "topicFolders", "groupResources").
 * <ul>
 * <li>GET group.service.example /api/replyMeList ?puid&amp;searchContent&amp;lastValue&amp;page_size: the replies others
 * wrote to the topics of puid, newest first, those whose text, writer or topic title holds searchContent, as data.list
 * of ReplyMe {replyType 1, replyCon, replyName, replyUid, topic {tId, tTitle, content, name}, circle {cId, cName,
 * bbsid}}, page_size of them after the reply lastValue; data.lastValue is the page's last reply, lastPage 1 on the
 * last page.</li>
 * <li>POST circle.example /apis/circle_folder/addToFolder (form puid, circleIds, folderIds, folderId): the groups and
 * folders leave the account's Group-tab folders and go into the "list" of folder folderId (0: the tab's root);
 * GroupEndpoints' /api/getGroupList then lists them only there.</li>
 * <li>GET rec.service.example /api/recs ?p1&amp;id&amp;cfid: the group's resources in that folder, as
 * group.service.example /api/folderResources answers them. POST /api/insertRecs (form ownerId, creatorId, cfid, data:
 * a JSON list of resources): each resource is kept in that folder of the group (its key kept, or its new id).
 * /api/moveResource ?folderId&amp;key&amp;cataid puts the resource of that key into folder (cfid) folderId;
 * /api/deleteRecs ?id&amp;id2 deletes the group's resource id2.</li>
 * <li>POST forum.example /apis/topic_folder/addTopicToFolderByBatch (form bbsid, puid, uuids, folder_uuid): the topics
 * of those uuids (comma-separated) go into the group's topic folder of that folder_uuid (table "topicFolders"), as
 * /api/topicListWithPoff lists them; an unknown folder or topic is refused.</li>
 * <li>POST learn.example /api/addComment ?puid&amp;bbsid&amp;dataUuid&amp;uuid&amp;replyUuid (form content, atTo,
 * attachment): a comment on a web page's data, kept in table "dataComments" (the same uuid is kept once), answered
 * {result:1, data:{replyId, replyUuid, content, floor}}; no content is refused.</li>
 * </ul>
 */
public final class GroupMoveEndpoints implements Endpoints {
    private static final String GROUPS = "groups";
    private static final String RESOURCES = "groupResources";
    private static final String REC = "rec.service.example";

    @Override
    public void register(Routes r, Store store) {
        r.get("group.service.example", "/api/replyMeList", req -> {
            String me = req.paramOr("puid", Accounts.puid(req));
            String search = req.paramOr("searchContent", "");
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> topic : store.table("topics").find("createrId", me)) {
                Map<String, Object> g = store.table(GROUPS).findOne("bbsid", topic.get("bbsid"));
                for (Map<String, Object> reply : store.table("topicReplies").find("topicId", topic.get("id"))) {
                    String text = reply.get("content") + "\n" + reply.get("creater_name") + "\n" + topic.get("title");
                    if (!Store.same(reply.get("creater_id"), me) && text.contains(search)) {
                        all.add(replyMe(store, reply, topic, g));
                    }
                }
            }
            all.sort(Comparator.comparingLong((Map<String, Object> m) -> number(m.get("create_time")))
                    .thenComparingLong(m -> number(m.get("id"))).reversed());
            int from = 0;
            for (int i = 0; i < all.size(); i++) {
                if (Store.same(all.get(i).get("id"), req.param("lastValue"))) from = i + 1;
            }
            int size = req.intParam("page_size", 0) <= 0 ? all.size() : req.intParam("page_size", 0);
            List<Map<String, Object>> page = new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
            return Envelope.data(Json.obj("list", page, "allCount", all.size(), "lastPage", from + page.size() >= all.size() ? 1 : 0,
                    "lastValue", page.isEmpty() ? "" : String.valueOf(page.get(page.size() - 1).get("id"))));
        });
        r.post("circle.example", "/apis/circle_folder/addToFolder", req -> {
            String puid = req.param("puid");
            String target = req.paramOr("folderId", "0");
            Map<String, Object> folder = store.table(GROUPS).get(target);
            boolean toRoot = "0".equals(target);
            if (!toRoot && (folder == null || !Store.same(folder.get("isFolder"), 1) || GroupEndpoints.member(store, target, puid) == null)) {
                return Envelope.error("no such folder");
            }
            List<Map<String, Object>> moved = new ArrayList<>();
            for (String id : (req.paramOr("circleIds", "") + "," + req.paramOr("folderIds", "")).split(",")) {
                Map<String, Object> g = id.trim().isEmpty() || id.trim().equals(target) ? null : store.table(GROUPS).get(id.trim());
                if (g != null && GroupEndpoints.member(store, g.get("id"), puid) != null) moved.add(g);
            }
            if (moved.isEmpty()) {
                return Envelope.error("nothing to move");
            }
            for (Map<String, Object> m : store.table("groupMembers").find("puid", puid)) {
                Map<String, Object> f = store.table(GROUPS).get(m.get("groupId"));
                if (f != null && f.get("list") instanceof List) {
                    ((List<?>) f.get("list")).removeIf(g -> moved.stream().anyMatch(x -> Store.same(x.get("id"), ((Map<?, ?>) g).get("id"))));
                }
            }
            if (!toRoot) {
                List<Object> list = folder.get("list") instanceof List ? new ArrayList<>((List<?>) folder.get("list")) : new ArrayList<>();
                list.addAll(moved);
                store.table(GROUPS).update(target, Json.obj("list", list));
            }
            return Envelope.ok("移动成功");
        });
        registerResources(r, store);
        r.post("forum.example", "/apis/topic_folder/addTopicToFolderByBatch", req -> {
            Map<String, Object> folder = store.table("topicFolders").findOne("folder_uuid", req.param("folder_uuid"));
            List<Map<String, Object>> topics = new ArrayList<>();
            for (String uuid : req.paramOr("uuids", "").split(",")) {
                Map<String, Object> t = store.table("topics").findOne("uuid", uuid.trim());
                if (t != null && Store.same(t.get("bbsid"), req.param("bbsid"))) topics.add(t);
            }
            if (folder == null || topics.isEmpty()) {
                return Envelope.error(folder == null ? "文件夹不存在" : "话题不存在");
            }
            for (Map<String, Object> t : topics) {
                store.table("topics").update(t.get("id"), Json.obj("folderId", folder.get("id")));
            }
            return Envelope.data("");
        });
        r.post("learn.example", "/api/addComment", req -> {
            String content = req.paramOr("content", "");
            if (content.trim().isEmpty() && req.param("attachment") == null) {
                return Envelope.error("评论内容不能为空");
            }
            Map<String, Object> author = Accounts.current(req);
            String uuid = req.paramOr("uuid", UUID.randomUUID().toString());
            Map<String, Object> comment = store.table("dataComments").upsert("uuid", Json.obj("uuid", uuid,
                    "dataUuid", req.param("dataUuid"), "bbsid", req.param("bbsid"), "replyUuid", req.param("replyUuid"),
                    "content", content, "atTo", req.param("atTo"), "attachment", req.param("attachment"),
                    "creater_id", req.paramOr("puid", Accounts.puid(req)), "creater_name", author == null ? "" : author.get("name"),
                    "create_time", System.currentTimeMillis()));
            int floor = store.table("dataComments").find("dataUuid", req.param("dataUuid")).size();
            return Envelope.data(Json.obj("replyId", comment.get("id"), "replyUuid", uuid, "content", content,
                    "floor", String.valueOf(floor)));
        });
    }

    private static void registerResources(Routes r, Store store) {
        r.get(REC, "/api/recs", req -> Envelope.data(store.table(RESOURCES).where(res ->
                Store.same(res.get("groupId"), req.param("id")) && Store.same(res.get("cfid"), req.paramOr("cfid", "-1")))));
        r.post(REC, "/api/insertRecs", req -> {
            Object data = Json.parse(req.paramOr("data", "[]"));
            if (store.table(GROUPS).get(req.param("ownerId")) == null || !(data instanceof List) || ((List<?>) data).isEmpty()) {
                return Envelope.error("资源保存失败");
            }
            for (Object o : (List<?>) data) {
                Map<String, Object> res = Json.obj();
                ((Map<?, ?>) o).forEach((k, v) -> res.put(String.valueOf(k), v));
                res.remove("id");
                res.putAll(Json.obj("groupId", req.param("ownerId"), "cfid", req.paramOr("cfid", "-1"), "creatorId", req.param("creatorId")));
                Map<String, Object> kept = store.table(RESOURCES).insert(res);
                if (kept.get("key") == null) store.table(RESOURCES).update(kept.get("id"), Json.obj("key", String.valueOf(kept.get("id"))));
            }
            return Envelope.ok("保存成功");
        });
        r.any(REC, "/api/moveResource", req -> {
            Map<String, Object> res = store.table(RESOURCES).findOne("key", req.param("key"));
            if (res == null || req.param("folderId") == null) {
                return Envelope.error("资源不存在");
            }
            store.table(RESOURCES).update(res.get("id"), Json.obj("cfid", req.param("folderId")));
            return Envelope.ok("移动成功");
        });
        r.any(REC, "/api/deleteRecs", req -> {
            Map<String, Object> res = store.table(RESOURCES).get(req.param("id2"));
            if (res == null || !Store.same(res.get("groupId"), req.param("id"))) {
                return Envelope.error("资源不存在");
            }
            store.table(RESOURCES).delete(res.get("id"));
            return Envelope.ok("删除成功");
        });
    }

    /** A reply to one of the account's topics as the app's ReplyMe reads it. */
    private static Map<String, Object> replyMe(Store store, Map<String, Object> reply, Map<String, Object> topic, Map<String, Object> g) {
        Map<String, Object> writer = Accounts.byId(store, reply.get("creater_id"));
        return Json.obj("id", reply.get("id"), "replyId", reply.get("id"), "msgId", reply.get("id"), "replyType", 1, "isRead", 0,
                "replyCon", reply.get("content"), "replyName", reply.get("creater_name"), "replyUid", reply.get("creater_id"),
                "logo", writer == null ? "" : writer.get("pic"), "create_time", reply.get("create_time"), "insert_time", reply.get("create_time"),
                "topic", Json.obj("tId", topic.get("id"), "tTitle", topic.get("title"), "content", topic.get("text_content"),
                        "name", topic.get("createrName"), "creater_id", String.valueOf(topic.get("createrId")), "create_time", topic.get("create_time")),
                "circle", Json.obj("cId", g == null ? 0 : g.get("id"), "cName", g == null ? "" : g.get("name"), "bbsid", topic.get("bbsid")));
    }

    private static long number(Object o) {
        try {
            return Long.parseLong(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
