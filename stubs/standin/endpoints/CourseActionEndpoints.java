// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * Course screens' actions (a stand-in server part): what a student's course page and its tabs, the class activities,
 * the teacher's course page and its manage screens post and read.
 * <ul>
 * <li>Student course: GET learn* /api/imageCookie?param (a mirror course's sign-in check) {status:"0"} while an account
 * is signed in (table sessions), else {status:"1"}; POST mobilelearn* /ppt/taskAPI/addIosUnintForStu (fid, courseId,
 * uid, isfidios, iscourseIos, clazzIds) keeps the mirror course of the account in table mirrorCourses {courseId, uid,
 * fid, isfidios, iscourseIos, clazzIds}; {result:1}. GET mooc1-api* /teachingClassPhoneManage/phone/getallteacher_stu
 * ?courseId&amp;clazzId {result:1, data:{teamTeacherData: the course's creator and its teachers (courseTeachers of
 * memberType other than 2), teamAssistantData: its assistants (memberType 2)}} as {uid, userId, name}.</li>
 * <li>Class activities (tables courseActives and missionGroups, as ClassTaskEndpoints lists them): GET mobilelearn*
 * (setdel also learning.service.example) /ppt/taskAPI/setdel?aid&amp;status and /ppt/taskAPI/batchsetdel?aids (comma
 * separated)&amp;status delete those activities {status:1, message}; POST /ppt/taskAPI/moveActive (aids, planId) files
 * them under that group (groupId) {status:1, messages}; POST /ppt/taskAPI/savetp (name, courseId, uid) adds a group
 * {status:1, id, name}; POST /ppt/taskAPI/deltp (id) deletes a group (its activities go back to group 0) or, for an
 * activity's id (a teacher's own mission), that activity {status:1, result:1}; an unknown id {status:0, result:0,
 * msg}.</li>
 * <li>Course manage page: GET learn* /api/leftSlip?id (a course id) deletes the signed-in account's course with its
 * classes (tables courses, clazzes) {result:1, msg}; another's course {result:0, errorMsg}. GET learn*
 * /api/deleteAssistant?id (the course)&amp;id2 (a courseTeachers row) takes that teacher or assistant off the course
 * {status:true, msg}; an unknown one {status:false, errorMsg}.</li>
 * <li>A course's slides (table coursePpts {courseId, aid, paid, title, type 4 = folder, shareType, topsign}, as
 * getPPTFileList lists them): POST mobilelearn*, courseapi.example /widget/teachingPlan/createPPTFolder (courseId,
 * name, shareType, parentFolderId) adds a folder {result:1, msg, data:{aid}}; /updatePPTFolderStatus (folderId,
 * shareType, parentFolderId, name) renames it and sets its sharing; /fileSetTop (courseId, activeId, topsign) pins or
 * unpins an item; /movePPTFiles (activeIds, fromFileId, toFileId, courseId) moves items into folder toFileId; each
 * {result:1, msg}, or {result:0, errorMsg} for a blank name or an unknown item.</li>
 * <li>My courses: POST mooc1-api* /mycourse/cataLogReName (name, cfid) renames the account's Home course-list folder
 * (table courseFolders, as /api/backClazzData lists it) {result:1, msg}; a blank name or another's folder {result:0,
 * errorMsg}.</li>
 * <li>Editing a course: POST mooc1-api* /phone/coursecontroller/editcourseinfo (courseId, name, teachers, schools)
 * saves the name, teacher and description of a course the account created (table courses) {result:1, data: the course
 * as a resource}; a blank name or another's course {result:0, errorMsg}.</li>
 * </ul>
 */
public final class CourseActionEndpoints implements Endpoints {
    private static final String MOOC = "mooc1-api*";
    private static final String LEARN = "mobilelearn*";

