// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * A course's teach plans written in the note editor (a stand-in server part): a teach plan is a row of table
 * coursePpts (type 5), which the slides list (ClassManageEndpoints' getPPTFileList) shows.
 * <ul>
 * <li>POST learn.example /api/addTeachPlan (uuid, puid, courseId, title, content), as the slides' "create teach plan"
 * publishes it, adds the plan to the course's top folder {result:1, msg, data: its aid}; (id, version, notify, puid,
 * title, content), as an opened plan is published again, puts the title and content into plan id {result:1, msg,
 * data: id}. Without a course or with an unknown plan: {result:0, errorMsg}.</li>
 * <li>POST learn.service.example /widget/apis/ppt/insertTeachplan (courseId, parentFolderId, title, content, isPublic),
 * as a lesson plan written for a folder of the slides is published, adds the plan to that folder (its aid; blank: the
 * top folder) {result:1, msg, data: its aid}; without a course {result:0, errorMsg}.</li>
 * </ul>
 */
public final class TeachPlanEndpoints implements Endpoints {

    @Override
    public void register(Routes r, Store store) {
        r.post("learn.example", "/api/addTeachPlan", req -> {
            String id = req.paramOr("id", "");
            if (!id.isEmpty()) {
                Map<String, Object> plan = store.table("coursePpts").findOne("aid", id);
                if (plan == null || !Store.same(plan.get("type"), 5)) {
                    return Json.obj("result", 0, "errorMsg", "no such teach plan");
                }
                store.table("coursePpts").update(plan.get("id"), Json.obj("title", req.param("title"),
                        "content", req.param("content")));
                return Json.obj("result", 1, "msg", "published", "data", id);
            }
            String courseId = req.paramOr("courseId", "");
            if (courseId.isEmpty()) {
                return Json.obj("result", 0, "errorMsg", "no course");
            }
            Map<String, Object> plan = store.table("coursePpts").insert(Json.obj("courseId", courseId,
                    "aid", store.nextId(), "paid", 0L, "title", req.param("title"), "type", 5, "topsign", 0,
                    "uuid", req.param("uuid"), "puid", req.param("puid"), "content", req.param("content")));
            return Json.obj("result", 1, "msg", "published", "data", String.valueOf(plan.get("aid")));
        });
        r.post("learn.service.example", "/widget/apis/ppt/insertTeachplan", req -> {
            String courseId = req.paramOr("courseId", "");
            if (courseId.isEmpty()) {
                return Json.obj("result", 0, "errorMsg", "no course");
            }
            String folder = req.paramOr("parentFolderId", "");
            Map<String, Object> plan = store.table("coursePpts").insert(Json.obj("courseId", courseId, "aid", store.nextId(),
                    "paid", folder.isEmpty() ? 0L : Long.parseLong(folder), "title", req.param("title"), "type", 5, "topsign", 0,
                    "isPublic", req.intParam("isPublic", 0), "content", req.param("content")));
            return Json.obj("result", 1, "msg", "published", "data", String.valueOf(plan.get("aid")));
        });
    }
}
