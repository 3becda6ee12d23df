// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * My courses (a stand-in server part): what Me -&gt; My courses (MyCourseActivity, CourseListFragment) posts from a
 * row's swipe menu.
 * <ul>
 * <li>Pin / Unpin: GET content.example /api/stickSubscribe?uid&amp;key&amp;cataid&amp;cfid and /api/cancelStickSubscribe
 * (same) set topsign 1 / 0 of the signed-in account's row of the course list: a class (key = class id: its clazzMembers
 * row) or a course it teaches (key "tea_" + course id: the courses row), as /api/backClazzData lists them; {result:1,
 * msg}, or {result:0, errorMsg} for a row the account does not have.</li>
 * <li>Delete: GET rec.service.example /api/updateResource?courseId&amp;classId&amp;cfid&amp;type&amp;cpi: type 0 moves a
 * course the account created to its ended courses (courses isfiled 1, left out of /api/backClazzData), type 1 takes
 * the account out of the class classId (its clazzMembers row), type 2 deletes its Home-list folder cfid (table
 * courseFolders); {result:1, msg}, or {result:0, errorMsg} for what is not the account's.</li>
 * </ul>
 */
public final class MyCourseEndpoints implements Endpoints {

    @Override
    public void register(Routes r, Store store) {
        r.get("content.example", "/api/stickSubscribe", req -> stick(store, Accounts.puid(req), req.param("key"), 1));
        r.get("content.example", "/api/cancelStickSubscribe", req -> stick(store, Accounts.puid(req), req.param("key"), 0));
        r.get("rec.service.example", "/api/updateResource", req -> delete(store, req));
    }

    /** Deletes the account's course-list row of the type (0 course, 1 class, 2 folder); {result:1, msg} or {result:0, errorMsg}. */
    private static Map<String, Object> delete(Store store, Req req) {
        String puid = Accounts.puid(req);
        int type = req.intParam("type", -1);
        boolean done = false;
        if (type == 0) {
            Map<String, Object> course = store.table("courses").get(req.param("courseId"));
            done = course != null && Store.same(course.get("createrid"), puid);
            if (done) {
                store.table("courses").update(course.get("id"), Json.obj("isfiled", 1));
            }
        } else if (type == 1) {
            done = store.table("clazzMembers").deleteWhere(m -> Store.same(m.get("clazzId"), req.param("classId"))
                    && Store.same(m.get("puid"), puid)) > 0;
        } else if (type == 2) {
            Map<String, Object> folder = store.table("courseFolders").get(req.param("cfid"));
            done = folder != null && Store.same(folder.get("puid"), puid) && store.table("courseFolders").delete(folder.get("id"));
        }
        return done ? Json.obj("result", 1, "msg", "deleted") : Json.obj("result", 0, "errorMsg", "not in your course list");
    }

    /** Sets topsign of the account's course-list row of key; {result:1, msg} or {result:0, errorMsg}. */
    private static Map<String, Object> stick(Store store, String puid, String key, int topsign) {
        String k = key == null ? "" : key;
        if (k.startsWith("tea_")) {
            Map<String, Object> course = store.table("courses").get(k.substring(4));
            if (course != null && CourseEndpoints.isTeacher(store, course, puid)) {
                store.table("courses").update(course.get("id"), Json.obj("topsign", topsign));
                return Json.obj("result", 1, "msg", topsign == 1 ? "pinned" : "unpinned");
            }
        } else {
            for (Map<String, Object> m : store.table("clazzMembers").where(m -> Store.same(m.get("clazzId"), k)
                    && Store.same(m.get("puid"), puid))) {
                store.table("clazzMembers").update(m.get("id"), Json.obj("topsign", topsign));
                return Json.obj("result", 1, "msg", topsign == 1 ? "pinned" : "unpinned");
            }
        }
        return Json.obj("result", 0, "errorMsg", "not in your course list");
    }
}
