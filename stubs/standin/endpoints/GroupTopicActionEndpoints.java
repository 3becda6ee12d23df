// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * A stand-in server part: the actions on a group page's topics and materials (tables of {@link GroupEndpoints}:
 * "topics", "topicPraises", "groups", "groupMembers", "groupResources"; what they keep is what /api/topicListWithPoff,
 * /api/topicList, /apis/topic/getTopic and /api/folderResources read back).
 * <ul>
 * <li>GET group.service.example /api/praise ?uuid&amp;puid and /api/addPraise (a folder's and the Notes feed's): puid
 * likes the topic (table "topicPraises", once); /api/cancelPraise takes the like back; {result:1, msg}; an unknown
 * topic: result 0.</li>
 * <li>GET learn.example /api/setTop ?uuid&amp;id, /api/cancelTop: the topic's top becomes 1 / 0 (pinned above the
 * group's topics); /api/setChoice ?uuid&amp;elnorenId, /api/cancelChoice: its choice (highlighted) 1 / 0.</li>
 * <li>GET group.service.example /api/deleteTopic ?puid&amp;id | p2 (the group)&amp;bbsid&amp;uuid&amp;p5 (the topic's id):
 * the topic is deleted, with its replies and likes, when puid wrote it or is the group's creator or a manager; anyone
 * else is refused.</li>
 * <li>GET group.service.example /api/topicFolderAction ?id&amp;id2 (the folder)&amp;folder_uuid&amp;deleteWithTopic: the
 * group's topic folder (table "topicFolders") is deleted; one that holds topics is refused with result -1 (the app
 * asks, then sends deleteWithTopic 1, which deletes its topics too).</li>
 * <li>GET group.service.example /api/topTopicList ?bbsid&amp;folderId&amp;folder_uuid: the group's pinned topics (top 1)
 * in that topic folder (folderId 0 and no folder_uuid: those in no folder), as data.list.</li>
 * <li>GET group.service.example /api/curDataRecordGroup ?uid&amp;replyId: where the reply sits among its topic's
 * replies (table "topicReplies", oldest first): data {record (from 1), allCount, root_id: the reply}; a deleted reply:
 * result -1.</li>
 * <li>GET group.service.example /api/topicUserList ?topicId&amp;uuid&amp;uid (the last reader of the page before)&amp;page
 * (page size): who read the topic (table "topicReads" {topicId, puid}), as data.list of {uid, puid, name, pic} with
 * allCount and lastValue (the page's last reader).</li>
 * <li>POST learn.example /api/addResources (form ownerId, creatorId, cfid, data: a JSON list of resources): each
 * resource is kept in that folder of the group (its key kept, or its new id as key), {result:1, msg}.</li>
 * <li>POST group.service.example /api/createResFolder (form ownerId, creatorId, cfname, pid): a private folder of the
 * group's materials (a "groupResources" record of cataid 100000017, private 1, its content {folderName, cfid, pid};
 * /api/folderResources lists it to its maker only), answered
 * {result:1, msg, data:the folder}; no name or an unknown group: result 0.</li>
 * <li>GET rec.service.example /api/deleteResource ?id&amp;id2: the group's resource id2 is deleted; GET
 * notice.example /api/deleteNoticeUrlFolder ?id&amp;id2: the group's folder id2 is deleted with what it holds.</li>
 * <li>POST group.service.example /api/editFolder (form ownerId, folderId, cfname): the group's folder of that cfid is
 * renamed; GET ?cfid&amp;str (a collection folder): the account's collection folder of that cfid (table
 * "subscriptions") is renamed. An unknown folder or empty name: result 0.</li>
 * </ul>
 */
public final class GroupTopicActionEndpoints implements Endpoints {
    private static final String TOPICS = "topics";
    private static final String PRAISES = "topicPraises";
    private static final String GROUP = "group.service.example";
    private static final String LEARN = "learn.example";
    private static final String RESOURCES = "groupResources";
    private static final String FOLDER = "100000017";

