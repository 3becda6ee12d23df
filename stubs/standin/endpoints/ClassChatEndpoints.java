// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * A class's groups and class list actions, and its class chat (a stand-in server part; tables of CourseEndpoints:
 * courses, clazzes {chatid, isfiled}, clazzMembers, classGroups; of ClassTaskEndpoints: courseActives).
 * <ul>
 * <li>Class groups: POST mooc1-api* /teachingClassPhoneManage/phone/disMissClsInnerGroup (courseId, classId,
 * clsInnerGroupId) dismisses that group of the class (table classGroups); its members are left in no group (groupId 0)
 * {result:1, status:true, msg}; an unknown group {result:0, status:false, msg}.</li>
 * <li>The class list: POST mooc1-api* /teachingClassPhoneManage/phone/updateClassFiled (courseId, classId, isfiled)
 * keeps the class's isfiled (1: the class is filed, /gas/course no longer lists it, its members find it in the ended
 * courses) {result:1, status:true, msg}; a class not of that course, or a course the account does not teach,
 * {result:0, status:false, msg}. POST mobilelearn* /ppt/taskAPI/addIosUnint (fid, courseId, uid, isfidios,
 * iscourseIos, clazzIds), sent by the teacher's class list on each load, keeps the course's classes of that teacher in
 * table mirrorCourses {courseId, uid, fid, isfidios, iscourseIos, clazzIds} as addIosUnintForStu does; {result:1}.</li>
 * <li>A class chat's details: GET mooc1-api* /teachingClassPhoneManage/phone/check-clazz-chat?courseId&amp;clazzId
 * {result:1, msg: "The class &lt;name&gt; has its chat &lt;chatid&gt;", data:{chatid}} for a class of the course with a
 * chat, else {result:0, errorMsg}. GET uc* /inter/classSpace/addSycnClass?courseid&amp;chatId&amp;clazzid links a
 * course to a chat (table chatCourses {chatId, courseId, clazzId}) {result:1}; GET v0* /inter/classSpace/getSycnClass
 * ?chatId {result:1, data:{list:[{courseid, name}]}}: the courses of the classes whose chat it is and those linked to
 * it.</li>
 * <li>The class chat: POST learn* /widget/CWareDataController/overFeedback (courseId, classId, activeId, chatid) ends
 * the student feedback activeId of that class (courseActives status 2) and, for a chat of table chatGroups, takes
 * activeId out of its description (desc, also on the IM service) and sets stuFeedback 0 {result:1, msg}; an unknown
 * activity {result:0, errorMsg}. GET apps* /punch-class/api/punch/{classId}/count {result:1, data: the class's
 * check-in tasks (table classPunches {classId, title})}. GET mobilelearn* /ppt/beginsAPI/isupCrouse?tpid&amp;chartId
 * {status:1, data:{id, name}: the class whose chat chartId is, while one of its activities is under way (courseActives
 * status 1)}, else {status:0, message}.</li>
 * </ul>
 */
public final class ClassChatEndpoints implements Endpoints {
    private static final String MOOC = "mooc1-api*";
    private static final String MANAGE = "/teachingClassPhoneManage/phone/";

