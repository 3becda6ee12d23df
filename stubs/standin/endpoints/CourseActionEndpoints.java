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
    }
}
