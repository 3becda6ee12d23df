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
 * More course screens (tables of CourseEndpoints: courses, clazzes, clazzMembers, courseTeachers).
 * <ul>
 * <li>Ended courses: GET mooc1-api* /api/myFiledCourse?page lists the account's classes that are filed (clazzes
 * isfiled 1), as resources {result:1, msg, channelList:[{cataid 100000002, key: the class id, cfid -1, content: the class
 * with its course}]}, then the filed classes of the courses it teaches, each as /api/backClazzData answers a taught
 * course (key "tea_" + course id, content: the course, roletype 1, named by the class, clazz: [that class]) (all on page 1).</li>
 * <li>Lesson plans (table teachPlans {courseId, uid, name, url}): GET mobilelearn* /ppt/planAPI/list?uid&amp;courseId
 * {result:1, data:[{id, name, url}] that user's plans of the course}.</li>
 * <li>A class's invite code: GET mooc1-api* /api/clsInviteCode?id {data:[{id, invitecode, qrcode: its QR picture's
 * address, ClassExtraEndpoints' /api/classQrCode}]}: the class's inviteCode, given the first time it is asked for (8
 * digits) and kept in the class; {data:[]} for an unknown class.</li>
 * <li>Removing from my course list: POST mooc1-api* /mycourse/batchDelete (myCourseIds [{type 1: a class (classId) /
 * 0: a course (courseId)}]) drops the account's membership of each class; a course it created is deleted, one it
 * co-teaches drops its courseTeachers row; {result:1}.</li>
 * </ul>
 */
public final class CourseExtraEndpoints implements Endpoints {
    private static final String MOOC = "mooc1-api*";

    @Override
    @SuppressWarnings("unchecked")
    public void register(Routes r, Store store) {
        r.get(MOOC, "/api/myFiledCourse", req -> {
            List<Object> channels = new ArrayList<>();
            for (Map<String, Object> member : req.page() > 1 ? new ArrayList<Map<String, Object>>()
                    : store.table("clazzMembers").find("puid", Accounts.puid(req))) {
                Map<String, Object> clazz = store.table("clazzes").get(member.get("clazzId"));
                if (clazz != null && Store.same(clazz.get("isfiled"), 1)) {
                    Map<String, Object> content = CourseEndpoints.clazzJson(store, clazz);
                    content.put("cpi", member.get("personid"));
                    content.put("roletype", 3);
                    content.put("isfiled", 1);
                    channels.add(Json.obj("cataid", "100000002", "key", String.valueOf(clazz.get("id")), "cfid", -1,
                            "topsign", 0, "content", content));
                }
            }
            for (Map<String, Object> clazz : req.page() > 1 ? new ArrayList<Map<String, Object>>() : store.table("clazzes").find("isfiled", 1)) {
                Map<String, Object> course = store.table("courses").get(clazz.get("courseId"));
                if (course != null && CourseEndpoints.isTeacher(store, course, Accounts.puid(req))) {
                    Map<String, Object> content = CourseEndpoints.taughtCourse(course);
                    content.put("name", clazz.get("name"));
                    content.put("isfiled", 1);
                    content.put("clazz", Json.list(CourseEndpoints.taughtClass(store, clazz)));
                    channels.add(Json.obj("cataid", "100000002", "key", "tea_" + course.get("id"), "cfid", -1,
                            "topsign", 0, "content", content));
                }
            }
            return Json.obj("result", 1, "msg", "", "channelList", channels);
        });
        r.get("mobilelearn*", "/ppt/planAPI/list", req -> {
            List<Object> plans = new ArrayList<>();
            for (Map<String, Object> plan : store.table("teachPlans").where(p -> Store.same(p.get("courseId"), req.param("courseId"))
                    && Store.same(p.get("uid"), req.param("uid")))) {
                plans.add(Json.obj("id", plan.get("id"), "name", plan.get("name"), "url", plan.get("url")));
            }
            return Envelope.data(plans);
        });
        r.get(MOOC, "/api/clsInviteCode", req -> {
            Map<String, Object> clazz = store.table("clazzes").get(req.param("id"));
            if (clazz == null) {
                return Json.obj("data", Json.list());
            }
            if (clazz.get("inviteCode") == null) {
                clazz = store.table("clazzes").update(clazz.get("id"), Json.obj("inviteCode",
                        String.valueOf(10000000 + (store.nextId() * 7919) % 90000000)));
            }
            Object code = clazz.get("inviteCode");
            return Json.obj("data", Json.list(Json.obj("id", clazz.get("id"), "invitecode", code,
                    "qrcode", req.baseUrl() + "/api/classQrCode?invitecode=" + code)));
        });
        r.post(MOOC, "/mycourse/batchDelete", req -> {
            String puid = Accounts.puid(req);
            for (Object one : (List<Object>) Json.parse(req.paramOr("myCourseIds", "[]"))) {
                Map<String, Object> id = (Map<String, Object>) one;
                if (Store.same(id.get("type"), 1)) {
                    store.table("clazzMembers").deleteWhere(m -> Store.same(m.get("clazzId"), id.get("classId")) && Store.same(m.get("puid"), puid));
                } else {
                    Map<String, Object> course = store.table("courses").get(id.get("courseId"));
                    if (course != null && Store.same(course.get("createrid"), puid)) {
                        store.table("courses").delete(course.get("id"));
                    }
                    store.table("courseTeachers").deleteWhere(t -> Store.same(t.get("courseId"), id.get("courseId")) && Store.same(t.get("puid"), puid));
                }
            }
            return Envelope.ok("");
        });
    }
}