    @Override
    public void register(Routes r, Store store) {
        r.post(MOOC, MANAGE + "disMissClsInnerGroup", req -> {
            Map<String, Object> group = store.table("classGroups").get(req.param("clsInnerGroupId"));
            if (group == null || !Store.same(group.get("clazzId"), req.param("classId"))) {
                return answer(false, "no such group");
            }
            for (Map<String, Object> member : store.table("clazzMembers").find("groupId", group.get("id"))) {
                store.table("clazzMembers").update(member.get("id"), Json.obj("groupId", 0));
            }
            store.table("classGroups").delete(group.get("id"));
            return answer(true, "");
        });
        r.post(MOOC, MANAGE + "updateClassFiled", req -> {
            Map<String, Object> clazz = store.table("clazzes").get(req.param("classId"));
            Map<String, Object> course = store.table("courses").get(req.param("courseId"));
            if (clazz == null || course == null || !Store.same(clazz.get("courseId"), course.get("id"))
                    || !CourseEndpoints.isTeacher(store, course, Accounts.puid(req))) {
                return answer(false, "no such class of a course you teach");
            }
            store.table("clazzes").update(clazz.get("id"), Json.obj("isfiled", req.intParam("isfiled", 0)));
            return answer(true, "");
        });
        r.post("mobilelearn*", "/ppt/taskAPI/addIosUnint", req -> {
            store.table("mirrorCourses").deleteWhere(m -> Store.same(m.get("courseId"), req.param("courseId"))
                    && Store.same(m.get("uid"), req.param("uid")));
            store.table("mirrorCourses").insert(Json.obj("courseId", req.param("courseId"), "uid", req.param("uid"),
                    "fid", req.param("fid"), "isfidios", req.param("isfidios"), "iscourseIos", req.param("iscourseIos"),
                    "clazzIds", req.param("clazzIds")));
            return Json.obj("result", 1, "status", 1, "msg", "");
        });
        r.get(MOOC, MANAGE + "check-clazz-chat", req -> {
            Map<String, Object> clazz = store.table("clazzes").get(req.param("clazzId"));
            if (clazz == null || !Store.same(clazz.get("courseId"), req.param("courseId"))
                    || String.valueOf(clazz.get("chatid") == null ? "" : clazz.get("chatid")).isEmpty()) {
                return Envelope.error("the class has no chat");
            }
            Map<String, Object> answer = Envelope.data(Json.obj("chatid", clazz.get("chatid")));
            answer.put("msg", "The class " + clazz.get("name") + " has its chat " + clazz.get("chatid"));
            return answer;
        });
        r.get("uc*", "/inter/classSpace/addSycnClass", req -> {
            store.table("chatCourses").deleteWhere(c -> Store.same(c.get("chatId"), req.param("chatId"))
                    && Store.same(c.get("courseId"), req.param("courseid")));
            store.table("chatCourses").insert(Json.obj("chatId", req.param("chatId"), "courseId", req.param("courseid"),
                    "clazzId", req.param("clazzid")));
            return Envelope.ok("");
        });
        r.get("v0*", "/inter/classSpace/getSycnClass", req -> {
            Map<Object, Object> courseIds = new LinkedHashMap<>();
            for (Map<String, Object> clazz : store.table("clazzes").find("chatid", req.param("chatId"))) {
                courseIds.put(String.valueOf(clazz.get("courseId")), true);
            }
            for (Map<String, Object> link : store.table("chatCourses").find("chatId", req.param("chatId"))) {
                courseIds.put(String.valueOf(link.get("courseId")), true);
            }
            List<Object> list = new ArrayList<>();
            for (Object id : courseIds.keySet()) {
                Map<String, Object> course = store.table("courses").get(id);
                if (course != null) {
                    list.add(Json.obj("courseid", String.valueOf(course.get("id")), "name", course.get("name")));
                }
            }
            return Envelope.data(Json.obj("list", list));
        });
        r.post("learn*", "/widget/CWareDataController/overFeedback", req -> {
            Map<String, Object> active = store.table("courseActives").get(req.param("activeId"));
            if (active == null || !Store.same(active.get("clazzId"), req.param("classId"))) {
                return Envelope.error("no such activity");
            }
            store.table("courseActives").update(active.get("id"), Json.obj("status", 2));
            Map<String, Object> chat = store.table("chatGroups").get(req.param("chatid"));
            if (chat != null && String.valueOf(chat.get("desc")).startsWith("{")) {
                Map<String, Object> desc = Json.parseObject(String.valueOf(chat.get("desc")));
                desc.remove("activeId");
                desc.put("stuFeedback", 0);
                store.table("chatGroups").update(chat.get("id"), Json.obj("desc", Json.write(desc)));
                ChatEndpoints.imService("changeGroupInfo", new Class<?>[]{String.class, String.class, String.class},
                        String.valueOf(chat.get("id")), null, Json.write(desc));
            }
            return Envelope.ok("");
        });
        r.get("apps*", "/punch-class/api/punch/{classId}/count", req ->
                Envelope.data(store.table("classPunches").find("classId", req.param("classId")).size()));
        r.get("mobilelearn*", "/ppt/beginsAPI/isupCrouse", req -> {
            for (Map<String, Object> clazz : store.table("clazzes").find("chatid", req.param("chartId"))) {
                if (!store.table("courseActives").where(a -> Store.same(a.get("clazzId"), clazz.get("id"))
                        && Store.same(a.get("status"), 1)).isEmpty()) {
                    return Json.obj("status", 1, "message", "", "data", Json.obj("id", String.valueOf(clazz.get("id")),
                            "name", clazz.get("name")));
                }
            }
            return Json.obj("status", 0, "message", "no lesson under way");
        });
    }

    /** CourseBaseResponse: {result, status, msg}. */
    private static Map<String, Object> answer(boolean done, String msg) {
        return Json.obj("result", done ? 1 : 0, "status", done, "msg", msg, "errorMsg", done ? "" : msg);
    }
}
