// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * A stand-in server part: a group page opened from elsewhere (tables of {@link GroupEndpoints}: "groups", "topics",
 * "topicFolders").
 * <ul>
 * <li>GET group.service.example /api/noticeCircle ?circleId&amp;uid&amp;stype&amp;sinfo: the group of a resource that a
 * page opens (CLIENT_OPEN_GROUP with GroupInfo: circleId is that JSON {"": resource code, type, name}); the group kept
 * for that resource (fields resCode, resType), made and kept on its first opening with the resource's name; a plain
 * group id: that group. {result:1, data:group}; nothing to go by: result 0.</li>
 * <li>GET group.service.example /api/openedTopicListWithPoff ?bbsid&amp;folder_uuid&amp;keyword&amp;lastValue&amp;page_size:
 * the topics of the group's topic folder of that uuid (a shared topic-folder card; topics' folderId = the folder's id),
 * with the keyword in the title, the page after the topic lastValue, as data.list, and the folders in it as
 * data.folder_list; an unknown folder: result 0.</li>
 * <li>GET group.service.example /api/openedTopTopicList ?bbsid&amp;folder_uuid: that folder's pinned topics (top 1) as
 * data.list.</li>
 * </ul>
 */
public final class GroupOpenedEndpoints implements Endpoints {
    private static final String GROUP = "group.service.example";
    private static final String TOPICS = "topics";
    private static final String FOLDERS = "topicFolders";

    @Override
    public void register(Routes r, Store store) {
        r.get(GROUP, "/api/noticeCircle", req -> {
            String circleId = req.paramOr("circleId", "").trim();
            if (!circleId.startsWith("{")) {
                Map<String, Object> g = GroupEndpoints.group(store, circleId, null);
                return g == null ? Envelope.error("小组不存在") : Envelope.data(g);
            }
            Map<String, Object> res = Json.parseObject(circleId);
            Object code = res.get("");
            Object type = res.get("type");
            if (code == null || String.valueOf(code).isEmpty()) {
                return Envelope.error("小组不存在");
            }
            List<Map<String, Object>> kept = store.table("groups").where(g -> Store.same(g.get("resCode"), code)
                    && Store.same(g.get("resType"), type));
            Map<String, Object> g = !kept.isEmpty() ? kept.get(0) : store.table("groups").insert(Json.obj(
                    "name", res.get("name") == null ? "" : res.get("name"), "resCode", code, "resType", type,
                    "bbsid", UUID.randomUUID().toString().replace("-", ""), "isFolder", 0, "mem_count", 0));
            return Envelope.data(g);
        });
        r.get(GROUP, "/api/openedTopicListWithPoff", req -> {
            Map<String, Object> f = folder(store, req.param("folder_uuid"));
            if (f == null) {
                return Envelope.error("文件夹不存在");
            }
            String keyword = req.paramOr("keyword", "");
            List<Map<String, Object>> all = inFolder(store, req.param("bbsid"), f, false);
            all.removeIf(t -> !String.valueOf(t.get("title")).contains(keyword));
            String last = req.paramOr("lastValue", "");
            int from = 0;
            for (int i = 0; i < all.size(); i++) {
                if (Store.same(all.get(i).get("id"), last)) from = i + 1;
            }
            int size = req.intParam("page_size", 0);
            List<Map<String, Object>> page = new ArrayList<>(all.subList(from, size <= 0 ? all.size() : Math.min(all.size(), from + size)));
            Map<String, Object> reply = Envelope.list(page);
            ((Map<String, Object>) reply.get("data")).put("folder_list", last.isEmpty() ? store.table(FOLDERS).where(x ->
                    Store.same(x.get("circleId"), f.get("circleId")) && Store.same(x.get("pid"), f.get("id"))) : new ArrayList<>());
            return reply;
        });
        r.get(GROUP, "/api/openedTopTopicList", req -> {
            Map<String, Object> f = folder(store, req.param("folder_uuid"));
            return f == null ? Envelope.error("文件夹不存在") : Envelope.data(Json.obj("list", inFolder(store, req.param("bbsid"), f, true)));
        });
    }

    private static Map<String, Object> folder(Store store, String uuid) {
        return uuid == null || uuid.isEmpty() ? null : store.table(FOLDERS).findOne("folder_uuid", uuid);
    }

    private static List<Map<String, Object>> inFolder(Store store, String bbsid, Map<String, Object> f, boolean pinned) {
        return store.table(TOPICS).where(t -> Store.same(t.get("bbsid"), bbsid) && Store.same(t.get("folderId"), f.get("id"))
                && (!pinned || Store.same(t.get("top"), 1)));
    }
}