    @Override
    public void register(Routes r, Store store) {
        Routes.Handler praise = req -> {
            Map<String, Object> t = topic(store, req);
            String puid = req.paramOr("puid", Accounts.puid(req));
            if (t == null) {
                return Envelope.error("话题已删除");
            }
            store.table(PRAISES).upsert("key", Json.obj("key", t.get("id") + "/" + puid, "topicId", t.get("id"), "puid", puid));
            return Envelope.ok("点赞成功");
        };
        r.get(GROUP, "/api/praise", praise);
        r.get(GROUP, "/api/addPraise", praise);
        r.get(GROUP, "/api/cancelPraise", req -> {
            Map<String, Object> t = topic(store, req);
            String puid = req.paramOr("puid", Accounts.puid(req));
            if (t == null) {
                return Envelope.error("话题已删除");
            }
            store.table(PRAISES).deleteWhere(p -> Store.same(p.get("key"), t.get("id") + "/" + puid));
            return Envelope.ok("已取消点赞");
        });
        r.get(LEARN, "/api/setTop", req -> mark(store, req, "top", 1, "置顶成功"));
        r.get(LEARN, "/api/cancelTop", req -> mark(store, req, "top", 0, "已取消置顶"));
        r.get(LEARN, "/api/setChoice", req -> mark(store, req, "choice", 1, "加精成功"));
        r.get(LEARN, "/api/cancelChoice", req -> mark(store, req, "choice", 0, "已取消加精"));
        r.get(GROUP, "/api/deleteTopic", req -> {
            Map<String, Object> t = topic(store, req);
            String puid = req.paramOr("puid", Accounts.puid(req));
            Map<String, Object> g = t == null ? null : GroupEndpoints.group(store, null, String.valueOf(t.get("bbsid")));
            Map<String, Object> m = g == null ? null : GroupEndpoints.member(store, g.get("id"), GroupSettingsEndpoints.puidOf(store, puid));
            boolean manager = m != null && (Store.same(m.get("manager"), 1) || GroupSettingsEndpoints.isCreator(store, g, puid));
            if (t == null || !Store.same(t.get("createrId"), puid) && !manager) {
                return Envelope.error(t == null ? "话题已删除" : "没有权限删除该话题");
            }
            store.table("topicReplies").deleteWhere(x -> Store.same(x.get("topicId"), t.get("id")));
            store.table(PRAISES).deleteWhere(x -> Store.same(x.get("topicId"), t.get("id")));
            store.table(TOPICS).delete(t.get("id"));
            return Envelope.ok("删除成功");
        });
        registerMaterials(r, store);
        r.get(GROUP, "/api/topTopicList", req -> {
            Map<String, Object> f = req.paramOr("folder_uuid", "").isEmpty() ? null : store.table("topicFolders").findOne("folder_uuid", req.param("folder_uuid"));
            Object folderId = f != null ? f.get("id") : req.paramOr("folderId", "0");
            return Envelope.data(Json.obj("list", store.table(TOPICS).where(t -> Store.same(t.get("bbsid"), req.param("bbsid"))
                    && Store.same(t.get("top"), 1) && (Store.same(t.get("folderId"), folderId) || "0".equals(String.valueOf(folderId)) && t.get("folderId") == null))));
        });
        r.get(GROUP, "/api/curDataRecordGroup", req -> {
            Map<String, Object> reply = store.table("topicReplies").get(req.paramOr("replyId", ""));
            if (reply == null) {
                return Json.obj("result", -1, "msg", "", "errorMsg", "该回复已删除");
            }
            List<Map<String, Object>> all = store.table("topicReplies").find("topicId", reply.get("topicId"));
            int record = 0;
            while (record < all.size() && !Store.same(all.get(record).get("id"), reply.get("id"))) record++;
            return Envelope.data(Json.obj("record", record + 1, "allCount", all.size(), "root_id", reply.get("id")));
        });
        r.get(GROUP, "/api/topicUserList", req -> {
            Map<String, Object> t = req.param("uuid") == null ? null : store.table(TOPICS).findOne("uuid", req.param("uuid"));
            Object topicId = t != null ? t.get("id") : req.param("topicId");
            List<Map<String, Object>> readers = new java.util.ArrayList<>();
            for (Map<String, Object> read : store.table("topicReads").find("topicId", topicId)) {
                Map<String, Object> a = Accounts.byId(store, read.get("puid"));
                readers.add(Json.obj("uid", read.get("puid"), "puid", read.get("puid"), "name", a == null ? read.get("puid") : a.get("name"),
                        "pic", a == null ? "" : a.get("pic")));
            }
            int from = 0;
            for (int i = 0; i < readers.size(); i++) {
                if (Store.same(readers.get(i).get("puid"), req.param("uid"))) from = i + 1;
            }
            int size = req.intParam("page", 0) <= 0 ? readers.size() : req.intParam("page", 0);
            List<Map<String, Object>> page = readers.subList(Math.min(from, readers.size()), Math.min(readers.size(), from + size));
            return Envelope.data(Json.obj("list", page, "allCount", readers.size(),
                    "lastValue", page.isEmpty() ? "" : String.valueOf(page.get(page.size() - 1).get("puid"))));
        });
        r.get(GROUP, "/api/topicFolderAction", req -> {
            Map<String, Object> f = req.param("folder_uuid") == null ? null : store.table("topicFolders").findOne("folder_uuid", req.param("folder_uuid"));
            f = f != null ? f : store.table("topicFolders").get(req.paramOr("id2", ""));
            if (f == null || !Store.same(f.get("circleId"), req.param("id"))) {
                return Envelope.error("文件夹不存在");
            }
            Object folderId = f.get("id");
            int held = store.table(TOPICS).find("folderId", folderId).size();
            if (held > 0 && req.intParam("deleteWithTopic", 0) != 1) {
                return Json.obj("result", -1, "msg", "", "errorMsg", "文件夹中有" + held + "个话题，删除文件夹将同时删除这些话题");
            }
            store.table(TOPICS).deleteWhere(t -> Store.same(t.get("folderId"), folderId));
            store.table("topicFolders").delete(folderId);
            return Envelope.ok("删除成功");
        });
    }

