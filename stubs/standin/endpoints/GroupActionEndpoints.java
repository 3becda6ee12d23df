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
 * A group's actions (groups and members as in {@link GroupEndpoints}: tables "groups", "groupMembers").
 * <ul>
 * <li>GET group.service.example /api/quitGroup ?uid&amp;id&amp;bbsid: the account leaves the group ({result:1, msg});
 * no member: result 0.</li>
 * <li>POST learn.example /api/addCmems {circleId, uid, uids (comma-separated), eps_name ([{data: phone, name}]),
 * deptids, joinDesc}: the accounts of uids and of the phones become members; answered {result:1, msg, data:{id,
 * bbsid, name, allMemCount}}; nobody to add: result 0.</li>
 * <li>GET learn.example /api/searchMembers ?id | bbsid&amp;searchContent&amp;page&amp;pageSize: the group's members whose
 * name holds searchContent, as /api/members answers them (data.list, lastId, lastPage, lastJoinTime 1 on the last
 * page).</li>
 * <li>POST groupyd.elnoren.com /apis/report/addReportNew (multipart puid | uid, type, sourceId | sourceIdstr,
 * sourceContent, reportType, reportDescribe, files): kept in table "groupReports" with the count of files.</li>
 * <li>GET circle.example /apis/circle_folder/addCircleFolder ?puid | uid&amp;name&amp;pid: a folder of the account's
 * Group tab (a "groups" record with isFolder 1 and an empty list, the account its member), answered {result:1,
 * data:{id, name}}; circle-legacy.example /apis/circle_folder/updateCircleFolder ?puid&amp;id&amp;name renames it.</li>
 * <li>GET learn.example /api/dynamicList ?p9=folder id: the topics of the groups in that folder (none given: the
 * account's groups) as data.list of {type 1, topic, circle}, in one page (index_updateTime -1: no more); a group
 * whose member row of the reader (else the folder's creator) has showActivity 0 is left out.</li>
 * <li>POST learn.example /api/sendRemind ?conversationKey&amp;groupName&amp;type (form tuids): the reminder is kept in
 * table "reminds" with its sender.</li>
 * </ul>
 */
public final class GroupActionEndpoints implements Endpoints {
    private static final String GROUPS = "groups";
    private static final String MEMBERS = "groupMembers";

    @Override
    public void register(Routes r, Store store) {
        r.get("group.service.example", "/api/quitGroup", req -> {
            Map<String, Object> g = GroupEndpoints.group(store, req.param("id"), req.param("bbsid"));
            Map<String, Object> account = Accounts.byId(store, req.param("uid"));
            Map<String, Object> m = g == null ? null : GroupEndpoints.member(store, g.get("id"),
                    account == null ? req.param("uid") : String.valueOf(account.get("puid")));
            if (m == null) {
                return Envelope.error("not a member of this group");
            }
            store.table(MEMBERS).delete(m.get("id"));
            store.table(GROUPS).update(g.get("id"), Json.obj("mem_count", store.table(MEMBERS).find("groupId", g.get("id")).size()));
            return Envelope.ok("已退出小组");
        });
        r.post("learn.example", "/api/addCmems", req -> {
            Map<String, Object> g = GroupEndpoints.group(store, req.param("circleId"), null);
            List<String> puids = new ArrayList<>();
            for (String uid : req.paramOr("uids", "").split(",")) {
                Map<String, Object> a = Accounts.byId(store, uid.trim());
                if (a != null) puids.add(String.valueOf(a.get("puid")));
            }
            Object eps = Json.parse(req.paramOr("eps_name", "[]"));
            for (Object e : eps instanceof List ? (List<?>) eps : new ArrayList<>()) {
                Map<String, Object> a = Accounts.byLoginName(store, String.valueOf(((Map<?, ?>) e).get("data")));
                if (a != null) puids.add(String.valueOf(a.get("puid")));
            }
            if (g == null || puids.isEmpty()) {
                return Envelope.error("Could not add the member");
            }
            for (String puid : puids) {
                if (GroupEndpoints.member(store, g.get("id"), puid) == null) {
                    store.table(MEMBERS).insert(Json.obj("groupId", g.get("id"), "puid", puid));
                }
            }
            int count = store.table(MEMBERS).find("groupId", g.get("id")).size();
            store.table(GROUPS).update(g.get("id"), Json.obj("mem_count", count));
            Map<String, Object> reply = Envelope.data(Json.obj("id", g.get("id"), "bbsid", g.get("bbsid"), "name", g.get("name"),
                    "allMemCount", count));
            reply.put("msg", "添加成功");
            return reply;
        });
        r.get("learn.example", "/api/searchMembers", req -> {
            Map<String, Object> g = GroupEndpoints.group(store, req.param("id"), req.param("bbsid"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> m : g == null ? new ArrayList<Map<String, Object>>() : store.table(MEMBERS).find("groupId", g.get("id"))) {
                Map<String, Object> json = GroupEndpoints.memberJson(store, m);
                if (String.valueOf(json.get("name")).contains(req.paramOr("searchContent", ""))) found.add(json);
            }
            List<Map<String, Object>> page = Store.page(found, req.page(), req.pageSize());
            boolean last = req.pageSize() <= 0 || req.page() * req.pageSize() >= found.size();
            return Envelope.data(Json.obj("list", page, "allCount", found.size(), "lastPage", req.page(),
                    "lastId", page.isEmpty() ? "" : String.valueOf(page.get(page.size() - 1).get("puid")), "lastJoinTime", last ? 1 : 0));
        });
        r.post("groupyd.elnoren.com", "/apis/report/addReportNew", req -> {
            Map<String, Object> report = req.fields();
            report.put("files", req.parts.stream().filter(p -> p.fileName != null).count());
            return Envelope.data(String.valueOf(store.table("groupReports").insert(report).get("id")));
        });
        registerFolders(r, store);
        r.post("learn.example", "/api/sendRemind", req -> {
            store.table("reminds").insert(Json.obj("sender", Accounts.puid(req), "conversationKey", req.param("conversationKey"),
                    "groupName", req.param("groupName"), "type", req.param("type"), "tuids", req.param("tuids")));
            return Envelope.ok("提醒已发送");
        });
    }

    private static void registerFolders(Routes r, Store store) {
        r.get("circle.example", "/apis/circle_folder/addCircleFolder", req -> {
            String name = req.param("name");
            String puid = req.param("puid", "uid");
            if (name == null || name.trim().isEmpty() || puid == null) {
                return Envelope.error("folder name missing");
            }
            Map<String, Object> folder = store.table(GROUPS).insert(Json.obj("name", name, "isFolder", 1, "createrId", puid,
                    "pid", req.paramOr("pid", "0"), "list", new ArrayList<>()));
            store.table(MEMBERS).insert(Json.obj("groupId", folder.get("id"), "puid", puid));
            return Envelope.data(Json.obj("id", String.valueOf(folder.get("id")), "name", name));
        });
        r.get("circle-legacy.example", "/apis/circle_folder/updateCircleFolder", req -> {
            Map<String, Object> folder = store.table(GROUPS).get(req.param("id"));
            String name = req.param("name");
            if (folder == null || !Store.same(folder.get("isFolder"), 1) || name == null || name.trim().isEmpty()) {
                return Envelope.error("folder not renamed");
            }
            store.table(GROUPS).update(folder.get("id"), Json.obj("name", name));
            return Envelope.ok("修改成功");
        });
        r.get("learn.example", "/api/dynamicList", req -> {
            List<Object> groups = new ArrayList<>();
            Map<String, Object> folder = store.table(GROUPS).get(req.paramOr("p9", ""));
            if (folder != null && folder.get("list") instanceof List) {
                groups.addAll((List<?>) folder.get("list"));
            } else if (folder == null) {
                for (Map<String, Object> m : store.table(MEMBERS).find("puid", Accounts.puid(req))) {
                    groups.add(store.table(GROUPS).get(m.get("groupId")));
                }
            }
            List<Object> items = new ArrayList<>();
            String reader = Accounts.puid(req).isEmpty() && folder != null ? String.valueOf(folder.get("createrId")) : Accounts.puid(req);
            groups.removeIf(o -> {
                Map<String, Object> m = o == null ? null : GroupEndpoints.member(store, ((Map<?, ?>) o).get("id"), reader);
                return m != null && Store.same(m.get("showActivity"), 0);
            });
            for (Object o : groups) {
                Map<?, ?> g = (Map<?, ?>) o;
                for (Map<String, Object> t : g == null ? new ArrayList<Map<String, Object>>() : store.table("topics").find("bbsid", g.get("bbsid"))) {
                    Map<String, Object> topic = Json.obj("circleId", g.get("id"), "circleName", g.get("name"));
                    topic.putAll(t);
                    items.add(Json.obj("type", 1, "topic", topic, "circle", Json.obj("id", g.get("id"), "bbsid", g.get("bbsid"), "name", g.get("name"))));
                }
            }
            return Envelope.data(Json.obj("list", items, "allCount", items.size(), "index_updateTime", -1, "index_Id", 0));
        });
    }
}
