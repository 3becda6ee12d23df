// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * My courses' list (a stand-in server part): an optional course's swipe Delete and moving a course into a folder
 * of Me -&gt; My courses (CourseListFragment, CourseListEditorActivity).
 * <ul>
 * <li>GET ke.example /api/course/join?courseId takes that optional course (table optionalCourses {puid, courseId,
 * name, teacherfactor, imageurl, url}, which mooc1-api* /api/iCourseList lists as cataid 100000027) off the signed-in
 * account's list {result:1, msg}; one it does not have {result:0, msg}.</li>
 * <li>POST mooc1-api* /mycourse/batchReOrder (catalogId: a folder of table courseFolders, -1 = the top; myCourseIds:
 * [{type 0 = a course it teaches, 1 = a class, courseId, classId, cpi}]) files those rows of the account's list in
 * that folder (table courseListPlaces {puid, key: the class id or "tea_" + course id, cfid}), which
 * /api/backClazzData gives as their cfid; {result:1, msg}, {result:0, msg} for another's folder.</li>
 * </ul>
 */
public final class CourseListEndpoints implements Endpoints {

    /** The folder (cfid) the account filed its course-list row of key in, -1 for the top. */
    static Object place(Store store, String puid, String key) {
        Map<String, Object> place = store.table("courseListPlaces").findOne("puidKey", puid + "/" + key);
        return place == null ? -1 : place.get("cfid");
    }

    @Override
    public void register(Routes r, Store store) {
        r.get("ke.example", "/api/course/join", req -> {
            String puid = Accounts.puid(req);
            int gone = store.table("optionalCourses").deleteWhere(c -> Store.same(c.get("puid"), puid)
                    && Store.same(c.get("courseId"), req.param("courseId")));
            return gone == 0 ? Json.obj("result", 0, "msg", "not an optional course of yours")
                    : Json.obj("result", 1, "msg", "removed");
        });
        r.post("mooc1-api*", "/mycourse/batchReOrder", req -> {
            String puid = Accounts.puid(req);
            long cfid = req.longParam("catalogId", -1);
            Map<String, Object> folder = store.table("courseFolders").get(cfid);
            if (cfid > 0 && (folder == null || !Store.same(folder.get("puid"), puid))) {
                return Json.obj("result", 0, "msg", "not a folder of yours");
            }
            Object ids = Json.parse(req.paramOr("myCourseIds", "[]"));
            for (Object item : ids instanceof List ? (List<?>) ids : Json.list()) {
                Map<?, ?> row = (Map<?, ?>) item;
                String key = Store.same(row.get("type"), 1) ? String.valueOf(row.get("classId")) : "tea_" + row.get("courseId");
                store.table("courseListPlaces").upsert("puidKey", Json.obj("puidKey", puid + "/" + key, "puid", puid,
                        "key", key, "cfid", cfid > 0 ? cfid : -1));
            }
            return Json.obj("result", 1, "msg", "moved");
        });
    }
}
