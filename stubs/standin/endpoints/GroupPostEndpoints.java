// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * What a group's members post and its managers handle, beside GroupEndpoints (same tables: "groups", "groupMembers",
 * "topics", "groupResources", "validateMsgs").
 * <ul>
 * <li>GET content.example /apis/label/getLabelList ?puid&amp;bbsid: the group's video labels (table "topicLabels"
 * {bbsid, uuid, title}) as data.list.</li>
 * <li>POST content.example /apis/data/addData (form puid, bbsid, title, content, introduce, coverUrl, labelUuids, type):
 * a topic of the group (table "topics", uuid made here) answered {result:1, msg, data:uuid}; no title is refused.</li>
 * <li>POST group.service.example /api/createFolder (form ownertype, ownerId, creatorId, cfname, pid, atTop): a folder
 * in the group's resources (table "groupResources" {groupId = ownerId, cfid = pid, cataid 100000017, content
 * {folderName, cfid (new), pid}}) answered {result:1, data:resource}; no name or an unknown group is refused.</li>
 * <li>GET learn.example /api/joinCheck ?uid&amp;p2=page&amp;page_size: the join requests addressed to uid (table
 * "validateMsgs", receiver), newest first, as data.list of GroupMessage {id, type 0, circleId, c_name, personId,
 * u_name, u_photo, joinDesc, isCheck = status, applyTime}.</li>
 * <li>GET groupyd.example /apis/circle/myManageCircle ?puid&amp;kw&amp;page&amp;pageSize: the groups (isFolder 0)
 * whose name holds kw and of which puid is the creator, role 1 or a manager, as data.list.</li>
 * </ul>
 */
public final class GroupPostEndpoints implements Endpoints {
    private static final String CONTENT = "content.example";
    private static final String GROUPS = "groups";

    @Override
    public void register(Routes r, Store store) {
        r.get(CONTENT, "/apis/label/getLabelList", req -> Envelope.list(store.table("topicLabels").find("bbsid", req.param("bbsid"))));
        r.post(CONTENT, "/apis/data/addData", req -> {
            Map<String, Object> f = req.fields();
            if (req.paramOr("title", "").trim().isEmpty()) return Envelope.error("title missing");
            f.put("uuid", UUID.randomUUID().toString().replace("-", ""));
            f.put("createrId", req.paramOr("puid", Accounts.puid(req)));
            f.put("create_time", System.currentTimeMillis());
            Map<String, Object> reply = Envelope.data(store.table("topics").insert(f).get("uuid"));
            reply.put("msg", "发布成功");
            return reply;
        });
        r.post("group.service.example", "/api/createFolder", req -> {
            String name = req.paramOr("cfname", "").trim();
            if (name.isEmpty() || store.table(GROUPS).get(req.param("ownerId")) == null) return Envelope.error("folder not created");
            String pid = req.paramOr("pid", "-1");
            return Envelope.data(store.table("groupResources").insert(Json.obj("groupId", req.param("ownerId"), "cfid", pid,
                    "cataid", "100000017", "creatorId", req.param("creatorId"),
                    "content", Json.write(Json.obj("folderName", name, "cfid", store.nextId(), "pid", pid)))));
        });
        r.get("learn.example", "/api/joinCheck", req -> {
            Map<String, Object> me = Accounts.byId(store, req.param("uid"));
            Object puid = me == null ? req.param("uid") : me.get("puid");
            List<Object> requests = new ArrayList<>();
            for (Map<String, Object> m : store.table("validateMsgs").find("receiver", puid)) {
                Map<String, Object> g = store.table(GROUPS).get(m.get("groupId"));
                Map<String, Object> sender = Accounts.byId(store, m.get("sender"));
                requests.add(Json.obj("id", String.valueOf(m.get("id")), "type", 0, "circleId", m.get("groupId"),
                        "c_name", g == null ? "" : g.get("name"), "personId", m.get("sender"),
                        "u_name", sender == null ? m.get("sender") : sender.get("name"), "u_photo", sender == null ? "" : sender.get("pic"),
                        "joinDesc", m.get("content"), "isCheck", m.get("status"), "applyTime", String.valueOf(m.get("createTime"))));
            }
            Collections.reverse(requests);
            return Envelope.list(requests, req.intParam("p2", 1), req.intParam("page_size", 0));
        });
        r.get("groupyd.example", "/apis/circle/myManageCircle", req -> {
            String puid = req.paramOr("puid", "");
            String keyword = req.paramOr("kw", "");
            return Envelope.list(store.table(GROUPS).where(g -> !Store.same(g.get("isFolder"), 1)
                    && String.valueOf(g.get("name")).contains(keyword) && (Store.same(g.get("createrId"), puid)
                    || !store.table("groupMembers").where(m -> Store.same(m.get("groupId"), g.get("id")) && Store.same(m.get("puid"), puid)
                    && (Store.same(m.get("role"), 1) || Store.same(m.get("manager"), 1))).isEmpty())), req.page(), req.pageSize());
        });
    }
}
