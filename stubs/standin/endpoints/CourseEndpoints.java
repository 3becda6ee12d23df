// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * Course part (courses, chapters, activities, courseware, open courses).
 * <ul>
 * <li>Chapter order: POST mooc1-api* /phone/edit/sortchapter {courseid, data} is kept in table chapterSort; {result:1}.</li>
 * <li>Activity groups: POST mobilelearn* /ppt/taskAPI/addtp (course: courseId) and /ppt/groupAPI/addtp (chat group:
 * groupId) with {uid, name} add to table missionGroups; {result:1, data:{id}}. POST /ppt/taskAPI/updatetp and
 * /ppt/groupAPI/updatetp {id, name} rename a group or a courseware item (table renames keeps each rename); {result:1}.</li>
 * <li>Open courses: GET opencourse.example /api/recommend?page&amp;pageSize lists table openCourses as {result:1, data:[...]}.</li>
 * </ul>
 */
public final class CourseEndpoints implements Endpoints {
    private static final String MOOC = "mooc1-api*";
    private static final String LEARN = "mobilelearn*";

    @Override
    public void register(Routes r, Store store) {
        r.post(MOOC, "/phone/edit/sortchapter", req -> {
            Map<String, Object> rec = req.fields();
            rec.put("puid", Accounts.puid(req));
            store.table("chapterSort").insert(rec);
            return Envelope.ok("");
        });
        for (String path : new String[]{"/ppt/taskAPI/addtp", "/ppt/groupAPI/addtp"}) {
            r.post(LEARN, path, req -> {
                String name = req.param("name");
                if (name == null || name.isEmpty()) {
                    return Envelope.error("name missing");
                }
                Map<String, Object> group = store.table("missionGroups").insert(Json.obj(
                        "courseId", req.param("courseId"), "groupId", req.param("groupId"),
                        "uid", req.param("uid"), "name", name));
                return Envelope.data(Json.obj("id", String.valueOf(group.get("id"))));
            });
        }
        for (String path : new String[]{"/ppt/taskAPI/updatetp", "/ppt/groupAPI/updatetp"}) {
            r.post(LEARN, path, req -> {
                String id = req.param("id");
                String name = req.param("name");
                if (id == null || name == null || name.isEmpty()) {
                    return Envelope.error("id or name missing");
                }
                Map<String, Object> group = store.table("missionGroups").get(id);
                if (group != null) {
                    store.table("missionGroups").update(id, Json.obj("name", name));
                }
                store.table("renames").insert(Json.obj("targetId", id, "name", name));
                return Envelope.ok("");
            });
        }
        r.get("opencourse.example", "/api/recommend", req -> {
            Map<String, Object> answer = Envelope.ok("");
            answer.put("data", Store.page(store.table("openCourses").all(), req.intParam("page", 1), req.intParam("pageSize", 20)));
            return answer;
        });
    }
}