    @Override
    public void register(Routes r, Store store) {
        r.get("learn*", "/api/imageCookie", req ->
                Json.obj("status", Accounts.current(req) == null ? "1" : "0", "msg", ""));
        r.post(LEARN, "/ppt/taskAPI/addIosUnintForStu", req -> {
            store.table("mirrorCourses").deleteWhere(m -> Store.same(m.get("courseId"), req.param("courseId"))
                    && Store.same(m.get("uid"), req.param("uid")));
            store.table("mirrorCourses").insert(Json.obj("courseId", req.param("courseId"), "uid", req.param("uid"),
                    "fid", req.param("fid"), "isfidios", req.param("isfidios"), "iscourseIos", req.param("iscourseIos"),
                    "clazzIds", req.param("clazzIds")));
            return Json.obj("result", 1, "msg", "");
        });
        r.get(MOOC, "/teachingClassPhoneManage/phone/getallteacher_stu", req -> {
            Map<String, Object> course = store.table("courses").get(req.param("courseId"));
            if (course == null) {
                return Json.obj("result", 0, "msg", "no such course");
            }
            List<Object> teachers = new ArrayList<>();
            Map<String, Object> creator = Accounts.byId(store, course.get("createrid"));
            teachers.add(Json.obj("uid", course.get("createrid"), "userId", course.get("createrid"),
                    "name", creator == null ? course.get("teacherfactor") : creator.get("name")));
            List<Object> assistants = new ArrayList<>();
            for (Map<String, Object> t : store.table("courseTeachers").find("courseId", course.get("id"))) {
                (Store.same(t.get("memberType"), 2) ? assistants : teachers).add(Json.obj("uid", t.get("puid"),
                        "userId", t.get("puid"), "name", t.get("personName")));
            }
            return Json.obj("result", 1, "msg", "", "data", Json.obj("teamTeacherData", teachers, "teamAssistantData", assistants));
        });
        r.get("learn*", "/api/leftSlip", req -> {
            Map<String, Object> course = store.table("courses").get(req.param("id"));
            if (course == null || !Store.same(course.get("createrid"), Accounts.puid(req))) {
                return Json.obj("result", 0, "errorMsg", "not a course of yours");
            }
            store.table("courses").delete(course.get("id"));
            store.table("clazzes").deleteWhere(c -> Store.same(c.get("courseId"), course.get("id")));
            return Json.obj("result", 1, "msg", "deleted");
        });
        r.get("learn*", "/api/deleteAssistant", req -> {
            int gone = store.table("courseTeachers").deleteWhere(t -> Store.same(t.get("id"), req.param("id2"))
                    && Store.same(t.get("courseId"), req.param("id")));
            return gone == 0 ? Json.obj("status", false, "errorMsg", "not a teacher of the course")
                    : Json.obj("status", true, "msg", "deleted");
        });
        r.post(MOOC, "/mycourse/cataLogReName", req -> {
            Map<String, Object> folder = store.table("courseFolders").get(req.param("cfid"));
            String name = req.paramOr("name", "").trim();
            if (folder == null || name.isEmpty() || !Store.same(folder.get("puid"), Accounts.puid(req))) {
                return Json.obj("result", 0, "errorMsg", "no such folder of yours");
            }
            store.table("courseFolders").update(folder.get("id"), Json.obj("name", name));
            return Json.obj("result", 1, "msg", "renamed");
        });
        r.post(MOOC, "/phone/coursecontroller/editcourseinfo", req -> {
            Map<String, Object> course = store.table("courses").get(req.param("courseId"));
            String name = req.paramOr("name", "").trim();
            if (course == null || name.isEmpty() || !Store.same(course.get("createrid"), Accounts.puid(req))) {
                return Json.obj("result", 0, "errorMsg", "not a course of yours");
            }
            Map<String, Object> saved = store.table("courses").update(course.get("id"), Json.obj("name", name,
                    "teacherfactor", req.paramOr("teachers", ""), "schools", req.paramOr("schools", "")));
            return Json.obj("result", 1, "msg", "", "data", CourseEndpoints.resourceOf(saved));
        });
        String slides = LEARN + ",courseapi.example";
        r.post(slides, "/widget/teachingPlan/createPPTFolder", req -> {
            String name = req.paramOr("name", "").trim();
            if (name.isEmpty()) {
                return Json.obj("result", 0, "errorMsg", "no name");
            }
            long aid = store.nextId();
            store.table("coursePpts").insert(Json.obj("courseId", req.param("courseId"), "aid", aid,
                    "paid", Long.parseLong(req.paramOr("parentFolderId", "0")), "title", name, "type", 4,
                    "shareType", req.intParam("shareType", 0), "topsign", 0));
            return Json.obj("result", 1, "msg", "created", "data", Json.obj("aid", aid));
        });
        r.post(slides, "/widget/teachingPlan/updatePPTFolderStatus", req -> {
            String name = req.paramOr("name", "").trim();
            return name.isEmpty() ? Json.obj("result", 0, "errorMsg", "no name")
                    : changed(store, req.param("folderId"), Json.obj("title", name, "shareType", req.intParam("shareType", 0)));
        });
        r.post(slides, "/widget/teachingPlan/fileSetTop", req ->
                changed(store, req.param("activeId"), Json.obj("topsign", req.intParam("topsign", 0))));
        r.post(slides, "/widget/teachingPlan/movePPTFiles", req ->
                changed(store, req.param("activeIds"), Json.obj("paid", Long.parseLong(req.paramOr("toFileId", "0")))));
        r.get(LEARN + ",learning.service.example", "/ppt/taskAPI/setdel", req -> deleted(store, req.param("aid")));
        r.get(LEARN, "/ppt/taskAPI/batchsetdel", req -> deleted(store, req.param("aids")));
        r.post(LEARN, "/ppt/taskAPI/moveActive", req -> {
            for (String aid : req.paramOr("aids", "").split(",")) {
                store.table("courseActives").update(aid, Json.obj("groupId", req.param("planId")));
            }
            return Json.obj("status", 1, "messages", "");
        });
        r.post(LEARN, "/ppt/taskAPI/savetp", req -> {
            String name = req.paramOr("name", "").trim();
            if (name.isEmpty()) {
                return Json.obj("status", 0, "messages", "no name");
            }
            Map<String, Object> group = store.table("missionGroups").insert(Json.obj("courseId", req.param("courseId"),
                    "uid", req.param("uid"), "name", name));
            return Json.obj("status", 1, "messages", "", "id", group.get("id"), "name", name);
        });
        r.post(LEARN, "/ppt/taskAPI/deltp", req -> {
            String id = req.param("id");
            if (store.table("missionGroups").delete(id)) {
                for (Map<String, Object> a : store.table("courseActives").where(a -> Store.same(a.get("groupId"), id))) {
                    store.table("courseActives").update(a.get("id"), Json.obj("groupId", 0));
                }
            } else if (!store.table("courseActives").delete(id)) {
                return Json.obj("status", 0, "result", 0, "msg", "no such group or activity");
            }
            return Json.obj("status", 1, "result", 1, "messages", "", "msg", "");
        });
    }

    /** Deletes the activities of the comma separated ids; {status:1, message}. */
    private static Map<String, Object> deleted(Store store, String ids) {
        for (String aid : (ids == null ? "" : ids).split(",")) {
            store.table("courseActives").delete(aid);
        }
        return Json.obj("status", 1, "message", "", "messages", "");
    }

    /** Changes the slides (coursePpts) of the comma separated aids; {result:1, msg}, {result:0, errorMsg} when none is found. */
    private static Map<String, Object> changed(Store store, String aids, Map<String, Object> changes) {
        int found = 0;
        for (String aid : (aids == null ? "" : aids).split(",")) {
            for (Map<String, Object> ppt : store.table("coursePpts").find("aid", aid)) {
                store.table("coursePpts").update(ppt.get("id"), changes);
                found++;
            }
        }
        return found == 0 ? Json.obj("result", 0, "errorMsg", "no such courseware") : Json.obj("result", 1, "msg", "saved");
    }
}
