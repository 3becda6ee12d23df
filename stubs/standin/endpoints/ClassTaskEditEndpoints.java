// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * Editing a class's activities (a stand-in server part): their order and groups, as the activity editor
 * (EditTaskActivity) posts them, and an activity's title and text (a page's CLIENT_CLASS_GROUP_TASK editor).
 * <ul>
 * <li>POST mobilelearn* /ppt/taskAPI/moveActivesort (data: [{groupId, id, type 0 = an activity / 1 = slides, sort}])
 * keeps each activity's group and place (courseActives.groupId, sort), which /ppt/taskAPI/getTeacherActiveListV2 lists
 * them by; {status:1, messages}, {status:0, messages} when no activity is found.</li>
 * <li>POST mobilelearn* /ppt/taskAPI/movetp (data: {"data":[{id}]}, the ungrouped group 0 first) keeps the order of a
 * course's groups (missionGroups.sort), which the group lists give them in; {status:1, messages}, {status:0, messages}
 * when no group is found.</li>
 * <li>GET learn* /api/renWuTitleAndContent?taskKey {result:1, data:{title, content}} of the activity whose id the key is
 * (courseActives.nameOne, content), {result:0, errorMsg} for an unknown key; POST /api/setRenWuTitleAndContent (key,
 * title, content) keeps them on that activity, as its lists show it {result:1, msg}, {result:0, errorMsg} for an
 * unknown key or a blank title.</li>
 * </ul>
 */
public final class ClassTaskEditEndpoints implements Endpoints {
    private static final String LEARN = "mobilelearn*";

    @Override
    @SuppressWarnings("unchecked")
    public void register(Routes r, Store store) {
        r.post(LEARN, "/ppt/taskAPI/moveActivesort", req -> {
            int found = 0;
            for (Object row : (List<Object>) Json.parse(req.paramOr("data", "[]"))) {
                Map<String, Object> place = (Map<String, Object>) row;
                if (Store.same(place.get("type"), 0) && store.table("courseActives").update(place.get("id"),
                        Json.obj("groupId", place.get("groupId"), "sort", place.get("sort"))) != null) {
                    found++;
                }
            }
            return found == 0 ? Json.obj("status", 0, "messages", "no such activity") : Json.obj("status", 1, "messages", "saved");
        });
        r.post(LEARN, "/ppt/taskAPI/movetp", req -> {
            List<Object> groups = (List<Object>) Json.parseObject(req.paramOr("data", "{}")).getOrDefault("data", Json.list());
            int found = 0;
            for (int i = 0; i < groups.size(); i++) {
                Object id = groups.get(i) == null ? null : ((Map<String, Object>) groups.get(i)).get("id");
                if (id != null && store.table("missionGroups").update(id, Json.obj("sort", i)) != null) {
                    found++;
                }
            }
            return found == 0 ? Json.obj("status", 0, "messages", "no such group") : Json.obj("status", 1, "messages", "saved");
        });
        r.get("learn*", "/api/renWuTitleAndContent", req -> {
            Map<String, Object> task = store.table("courseActives").get(req.param("taskKey"));
            return task == null ? Json.obj("result", 0, "errorMsg", "no such task")
                    : Json.obj("result", 1, "data", Json.obj("title", task.get("nameOne"), "content", task.get("content")));
        });
        r.post("learn*", "/api/setRenWuTitleAndContent", req -> {
            if (req.paramOr("title", "").trim().isEmpty()) {
                return Json.obj("result", 0, "errorMsg", "the title is empty");
            }
            if (store.table("courseActives").update(req.paramOr("key", ""), Json.obj("nameOne", req.paramOr("title", ""),
                    "content", req.paramOr("content", ""))) == null) {
                return Json.obj("result", 0, "errorMsg", "no such task");
            }
            return Json.obj("result", 1, "msg", "saved");
        });
    }
}
