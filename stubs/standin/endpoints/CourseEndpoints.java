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
 * <li>Course resource library: GET mooc1-api* /phone/data/teacher-datalist?courseId&amp;rootId&amp;require&amp;pageNum lists
 * table courseData (rows of that course and folder, rootId "" or "0" = top; dataName containing require, the app's "null"
 * meaning none) as {result:1, data:[...]} by pages of 20 (pageNum 0 = the first). GET /phone/data/mkdir?courseId&amp;dataName&amp;rootId&amp;isOpen adds a folder row
 * (cataid 100000017, dataType afolder, content = the folder's JSON: cfid, folderName, isOpen, pid); {result:1, data:{dataId}}.
 * GET /phone/data/dataReNameNew?dataId&amp;dataName[&amp;isOpen] renames that row (and its folder content); {result:1},
 * or {result:0} for an unknown dataId.</li>
 * </ul>
 */
public final class CourseEndpoints implements Endpoints {
    private static final String MOOC = "mooc1-api*";
    private static final String LEARN = "mobilelearn*";

    @Override
    @SuppressWarnings("unchecked")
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
        r.get(MOOC, "/phone/data/teacher-datalist", req -> {
            String courseId = req.param("courseId");
            String rootId = folder(req.param("rootId"));
            String require = "null".equals(req.param("require")) ? "" : req.paramOr("require", "");
            Map<String, Object> answer = Envelope.ok("");
            answer.put("data", Store.page(store.table("courseData").where(row -> Store.same(row.get("courseId"), courseId)
                    && Store.same(folder((String) row.get("rootId")), rootId)
                    && String.valueOf(row.get("dataName")).contains(require)), Math.max(1, req.intParam("pageNum", 1)), 20));
            return answer;
        });
        r.get(MOOC, "/phone/data/mkdir", req -> {
            String name = req.param("dataName");
            if (name == null || name.isEmpty()) {
                return Envelope.error("dataName missing");
            }
            Map<String, Object> folder = store.table("courseData").insert(Json.obj(
                    "courseId", req.param("courseId"), "rootId", folder(req.param("rootId")), "dataName", name,
                    "cataid", "100000017", "dataType", req.paramOr("dataType", "afolder"), "isOpen", req.param("isOpen"),
                    "personId", Accounts.puid(req)));
            folder.put("dataId", String.valueOf(folder.get("id")));
            folder.put("content", Json.write(Json.obj("cfid", folder.get("id"), "folderName", name,
                    "isOpen", req.param("isOpen"), "pid", folder.get("rootId"))));
            return Envelope.data(Json.obj("dataId", folder.get("dataId")));
        });
        r.get(MOOC, "/phone/data/dataReNameNew", req -> {
            String name = req.param("dataName");
            Map<String, Object> row = store.table("courseData").findOne("dataId", req.param("dataId"));
            if (row == null || name == null || name.isEmpty()) {
                return Envelope.error("no such data or name missing");
            }
            Map<String, Object> changes = Json.obj("dataName", name);
            if (req.param("isOpen") != null) {
                changes.put("isOpen", req.param("isOpen"));
            }
            if (row.get("content") != null) {
                Map<String, Object> content = Json.obj();
                Object old = Json.parse(String.valueOf(row.get("content")));
                if (old instanceof Map) {
                    content.putAll((Map<String, Object>) old);
                }
                content.put("folderName", name);
                if (req.param("isOpen") != null) {
                    content.put("isOpen", req.param("isOpen"));
                }
                changes.put("content", Json.write(content));
            }
            store.table("courseData").update(row.get("id"), changes);
            return Envelope.ok("");
        });
        r.get("opencourse.example", "/api/recommend", req -> {
            Map<String, Object> answer = Envelope.ok("");
            answer.put("data", Store.page(store.table("openCourses").all(), req.intParam("page", 1), req.intParam("pageSize", 20)));
            return answer;
        });
    }

    /** A folder id; the top of the library is "0" (sent as "", "0" or "-1"). */
    private static String folder(String rootId) {
        return rootId == null || rootId.isEmpty() || "-1".equals(rootId) ? "0" : rootId;
    }
}
