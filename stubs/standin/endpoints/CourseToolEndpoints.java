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
 * A teacher's course tools (tables of CourseEndpoints: courses, courseChapters).
 * <ul>
 * <li>Chapter numbering: POST mooc1-api* /edit/coursebulletFormat (courseId, isHiddenVal) keeps the course's bulletformat
 * ("Dot" hidden, "Number" shown); {succ:true}, {succ:false} for an unknown course.</li>
 * <li>A co-teacher's rights (table teacherPowers {key: courseId/personId/backName, openState, ...};
 * a right not kept is open):
 * GET mooc1-api* /teachingClassPhoneManage/phone/getteacherpower?courseId&amp;personId {result:1, data:[{title, backName,
 * groupid, allowChange, openState}]}; POST /teachingClassManage/assistantAuthSetting (courseId, assistantIds: the
 * personId, and each backName: 1 open, 0 closed, -1 unchanged) keeps them {status:true}. The sync-class-room right
 * (table courseManageStatus {key: courseId/uid, status, ...}): GET mobilelearn* /widget/courseClassConfig/getCourseManageStatus
 * ?courseId&amp;uid {result:1, data:{hasPermission, show:1}}; /setCourseManageStatus?courseId&amp;uid&amp;status keeps it {result:1}.</li>
 * <li>A new unit: POST mooc1-api* /api/insertNewChapter (courseId, chapterName, layer) adds a chapter of the course to
 * courseChapters (label: its number among the course's chapters of that layer); {status:true, msg, data:{id}}.</li>
 * <li>A Home course-list folder: POST mooc1-api* /mycourse/createCataLog (name) adds a top folder of the account to table
 * courseFolders {puid, name}; {result:1, msg, infor: the folder as a resource (cataid 100000017, key, cfid -1,
 * content: {cfid, folderName, pid})}; /api/backClazzData lists it.</li>
 * </ul>
 */
public final class CourseToolEndpoints implements Endpoints {
    private static final String MOOC = "mooc1-api*";
    private static final String[][] POWERS = {{"courseData", "Course materials"}, {"notice", "Notices"},
            {"activity", "Activities"}, {"homework", "Homework"}, {"editchapter", "Edit chapters"}, {"statistics", "Statistics"}};

    @Override
    public void register(Routes r, Store store) {
        r.post(MOOC, "/edit/coursebulletFormat", req -> {
            Map<String, Object> course = store.table("courses").get(req.param("courseId"));
            if (course == null) {
                return Json.obj("succ", false);
            }
            store.table("courses").update(course.get("id"), Json.obj("bulletformat",
                    "true".equals(req.param("isHiddenVal")) ? "Dot" : "Number"));
            return Json.obj("succ", true);
        });
        r.get(MOOC, "/teachingClassPhoneManage/phone/getteacherpower", req -> {
            List<Object> data = new ArrayList<>();
            for (String[] power : POWERS) {
                Map<String, Object> kept = store.table("teacherPowers").findOne("key",
                        req.param("courseId") + "/" + req.param("personId") + "/" + power[0]);
                data.add(Json.obj("title", power[1], "backName", power[0], "groupid", 1, "allowChange", 1,
                        "openState", kept == null ? 1 : kept.get("openState")));
            }
            return Envelope.data(data);
        });
        r.post(MOOC, "/teachingClassManage/assistantAuthSetting", req -> {
            for (String[] power : POWERS) {
                int state = req.intParam(power[0], -1);
                if (state != -1) {
                    store.table("teacherPowers").upsert("key", Json.obj("key", req.param("courseId") + "/" + req.param("assistantIds")
                            + "/" + power[0], "courseId", req.param("courseId"), "personId", req.param("assistantIds"),
                            "backName", power[0], "openState", state));
                }
            }
            return Json.obj("status", true, "msg", "");
        });
        r.get("mobilelearn*", "/widget/courseClassConfig/getCourseManageStatus", req -> {
            Map<String, Object> kept = store.table("courseManageStatus").findOne("key", req.param("courseId") + "/" + req.param("uid"));
            return Envelope.data(Json.obj("hasPermission", kept == null ? 0 : kept.get("status"), "show", 1));
        });
        r.get("mobilelearn*", "/widget/courseClassConfig/setCourseManageStatus", req -> {
            store.table("courseManageStatus").upsert("key", Json.obj("key", req.param("courseId") + "/" + req.param("uid"),
                    "courseId", req.param("courseId"), "uid", req.param("uid"), "status", req.intParam("status", 0)));
            return Envelope.ok("");
        });
        r.post(MOOC, "/api/insertNewChapter", req -> {
            String name = req.param("chapterName");
            if (store.table("courses").get(req.param("courseId")) == null || name == null || name.trim().isEmpty()) {
                return Json.obj("status", false, "msg", "no such course or name missing");
            }
            String layer = req.paramOr("layer", "1");
            int label = 1 + store.table("courseChapters").where(c -> Store.same(c.get("courseId"), req.param("courseId"))
                    && Store.same(c.get("layer"), layer)).size();
            Map<String, Object> chapter = store.table("courseChapters").insert(Json.obj("courseId", req.param("courseId"),
                    "name", name.trim(), "label", String.valueOf(label), "layer", Integer.parseInt(layer), "parentnodeid", "0"));
            return Json.obj("status", true, "msg", "", "data", Json.obj("id", chapter.get("id")));
        });
        r.post(MOOC, "/mycourse/createCataLog", req -> {
            String name = req.param("name");
            if (name == null || name.trim().isEmpty()) {
                return Envelope.error("name missing");
            }
            Map<String, Object> folder = store.table("courseFolders").insert(Json.obj("puid", Accounts.puid(req), "name", name.trim()));
            Map<String, Object> answer = Envelope.ok("");
            answer.put("infor", folderResource(folder, true));
            return answer;
        });
    }

    /** A folder of table courseFolders as a course-list resource; its content as a JSON text or an object. */
    static Map<String, Object> folderResource(Map<String, Object> folder, boolean contentAsText) {
        Map<String, Object> content = Json.obj("cfid", folder.get("id"), "folderName", folder.get("name"), "pid", -1);
        return Json.obj("cataid", "100000017", "key", String.valueOf(folder.get("id")), "cfid", -1, "topsign", 0,
                "content", contentAsText ? Json.write(content) : content);
    }
}
