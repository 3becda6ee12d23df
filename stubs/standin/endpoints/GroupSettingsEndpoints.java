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
 * A stand-in server part: what a group's member sets on the Group tab and its folders (groups and members as in
 * {@link GroupEndpoints}: tables "groups", "groupMembers"; a member's own flags are kept on its "groupMembers" row,
 * which GroupEndpoints' /api/getGroupList puts into the groups it lists).
 * <ul>
 * <li>GET circle.example /apis/circle/topSet ?puid&amp;circleId | bbsid, /apis/circle/topCancel: pins / unpins the
 * group on the account's Group tab (its member row's top 1 / 0), answered {result:1, msg}; no member: result 0.</li>
 * <li>GET circle-legacy.example /apis/cmem/attentionCircle ?circleId&amp;uid&amp;attention: the member row's top
 * becomes attention (a Group-tab folder's Top); circle-legacy.example /apis/circle_folder/topCircleFolder
 * ?uid&amp;folderId&amp;isTop the same for a sub-folder; circle.example /apis/cmem/showCircleActivity
 * ?circleId&amp;uid&amp;showActivity keeps showActivity on the member row (a dynamic's "don't show").</li>
 * <li>GET circle.example /apis/cmem/quitCircle ?puid | uid&amp;circleId | bbsid: the account leaves the group (and the
 * account's Group-tab folders); /apis/cmem/quitCircle2Creater ?puid&amp;circleId: the group's creator dismisses it
 * (the group and its member rows are deleted); anyone else is refused.</li>
 * <li>GET circle.example /apis/circle_folder/deleteCircleFolder ?puid&amp;id: deletes the account's Group-tab folder
 * (and its member rows) when it holds no group; a folder that holds one is refused.</li>
 * </ul>
 */
public final class GroupSettingsEndpoints implements Endpoints {
    private static final String GROUPS = "groups";
    private static final String MEMBERS = "groupMembers";
    private static final String CIRCLE = "circle.example";
    private static final String LEGACY = "circle-legacy.example";

    @Override
    public void register(Routes r, Store store) {
        r.get(CIRCLE, "/apis/circle/topSet", req -> memberFlag(store, req.param("circleId"), req.param("bbsid"), req.param("puid"), "top", 1, "置顶成功"));
        r.get(CIRCLE, "/apis/circle/topCancel", req -> memberFlag(store, req.param("circleId"), req.param("bbsid"), req.param("puid"), "top", 0, "已取消置顶"));
        r.get(LEGACY, "/apis/cmem/attentionCircle", req -> memberFlag(store, req.param("circleId"), null, req.param("uid"),
                "top", req.intParam("attention", 0), "设置成功"));
        r.get(LEGACY, "/apis/circle_folder/topCircleFolder", req -> memberFlag(store, req.param("folderId"), null, req.param("uid"),
                "top", req.intParam("isTop", 0), "设置成功"));
        r.get(CIRCLE, "/apis/cmem/showCircleActivity", req -> memberFlag(store, req.param("circleId"), null, req.param("uid"),
                "showActivity", req.intParam("showActivity", 1), "设置成功"));
        r.get(CIRCLE, "/apis/cmem/quitCircle", req -> {
            String puid = puidOf(store, req.param("puid", "uid"));
            Map<String, Object> g = GroupEndpoints.group(store, req.param("circleId"), req.param("bbsid"));
            Map<String, Object> m = g == null ? null : GroupEndpoints.member(store, g.get("id"), puid);
            if (m == null) {
                return Envelope.error("你不是该小组成员");
            }
            store.table(MEMBERS).delete(m.get("id"));
            store.table(GROUPS).update(g.get("id"), Json.obj("mem_count", store.table(MEMBERS).find("groupId", g.get("id")).size()));
            for (Map<String, Object> fm : store.table(MEMBERS).find("puid", puid)) {
                Map<String, Object> f = store.table(GROUPS).get(fm.get("groupId"));
                if (f != null && f.get("list") instanceof List) {
                    ((List<?>) f.get("list")).removeIf(x -> Store.same(((Map<?, ?>) x).get("id"), g.get("id")));
                }
            }
            return Envelope.ok("已退出小组");
        });
        r.get(CIRCLE, "/apis/cmem/quitCircle2Creater", req -> {
            Map<String, Object> g = GroupEndpoints.group(store, req.param("circleId"), req.param("bbsid"));
            if (g == null || !isCreator(store, g, req.param("puid"))) {
                return Envelope.error("只有创建者可以解散小组");
            }
            store.table(MEMBERS).deleteWhere(m -> Store.same(m.get("groupId"), g.get("id")));
            store.table(GROUPS).delete(g.get("id"));
            return Envelope.ok("小组已解散");
        });
        r.get(CIRCLE, "/apis/circle_folder/deleteCircleFolder", req -> {
            Map<String, Object> f = store.table(GROUPS).get(req.paramOr("id", ""));
            if (f == null || !Store.same(f.get("isFolder"), 1) || GroupEndpoints.member(store, f.get("id"), req.param("puid")) == null) {
                return Envelope.error("文件夹不存在");
            }
            List<?> inside = f.get("list") instanceof List ? (List<?>) f.get("list") : new ArrayList<>();
            if (inside.stream().anyMatch(x -> !Store.same(((Map<?, ?>) x).get("isFolder"), 1))) {
                return Envelope.error("文件夹不为空");
            }
            store.table(MEMBERS).deleteWhere(m -> Store.same(m.get("groupId"), f.get("id")));
            store.table(GROUPS).delete(f.get("id"));
            return Envelope.ok("删除成功");
        });
    }

    /** Sets field to value on the member row of puid in the group (by id, else bbsid): {result:1, msg} or result 0. */
    private static Map<String, Object> memberFlag(Store store, String id, String bbsid, String uid, String field, Object value, String done) {
        Map<String, Object> g = GroupEndpoints.group(store, id, bbsid);
        Map<String, Object> m = g == null ? null : GroupEndpoints.member(store, g.get("id"), puidOf(store, uid));
        if (m == null) {
            return Envelope.error("你不是该小组成员");
        }
        store.table(MEMBERS).update(m.get("id"), Json.obj(field, value));
        return Envelope.ok(done);
    }

    /** The puid of the account whose uid or puid this is (the id itself when no account has it). */
    static String puidOf(Store store, String uid) {
        Map<String, Object> a = uid == null ? null : Accounts.byId(store, uid);
        return a == null || a.get("puid") == null ? uid : String.valueOf(a.get("puid"));
    }

    /** Whether puid created the group (its member row has role 1, or the group names it its createrId). */
    static boolean isCreator(Store store, Map<String, Object> g, String puid) {
        Map<String, Object> m = GroupEndpoints.member(store, g.get("id"), puidOf(store, puid));
        return m != null && (Store.same(m.get("role"), 1) || Store.same(g.get("createrId"), m.get("puid")));
    }
}
