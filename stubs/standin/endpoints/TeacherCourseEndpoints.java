// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * A teacher's course screens (a stand-in server part): the course manage page's Notices and Restart course, and notes
 * imported into the course's chapters (tables of CourseEndpoints: courses, clazzes, courseChapters; notices as
 * NoticeEndpoints keeps them).
 * <ul>
 * <li>Notices of a course: GET notice.example /apis/notice/myNotices ?type&amp;mMaxW&amp;kw&amp;tag (courseId + the course
 * id, as the notice editor tags a course's notice)&amp;page&amp;pageSize&amp;puid = the notices of table notices with that
 * tag which the puid sent or receives (topuids, touids) and whose title holds kw, newest first, one page
 * {result:1, data:{list, allCount, ...}}.</li>
 * <li>Restart course: POST mooc1-api* /course/phone/start-again (courseId, courseName, beginTime, endTime: epoch ms,
 * left out when not picked) starts the account's course again as a new course of the account (table courses: the
 * course's fields, the new name and times) with a class and a copy of its chapters {status:1, msg}; a blank name or a
 * course that is not the account's {status:0, msg}.</li>
 * <li>Notes into chapters: POST notes.example /api/addNoteResource (courseId, data: [{name, link}]) adds each note as a
 * unit of the course (courseChapters {courseId, name, label: its number among the course's units, layer 1,
 * parentnodeid 0, link}) {status:1, msg}; a course the account does not teach or no notes {status:0, msg}.</li>
 * </ul>
 */
public final class TeacherCourseEndpoints implements Endpoints {

    @Override
    public void register(Routes r, Store store) {
        r.get("notice.example", "/apis/notice/myNotices", req -> {
            String puid = req.paramOr("puid", Accounts.puid(req));
            String kw = req.paramOr("kw", "").toLowerCase(Locale.ROOT);
            List<Map<String, Object>> notices = store.table("notices").where(n -> Store.same(n.get("tag"), req.param("tag"))
                    && (Store.same(n.get("senderPuid"), puid) || holds(n.get("topuids"), puid) || holds(n.get("touids"), puid))
                    && String.valueOf(n.get("title")).toLowerCase(Locale.ROOT).contains(kw));
            java.util.Collections.reverse(notices);
            return Envelope.list(notices, req.intParam("page", 1), req.intParam("pageSize", 0));
        });
        r.post("mooc1-api*", "/course/phone/start-again", req -> {
            Map<String, Object> source = store.table("courses").get(req.param("courseId"));
            String name = req.paramOr("courseName", "").trim();
            if (source == null || name.isEmpty() || !Store.same(source.get("createrid"), Accounts.puid(req))) {
                return Json.obj("status", 0, "msg", "not a course of yours or name missing");
            }
            Map<String, Object> course = new LinkedHashMap<>(source);
            course.remove("id");
            course.put("name", name);
            course.put("beginTime", req.longParam("beginTime", 0));
            course.put("endTime", req.longParam("endTime", 0));
            course = store.table("courses").insert(course);
            store.table("clazzes").insert(Json.obj("courseId", course.get("id"), "name", "默认班级", "chatid", "", "bbsid", ""));
            for (Map<String, Object> chapter : store.table("courseChapters").find("courseId", source.get("id"))) {
                Map<String, Object> copy = new LinkedHashMap<>(chapter);
                copy.remove("id");
                copy.put("courseId", course.get("id"));
                store.table("courseChapters").insert(copy);
            }
            return Json.obj("status", 1, "msg", "");
        });
        r.post("notes.example", "/api/addNoteResource", req -> {
            Map<String, Object> course = store.table("courses").get(req.param("courseId"));
            Object notes = Json.parse(req.paramOr("data", "[]"));
            if (course == null || !CourseEndpoints.isTeacher(store, course, Accounts.puid(req))
                    || !(notes instanceof List) || ((List<?>) notes).isEmpty()) {
                return Json.obj("status", 0, "msg", "not a course of yours or no notes");
            }
            for (Object note : (List<?>) notes) {
                int label = 1 + store.table("courseChapters").where(c -> Store.same(c.get("courseId"), course.get("id"))
                        && Store.same(c.get("layer"), 1)).size();
                store.table("courseChapters").insert(Json.obj("courseId", course.get("id"), "name", ((Map<?, ?>) note).get("name"),
                        "label", String.valueOf(label), "layer", 1, "parentnodeid", "0", "link", ((Map<?, ?>) note).get("link")));
            }
            return Json.obj("status", 1, "msg", "");
        });
    }

    /** Whether the comma separated ids hold the id. */
    private static boolean holds(Object ids, String id) {
        return java.util.Arrays.asList(String.valueOf(ids).split(",")).contains(id);
    }
}