    private static void registerMaterials(Routes r, Store store) {
        r.post(LEARN, "/api/addResources", req -> {
            Object data = Json.parse(req.paramOr("data", "[]"));
            if (store.table("groups").get(req.paramOr("ownerId", "")) == null || !(data instanceof List) || ((List<?>) data).isEmpty()) {
                return Envelope.error("资源添加失败");
            }
            for (Object o : (List<?>) data) {
                Map<String, Object> res = Json.obj();
                ((Map<?, ?>) o).forEach((k, v) -> res.put(String.valueOf(k), v));
                res.remove("id");
                res.putAll(Json.obj("groupId", req.param("ownerId"), "cfid", req.paramOr("cfid", "-1"), "creatorId", req.param("creatorId")));
                Map<String, Object> kept = store.table(RESOURCES).insert(res);
                if (kept.get("key") == null) store.table(RESOURCES).update(kept.get("id"), Json.obj("key", String.valueOf(kept.get("id"))));
            }
            return Envelope.ok("添加成功");
        });
        r.post(GROUP, "/api/createResFolder", req -> {
            String name = req.paramOr("cfname", "").trim();
            if (name.isEmpty() || store.table("groups").get(req.paramOr("ownerId", "")) == null) {
                return Envelope.error("文件夹创建失败");
            }
            String pid = req.paramOr("pid", "-1");
            Map<String, Object> reply = Envelope.data(store.table(RESOURCES).insert(Json.obj("groupId", req.param("ownerId"), "cfid", pid,
                    "cataid", FOLDER, "creatorId", req.param("creatorId"), "private", 1,
                    "content", Json.write(Json.obj("folderName", name, "cfid", store.nextId(), "pid", pid)))));
            reply.put("msg", "创建成功");
            return reply;
        });
        r.get("rec.service.example", "/api/deleteResource", req -> {
            Map<String, Object> res = store.table(RESOURCES).get(req.paramOr("id2", ""));
            if (res == null || !Store.same(res.get("groupId"), req.param("id"))) {
                return Envelope.error("资源不存在");
            }
            store.table(RESOURCES).delete(res.get("id"));
            return Envelope.ok("删除成功");
        });
        r.get("notice.example", "/api/deleteNoticeUrlFolder", req -> {
            Map<String, Object> f = store.table(RESOURCES).get(req.paramOr("id2", ""));
            if (f == null || !Store.same(f.get("groupId"), req.param("id")) || !Store.same(f.get("cataid"), FOLDER)) {
                return Envelope.error("文件夹不存在");
            }
            Object cfid = folderContent(f).get("cfid");
            store.table(RESOURCES).deleteWhere(x -> x == f || Store.same(x.get("groupId"), f.get("groupId")) && cfid != null && Store.same(x.get("cfid"), cfid));
            store.table(RESOURCES).delete(f.get("id"));
            return Envelope.ok("删除成功");
        });
        r.any(GROUP, "/api/editFolder", req -> {
            String name = req.param("cfname", "str");
            if (name == null || name.trim().isEmpty()) {
                return Envelope.error("文件夹名称不能为空");
            }
            if (req.param("ownerId") != null) {
                for (Map<String, Object> f : store.table(RESOURCES).where(x -> Store.same(x.get("groupId"), req.param("ownerId"))
                        && Store.same(x.get("cataid"), FOLDER) && Store.same(folderContent(x).get("cfid"), req.param("folderId")))) {
                    Map<String, Object> content = folderContent(f);
                    content.put("folderName", name.trim());
                    store.table(RESOURCES).update(f.get("id"), Json.obj("content", Json.write(content)));
                    return Envelope.ok("修改成功");
                }
                return Envelope.error("文件夹不存在");
            }
            for (Map<String, Object> f : store.table("subscriptions").where(x -> x.get("content") instanceof Map
                    && Store.same(((Map<?, ?>) x.get("content")).get("cfid"), req.param("cfid")))) {
                Map<String, Object> content = Json.obj();
                ((Map<?, ?>) f.get("content")).forEach((k, v) -> content.put(String.valueOf(k), v));
                content.put("folderName", name.trim());
                store.table("subscriptions").update(f.get("id"), Json.obj("content", content));
                return Json.obj("result", 1, "msg", Json.write(Json.obj("cataid", f.get("cataid"), "key", f.get("key"),
                        "cfid", f.get("cfid"), "content", Json.write(content))), "errorMsg", "");
            }
            return Envelope.error("文件夹不存在");
        });
    }

    /** A group folder's content (kept as a JSON string) as a map. */
    private static Map<String, Object> folderContent(Map<String, Object> f) {
        Object c = f.get("content") instanceof String ? Json.parse((String) f.get("content")) : f.get("content");
        Map<String, Object> content = Json.obj();
        if (c instanceof Map) ((Map<?, ?>) c).forEach((k, v) -> content.put(String.valueOf(k), v));
        return content;
    }

    /** Sets the topic's field: {result:1, msg}, or result 0 for an unknown topic. */
    private static Map<String, Object> mark(Store store, Req req, String field, int value, String done) {
        Map<String, Object> t = topic(store, req);
        if (t == null) {
            return Envelope.error("话题已删除");
        }
        store.table(TOPICS).update(t.get("id"), Json.obj(field, value));
        return Envelope.ok(done);
    }

    /** The topic of the request's uuid, else of its topic id (p5, else id), or null. */
    static Map<String, Object> topic(Store store, Req req) {
        Map<String, Object> t = req.param("uuid") == null ? null : store.table(TOPICS).findOne("uuid", req.param("uuid"));
        String id = req.param("p5", "id");
        return t != null || id == null ? t : store.table(TOPICS).get(id);
    }
}
