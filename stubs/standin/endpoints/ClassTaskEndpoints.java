// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * A teacher's class activities (table courseActives {courseId, clazzId, nameOne, content, activeType, status 0 = not
 * started / 1 = under way / 2 = ended, extraInfo, groupId, sort}; groups: table missionGroups {courseId, name, sort}, group 0 = ungrouped; both
 * listed by their sort, as ClassTaskEditEndpoints keeps it) and a course's folders (table courseData).
 * <ul>
 * <li>GET mobilelearn* /ppt/taskAPI/getTeacherActiveListV2?courseId&amp;classId&amp;status (statuses, "0,1,2") {result:1,
 * data:[{aid, planId, activeType, status, typeTitle, extraInfo: what opens it}], planList:[the groups]}; /v2/apis/active/group/list?courseId
 * {result:1, data:[the groups]}.</li>
 * <li>GET mobilelearn* /ppt/taskAPI/getActiveLibraryCount?courseId&amp;classId {status:1, count: the class's activities};
 * /ppt/taskAPI/getTaskStatus?courseId&amp;classId {status:1, data:[{status, count}] for 0..2}; /ppt/taskAPI/getList
 * ?courseId&amp;classId&amp;status {status:1, cresult:1, message:[the activities of that status as attachments
 * {attachmentType 15, att_chat_course}], taskList:[the groups]}.</li>
 * <li>GET mooc1-api* /phone/data/allFolder?courseId {result:1, data:[the course's folders (cataid 100000017) with content
 * {cfid, folderName, pid: the parent folder, -1 at the top}]}.</li>
 * </ul>
 */
public final class ClassTaskEndpoints implements Endpoints {
    private static final String LEARN = "mobilelearn*";

    @Override
    public void register(Routes r, Store store) {
        r.get(LEARN, "/ppt/taskAPI/getTeacherActiveListV2", req -> {
            List<Object> tasks = new ArrayList<>();
            for (Map<String, Object> a : actives(store, req.param("courseId"), req.param("classId"))) {
                if (("," + req.paramOr("status", "0,1,2") + ",").contains("," + a.get("status") + ",")) {
                    tasks.add(Json.obj("aid", a.get("id"), "planId", group(a), "activeType", a.get("activeType"),
                            "status", a.get("status"), "typeTitle", a.get("nameOne"), "extraInfo", a.get("extraInfo")));
                }
            }
            Map<String, Object> answer = Envelope.data(tasks);
            answer.put("planList", groups(store, req.param("courseId")));
            return answer;
        });
        r.get(LEARN, "/v2/apis/active/group/list", req -> Envelope.data(groups(store, req.param("courseId"))));
        r.get(LEARN, "/ppt/taskAPI/getActiveLibraryCount", req ->
                Json.obj("status", 1, "count", actives(store, req.param("courseId"), req.param("classId")).size()));
        r.get(LEARN, "/ppt/taskAPI/getTaskStatus", req -> {
            List<Object> counts = new ArrayList<>();
            for (int status = 0; status < 3; status++) {
                counts.add(Json.obj("status", status, "count", "" + ofStatus(store, req.param("courseId"), req.param("classId"), status).size()));
            }
            return Json.obj("status", 1, "messages", "", "data", counts);
        });
        r.get(LEARN, "/ppt/taskAPI/getList", req -> {
            List<Object> attachments = new ArrayList<>();
            for (Map<String, Object> a : ofStatus(store, req.param("courseId"), req.param("classId"), req.intParam("status", 0))) {
                attachments.add(Json.obj("attachmentType", 15, "att_chat_course", Json.obj("aid", a.get("id"), "planId", group(a),
                        "title", a.get("nameOne"), "activeType", a.get("activeType"), "status", a.get("status"))));
            }
            return Json.obj("status", 1, "cresult", 1, "mcode", "", "message", attachments, "taskList", groups(store, req.param("courseId")));
        });
        r.get("mooc1-api*", "/phone/data/allFolder", req -> {
            List<Object> folders = new ArrayList<>();
            for (Map<String, Object> row : store.table("courseData").where(d -> Store.same(d.get("courseId"), req.param("courseId"))
                    && Store.same(d.get("cataid"), "100000017"))) {
                Object pid = "0".equals(String.valueOf(row.get("rootId"))) ? -1 : row.get("rootId");
                folders.add(Json.obj("cataid", "100000017", "dataId", row.get("id"), "key", row.get("id"), "content",
                        Json.write(Json.obj("cfid", row.get("id"), "folderName", row.get("dataName"), "pid", pid))));
            }
            return Envelope.data(folders);
        });
    }

    private static List<Map<String, Object>> actives(Store store, String courseId, String classId) {
        return sorted(store.table("courseActives").where(a -> Store.same(a.get("courseId"), courseId) && Store.same(a.get("clazzId"), classId)));
    }

    /** In the order kept by moveActivesort and movetp (the rows' sort), those never sorted last. */
    private static List<Map<String, Object>> sorted(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparingInt(r -> r.get("sort") == null ? Integer.MAX_VALUE : ((Number) r.get("sort")).intValue()));
        return rows;
    }

    private static List<Map<String, Object>> ofStatus(Store store, String courseId, String classId, int status) {
        List<Map<String, Object>> of = actives(store, courseId, classId);
        of.removeIf(a -> !Store.same(a.get("status"), status));
        return of;
    }

    private static Object group(Map<String, Object> active) {
        return active.get("groupId") == null ? 0 : active.get("groupId");
    }

    /** The ungrouped group 0 and the course's missionGroups, as {id, name}. */
    private static List<Object> groups(Store store, String courseId) {
        List<Object> groups = Json.list(Json.obj("id", 0, "name", ""));
        for (Map<String, Object> group : sorted(store.table("missionGroups").find("courseId", courseId))) {
            groups.add(Json.obj("id", group.get("id"), "name", group.get("name")));
        }
        return groups;
    }
}
