// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * Course part (courses, chapters, activities, courseware, open courses).
 * <ul>
 * <li>Chapter order: POST mooc1-api* /phone/edit/sortchapter {courseid, data} is kept in table chapterSort; {result:1}.</li>
 * <li>Activity groups: POST mobilelearn* /ppt/taskAPI/addtp (course: courseId) and /ppt/groupAPI/addtp (chat group:
 * groupId) with {uid, name} add to table missionGroups; {result:1, data:{id}}. POST /ppt/taskAPI/updatetp and
 * /ppt/groupAPI/updatetp {id, name} rename a group or a courseware item (table renames keeps each rename); {result:1}.</li>
 * <li>Open courses: GET opencourse.example /api/recommend?page&amp;pageSize lists table openCourses as {result:1, data:[...]}.</li>
 * <li>Course resource library: GET mooc1-api* /phone/data/teacher-datalist?courseId&amp;rootId&amp;require&amp;pageNum lists
 * table courseData (rows of that course and folder, rootId "0" = top; dataName containing require, the app's "null"
 * meaning none) as {result:1, data:[...]} by pages of 20 (pageNum 0 = the first). GET /phone/data/mkdir?courseId&amp;dataName&amp;rootId&amp;isOpen adds a folder row
 * (cataid 100000017, dataType afolder, content = the folder's JSON: cfid, folderName, isOpen, pid); {result:1, data:{dataId}}.
 * GET /phone/data/dataReNameNew?dataId&amp;dataName[&amp;isOpen] renames that row (and its folder content); {result:1},
 * or {result:0} for an unknown dataId. POST /phone/data/forwardData (courseId, rootId, dataStr {selectInfo: the resources,
 * as a JSON text}) adds each resource (cataid, key, content) as a row of that folder, dataName its content's resTitle,
 * title or name; {status:true}.</li>
 * <li>Courses and classes (tables courses {id, name, teacherfactor, imageurl, createrid}, clazzes {id, courseId, name,
 * chatid, bbsid}, clazzMembers {clazzId, courseId, puid, name, personid, groupId, integral}, courseTeachers {courseId,
 * puid, personName}): GET mooc1-api* /api/backClazzData lists the signed-in account's classes (key = class id) and
 * the courses it created or teaches (key "tea_" + course id) as resources {result:1, mcode, channelList:[{cataid
 * 100000002, key, cfid (-1, or the folder CourseListEndpoints filed it in), content:{...}}], showEndCourse: 1 when
 * some of its classes or of the courses it teaches are filed (isfiled 1, left out here; stuEndCourse and
 * teacherEndCourse: 1 for the one and the other)}; /api/haveElectiveCourse {haveElectiveCourse};
 * /api/studentInClazz?classId&amp;courseId {data:[the account's memberships of that course, of that class when classId is given]};
 * /api/clazz?classId {data:[the class with its course and the course's chapters (table courseChapters {courseId, name,
 * label, layer, parentnodeid}) as knowledge.data]}; /api/course?classId&amp;courseId {data:[the course with its chapters as
 * knowledge.data]}; /phone/moocAnalysis/coursedetails-std-client?courseId&amp;classId
 * {result:1, data:[{left, right}] the class, its teacher, the joining time and the number of activities};
 * /api/course/redcount?uid {result:1, data:[{courseId, classId, count: activities of the class not looked at}]};
 * /gas/coursesetting?courseid {data: the course's rows of table courseSettings (rights, as CourseAuthority)}; verifyBindStatus (passport.example /api/verifyBindStatus, mooc1-api*
 * /api/student/verifyBindStatus) {result:true, type: 1 (the account has a studentNumber) or 2, schoolname, uname}.</li>
 * <li>Creating and managing a course: POST mooc1-api* /phone/coursecontroller/create (name, teacher, catalogId) adds a
 * course created by the account {result:1, data: its resource}; POST /phone/coursecontroller/clone?courseId (courseName)
 * copies the course and its chapters under that name for the account, with a new class "默认班级" {status:1, data: its
 * resource, content.clazz listing that class [{clazzId, clazzName, clazzStudentCount, chatid}]}; GET mooc1-api.coursehub.example /gas/course?id
 * {data:[the course with clazz:{data:[its classes not filed, in their kept order]}, knowledge:{data:[its chapters]}]}; /teachingClassPhoneManage/phone/getTeacher?courseId {result:1,
 * isCreater, clonecourse:1, cloneJson:{cloneCourseUrl: that clone address}, data:{teamTeacherList: the creator and courseTeachers, teamAssistantList: the courseTeachers of memberType 2}};
 * /teachingClassPhoneManage/phone/courseManage-permissionSettings?courseId&amp;userid (else the caller) {status:true and
 * every right 1, data:[those rights]} for a teacher of the course, else {status:false}; study-api* /apis/config/courseClass/getSynActiveToOtherClassEnable
 * ?courseId {result:1, data: the course's synActive}; /apis/active/courseOffered/getCourseOffered?courseId {result:1,
 * data:{activityTranMode}}.</li>
 * <li>Activities (table courseActives {courseId, clazzId, nameOne, activeType, status 1 = under way / 2 = ended, extraInfo,
 * description, startTime}; looks in activeLooks {activeId, uid}): GET mobilelearn* /ppt/activeAPI/taskactivelist?courseId&amp;classId
 * &amp;uid {status:1, activeList:[...], groupList:[the ungrouped group 0 and the course's missionGroups]}; /ppt/activeAPI/courseactivelist?puid&amp;status&amp;page&amp;pageSize
 * {status:1, underWayCount, finishCount, data: the activities of the account's classes and courses (status 0 = all)};
 * homework (table homeworks {classid, courseId, title, workType, status}): GET mooc1-api* /api/homeworkList?puid
 * &amp;workType&amp;limit&amp;offset {result:true, data:[homeworks of the account's classes]}.</li>
 * <li>Courseware folders (table coursePpts {courseId, aid, paid, title, type 4 = folder}): GET learning.example
 * /widget/teachingPlan/getFolderList?courseId&amp;folderId&amp;page&amp;pageSize {result:1, data:{totalCount: pages,
 * list: the folders in that folder}}; GET mooc1-api* /course/phone/square-course-info?courseId&amp;classId {result:1,
 * data:{courseId, courseName, teacherfactor, classId, clazzName, chatid, bbsid, role: 1 for a teacher, else 4 (the class chat
 * takes 1 to 3 for teaching roles)}}.</li>
 * <li>Class management: GET mooc1-api* /teachingClassPhoneManage/phone/fetchClsDetail_client?courseId&amp;classId
 * {result:1, data:{clazzName, studentCount, groupPower and addStudentBycouseSet (1 for the course's teacher),
 * group:[{groupId, groupName, groupStudentCount}]}} (groups:
 * table classGroups {clazzId, groupName}); /getclassperson?classId&amp;innerGroupId&amp;page&amp;pageSize and
 * /fetchClsDetailByHistory_client?classId&amp;innerGroupId&amp;require&amp;page&amp;pageSize {result:1, data:{page,
 * pageCount, allCount, lastClazzPersonId, list:[{uid, personId, name, integral, role}]}} (the members, of that group
 * when innerGroupId is not -1, innerGroupId 0 those in no group, whose name holds require); study-api* /apis/active/courseintegral/changeScore?classid&amp;uid
 * &amp;score adds score to the member's integral {result:1, status:true}.</li>
 * <li>Inviting: POST passport.example /api/addMember (classId, courseId, memberType, memberInfo {memberInfo:[{uid, name,
 * ...}]}) and POST mooc1-api* /api/addClsMultiMember (the same) add each person to the class's clazzMembers, or with no
 * classId to the course's courseTeachers (memberType 1 teacher, 2 assistant); POST mooc1-api* /api/applyMember (the
 * same and msgContent) keeps an application per person in table memberApplies; each {result:1}, or {result:0, errorMsg}
 * when a uid has no account. GET learn.example /api/fetchStuDetail?classId&amp;courseId&amp;memberuid {result:1, data: the
 * person's profile and member: in the class}.</li>
 * <li>Open-course categories: GET opencourse.example /api/categories {result:1, data: table openCourseCategories [{id,
 * name}]}. GET /api/myCourses?type: {result:1, data: the rows of table myOpenCourses {type, seriesid, title, speaker}
 * of that type} (the app sends no account with it).</li>
 * </ul>
 */
public final class CourseEndpoints implements Endpoints {
    private static final String MOOC = "mooc1-api*";
    private static final String LEARN = "mobilelearn*";

    @Override
    @SuppressWarnings("unchecked")
    public void register(Routes r, Store store) {
        r.post(MOOC, "/phone/edit/sortchapter", req -> {
            Map<String, Object> rec = req.fields();
            rec.put("puid", Accounts.puid(req));
            store.table("chapterSort").insert(rec);
            return Envelope.ok("");
        });
        for (String path : new String[]{"/ppt/taskAPI/addtp", "/ppt/groupAPI/addtp"}) {
            r.post(LEARN, path, req -> {
                String name = req.param("name");
                if (name == null || name.isEmpty()) {
                    return Envelope.error("name missing");
                }
                Map<String, Object> group = store.table("missionGroups").insert(Json.obj(
                        "courseId", req.param("courseId"), "groupId", req.param("groupId"),
                        "uid", req.param("uid"), "name", name));
                return Envelope.data(Json.obj("id", String.valueOf(group.get("id"))));
            });
        }
        for (String path : new String[]{"/ppt/taskAPI/updatetp", "/ppt/groupAPI/updatetp"}) {
            r.post(LEARN, path, req -> {
                String id = req.param("id");
                String name = req.param("name");
                if (id == null || name == null || name.isEmpty()) {
                    return Envelope.error("id or name missing");
                }
                Map<String, Object> group = store.table("missionGroups").get(id);
                if (group != null) {
                    store.table("missionGroups").update(id, Json.obj("name", name));
                }
                store.table("renames").insert(Json.obj("targetId", id, "name", name));
                return Envelope.ok("");
            });
        }
        r.get(MOOC, "/phone/data/teacher-datalist", req -> {
            String courseId = req.param("courseId");
            String rootId = req.param("rootId");
            String require = "null".equals(req.param("require")) ? "" : req.paramOr("require", "");
            Map<String, Object> answer = Envelope.ok("");
            answer.put("data", Store.page(store.table("courseData").where(row -> Store.same(row.get("courseId"), courseId)
                    && Store.same(row.get("rootId"), rootId)
                    && String.valueOf(row.get("dataName")).contains(require)), Math.max(1, req.intParam("pageNum", 1)), 20));
            return answer;
        });
        r.get(MOOC, "/phone/data/mkdir", req -> {
            String name = req.param("dataName");
            if (name == null || name.isEmpty()) {
                return Envelope.error("dataName missing");
            }
            Map<String, Object> folder = store.table("courseData").insert(Json.obj(
                    "courseId", req.param("courseId"), "rootId", req.param("rootId"), "dataName", name,
                    "cataid", "100000017", "dataType", req.paramOr("dataType", "afolder"), "isOpen", req.param("isOpen"),
                    "personId", Accounts.puid(req)));
            folder.put("dataId", String.valueOf(folder.get("id")));
            folder.put("content", Json.write(Json.obj("cfid", folder.get("id"), "folderName", name,
                    "isOpen", req.param("isOpen"), "pid", folder.get("rootId"))));
            return Envelope.data(Json.obj("dataId", folder.get("dataId")));
        });
        r.get(MOOC, "/phone/data/dataReNameNew", req -> {
            String name = req.param("dataName");
            Map<String, Object> row = store.table("courseData").findOne("dataId", req.param("dataId"));
            if (row == null || name == null || name.isEmpty()) {
                return Envelope.error("no such data or name missing");
            }
            Map<String, Object> changes = Json.obj("dataName", name);
            if (req.param("isOpen") != null) {
                changes.put("isOpen", req.param("isOpen"));
            }
            if (row.get("content") != null) {
                Map<String, Object> content = Json.obj();
                Object old = Json.parse(String.valueOf(row.get("content")));
                if (old instanceof Map) {
                    content.putAll((Map<String, Object>) old);
                }
                content.put("folderName", name);
                if (req.param("isOpen") != null) {
                    content.put("isOpen", req.param("isOpen"));
                }
                changes.put("content", Json.write(content));
            }
            store.table("courseData").update(row.get("id"), changes);
            return Envelope.ok("");
        });
        r.post(MOOC, "/phone/data/forwardData", req -> {
            Object info = ((Map<String, Object>) Json.parse(req.paramOr("dataStr", "{}"))).get("selectInfo");
            List<Object> resources = (List<Object>) (info instanceof String ? Json.parse((String) info) : info);
            if (resources == null || resources.isEmpty()) {
                return Json.obj("status", false, "msg", "selectInfo missing");
            }
            for (Object item : resources) {
                Map<String, Object> res = (Map<String, Object>) item;
                Map<String, Object> content = Json.parseObject(String.valueOf(res.get("content")));
                Object name = content.get("resTitle") != null ? content.get("resTitle")
                        : content.get("title") != null ? content.get("title") : content.get("name");
                Map<String, Object> row = store.table("courseData").insert(Json.obj("courseId", req.param("courseId"),
                        "rootId", req.param("rootId"), "dataName", name, "cataid", res.get("cataid"), "key", res.get("key"),
                        "content", res.get("content"), "personId", Accounts.puid(req)));
                row.put("dataId", String.valueOf(row.get("id")));
            }
            return Json.obj("status", true, "msg", "");
        });
        r.get("opencourse.example", "/api/recommend", req -> {
            Map<String, Object> answer = Envelope.ok("");
            answer.put("data", Store.page(store.table("openCourses").all(), req.intParam("page", 1), req.intParam("pageSize", 20)));
            return answer;
        });
        r.get("opencourse.example", "/api/categories", req -> Envelope.data(store.table("openCourseCategories").all()));
        r.get("opencourse.example", "/api/myCourses", req -> Envelope.data(store.table("myOpenCourses").find("type", req.param("type"))));
        registerCourses(r, store);
        registerActivities(r, store);
        registerClassManagement(r, store);
    }

    private static final String RIGHTS = "courseData editCoursedata downloadCoursedata paperlibrary notice activity examine qbank"
            + " piyueexam fetchQbankQuestion editQbankQuestion homework piyuework editchapter editwork editexam discuss information"
            + " worklibrary editWorkRelation editExamRelation coursereuse statistics allowedExportQuestion allowedUsePpt courseset";

    private static void registerCourses(Routes r, Store store) {
        r.get(MOOC, "/api/backClazzData", req -> {
            String puid = Accounts.puid(req);
            List<Object> channels = new ArrayList<>();
            int filed = 0;
            int teacherFiled = 0;
            for (Map<String, Object> member : store.table("clazzMembers").find("puid", puid)) {
                Map<String, Object> clazz = store.table("clazzes").get(member.get("clazzId"));
                if (clazz != null && Store.same(clazz.get("isfiled"), 1)) {
                    filed++; // listed by /api/myFiledCourse (CourseExtraEndpoints)
                } else if (clazz != null) {
                    Map<String, Object> content = clazzJson(store, clazz);
                    content.put("cpi", member.get("personid"));
                    content.put("roletype", 3);
                    content.put("isretire", 1);
                    content.put("comeFrom", member.get("comeFrom"));
                    channels.add(Json.obj("cataid", "100000002", "key", String.valueOf(clazz.get("id")), "cfid",
                            CourseListEndpoints.place(store, puid, String.valueOf(clazz.get("id"))),
                            "topsign", Store.same(member.get("topsign"), 1) ? 1 : 0,
                            "content", content));
                }
            }
            for (Map<String, Object> course : store.table("courses").all()) {
                if (isTeacher(store, course, puid) && !Store.same(course.get("isfiled"), 1)) {
                    Map<String, Object> content = taughtCourse(course);
                    List<Object> classes = new ArrayList<>();
                    for (Map<String, Object> clazz : store.table("clazzes").find("courseId", course.get("id"))) {
                        if (Store.same(clazz.get("isfiled"), 1)) {
                            teacherFiled++; // listed by /api/myFiledCourse
                            continue;
                        }
                        classes.add(taughtClass(store, clazz));
                    }
                    content.put("clazz", classes);
                    channels.add(Json.obj("cataid", "100000002", "key", "tea_" + course.get("id"), "cfid",
                            CourseListEndpoints.place(store, puid, "tea_" + course.get("id")),
                            "topsign", Store.same(course.get("topsign"), 1) ? 1 : 0,
                            "content", content));
                }
            }
            // the account's Home-list folders (CourseToolEndpoints /mycourse/createCataLog)
            for (Map<String, Object> folder : store.table("courseFolders").find("puid", puid)) {
                channels.add(CourseToolEndpoints.folderResource(folder, false));
            }
            return Json.obj("result", 1, "msg", "", "mcode", -1, "showEndCourse", filed + teacherFiled > 0 ? 1 : 0,
                    "stuEndCourse", filed > 0 ? 1 : 0, "teacherEndCourse", teacherFiled > 0 ? 1 : 0, "channelList", channels);
        });
        r.get(MOOC, "/api/haveElectiveCourse", req -> Json.obj("haveElectiveCourse",
                !store.table("clazzMembers").where(m -> Store.same(m.get("puid"), Accounts.puid(req)) && Store.same(m.get("comeFrom"), 1)).isEmpty()));
        Routes.Handler bindStatus = req -> {
            Map<String, Object> account = Accounts.current(req);
            boolean bound = account != null && account.get("studentNumber") != null;
            return Json.obj("result", true, "type", bound ? 1 : 2, "schoolname", account == null ? "" : account.get("schoolname"),
                    "uname", account == null ? "" : account.get("uname"));
        };
        r.get("passport.example", "/api/verifyBindStatus", bindStatus);
        r.get(MOOC, "/api/student/verifyBindStatus", bindStatus);
        r.get(MOOC, "/api/studentInClazz", req -> {
            String classId = req.param("classId");
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> member : store.table("clazzMembers").where(m -> Store.same(m.get("puid"), req.param("puid"))
                    && Store.same(m.get("courseId"), req.param("courseId"))
                    && (classId == null || "0".equals(classId) || Store.same(m.get("clazzId"), classId)))) {
                data.add(Json.obj("clazzid", member.get("clazzId"), "personid", member.get("personid"),
                        "createtime", member.get("createTime"), "popupagreement", 0));
            }
            return Json.obj("result", 1, "data", data);
        });
        r.get(MOOC, "/api/clazz", req -> {
            Map<String, Object> clazz = store.table("clazzes").get(req.param("classId"));
            return Json.obj("result", 1, "data", clazz == null ? Json.list() : Json.list(clazzJson(store, clazz)));
        });
        r.get(MOOC, "/api/course", req -> {
            Map<String, Object> course = store.table("courses").get(req.param("courseId"));
            return Json.obj("result", 1, "data", course == null ? Json.list() : Json.list(courseJson(store, course)));
        });
        r.get(MOOC, "/phone/moocAnalysis/coursedetails-std-client", req -> {
            Map<String, Object> clazz = store.table("clazzes").get(req.param("classId"));
            Map<String, Object> course = store.table("courses").get(req.param("courseId"));
            if (clazz == null || course == null) {
                return Envelope.error("no such class");
            }
            Map<String, Object> member = store.table("clazzMembers").findOne("clazzId", clazz.get("id"));
            List<Object> rows = Json.list(Json.obj("left", "Class", "right", clazz.get("name")),
                    Json.obj("left", "Teacher", "right", course.get("teacherfactor")),
                    Json.obj("left", "Activities", "right", String.valueOf(store.table("courseActives").find("clazzId", clazz.get("id")).size())));
            if (member != null) {
                rows.add(Json.obj("left", "Joined", "right", String.valueOf(member.get("createTime"))));
            }
            return Json.obj("result", 1, "status", true, "data", rows);
        });
        r.get(MOOC, "/api/course/redcount", req -> {
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> member : store.table("clazzMembers").find("puid", req.param("uid"))) {
                int count = 0;
                for (Map<String, Object> active : store.table("courseActives").find("clazzId", member.get("clazzId"))) {
                    count += looked(store, active, req.param("uid")) ? 0 : 1;
                }
                data.add(Json.obj("courseId", member.get("courseId"), "classId", member.get("clazzId"), "count", count));
            }
            return Json.obj("result", 1, "data", data);
        });
        r.get(MOOC, "/gas/coursesetting", req -> Json.obj("data", store.table("courseSettings").find("courseid", req.param("courseid", "courseId"))));
        r.post(MOOC, "/phone/coursecontroller/create", req -> {
            String name = req.param("name");
            if (name == null || name.trim().isEmpty()) {
                return Envelope.error("name missing");
            }
            Map<String, Object> account = Accounts.current(req);
            String teacher = req.paramOr("teacher", account == null ? "" : String.valueOf(account.get("name")));
            Map<String, Object> course = store.table("courses").insert(Json.obj("name", name.trim(), "teacherfactor", teacher,
                    "imageurl", "", "createrid", Accounts.puid(req), "catalogId", req.param("catalogId"), "synActive", 0,
                    "activityTranMode", 0));
            Map<String, Object> answer = Envelope.ok("");
            answer.put("data", resourceOf(course));
            return answer;
        });
        r.post(MOOC, "/phone/coursecontroller/clone", req -> {
            Map<String, Object> source = store.table("courses").get(req.param("courseId"));
            String name = req.param("courseName");
            if (source == null || name == null || name.trim().isEmpty()) {
                return Json.obj("status", 0, "msg", "no such course or name missing");
            }
            Map<String, Object> course = new LinkedHashMap<>(source);
            course.remove("id");
            course.put("name", name.trim());
            course.put("createrid", Accounts.puid(req));
            course = store.table("courses").insert(course);
            Map<String, Object> clazz = store.table("clazzes").insert(Json.obj("courseId", course.get("id"), "name", "默认班级",
                    "chatid", "", "bbsid", ""));
            for (Map<String, Object> chapter : store.table("courseChapters").find("courseId", source.get("id"))) {
                Map<String, Object> copy = new LinkedHashMap<>(chapter);
                copy.remove("id");
                copy.put("courseId", course.get("id"));
                store.table("courseChapters").insert(copy);
            }
            return Json.obj("status", 1, "msg", "", "data", resourceOf(course, clazz));
        });
        r.get("mooc1-api.coursehub.example", "/gas/course", req -> {
            Map<String, Object> course = store.table("courses").get(req.param("id"));
            if (course == null) {
                return Json.obj("data", Json.list());
            }
            String puid = req.paramOr("userid", Accounts.puid(req));
            List<Object> classes = new ArrayList<>();
            for (Map<String, Object> clazz : ClassManageEndpoints.ordered(store.table("clazzes").where(c -> Store.same(c.get("courseId"),
                    course.get("id")) && !Store.same(c.get("isfiled"), 1)))) {
                classes.add(Json.obj("id", clazz.get("id"), "name", clazz.get("name"), "chatid", clazz.get("chatid"),
                        "bbsid", clazz.get("bbsid"), "studentcount", store.table("clazzMembers").find("clazzId", clazz.get("id")).size()));
            }
            return Json.obj("data", Json.list(Json.obj("id", course.get("id"), "name", course.get("name"),
                    "teacherfactor", course.get("teacherfactor"), "imageurl", course.get("imageurl"), "createrid", course.get("createrid"),
                    "personid", isTeacher(store, course, puid) ? puid : "", "role", isTeacher(store, course, puid) ? 1 : 3,
                    "objectid", course.getOrDefault("objectid", ""), "clazz", Json.obj("data", classes),
                    "knowledge", Json.obj("data", store.table("courseChapters").find("courseId", course.get("id"))))));
        });
        r.get(MOOC, "/teachingClassPhoneManage/phone/getTeacher", req -> {
            Map<String, Object> course = store.table("courses").get(req.param("courseId"));
            if (course == null) {
                return Envelope.error("no such course");
            }
            List<Object> teachers = new ArrayList<>();
            Map<String, Object> creator = Accounts.byId(store, course.get("createrid"));
            teachers.add(Json.obj("id", course.get("createrid"), "personId", course.get("createrid"), "userId", course.get("createrid"),
                    "personName", creator == null ? course.get("teacherfactor") : creator.get("name"), "role", 1));
            List<Object> assistants = new ArrayList<>();
            for (Map<String, Object> t : store.table("courseTeachers").find("courseId", course.get("id"))) {
                (Store.same(t.get("memberType"), 2) ? assistants : teachers).add(Json.obj("id", t.get("id"), "personId", t.get("puid"), "userId", t.get("puid"),
                        "personName", t.get("personName"), "role", 1));
            }
            Map<String, Object> answer = Envelope.ok("");
            answer.put("status", true);
            answer.put("clonecourse", 1);
            answer.put("cloneJson", Json.obj("cloneCourseUrl", req.baseUrl() + "/phone/coursecontroller/clone?courseId=" + course.get("id")));
            answer.put("isCreater", Store.same(course.get("createrid"), Accounts.puid(req)) ? 1 : 0);
            answer.put("data", Json.obj("teamTeacherList", teachers, "teamAssistantList", assistants));
            return answer;
        });
        r.get(MOOC, "/teachingClassPhoneManage/phone/courseManage-permissionSettings", req -> {
            Map<String, Object> course = store.table("courses").get(req.param("courseId"));
            if (course == null || !isTeacher(store, course, req.paramOr("userid", Accounts.puid(req)))) {
                return Json.obj("status", false, "msg", "not a teacher of the course");
            }
            Map<String, Object> rights = Json.obj();
            for (String right : RIGHTS.split(" ")) {
                rights.put(right, 1);
            }
            Map<String, Object> answer = Json.obj("status", true, "data", Json.list(rights));
            answer.putAll(rights);
            return answer;
        });
        r.get("study-api*", "/apis/config/courseClass/getSynActiveToOtherClassEnable", req -> {
            Map<String, Object> course = store.table("courses").get(req.param("courseId"));
            return course == null ? Envelope.error("no such course") : Envelope.data(course.get("synActive"));
        });
        r.get("study-api*", "/apis/active/courseOffered/getCourseOffered", req -> {
            Map<String, Object> course = store.table("courses").get(req.param("courseId"));
            return course == null ? Envelope.error("no such course")
                    : Envelope.data(Json.obj("activityTranMode", course.get("activityTranMode")));
        });
        r.get(MOOC, "/course/phone/square-course-info", req -> {
            Map<String, Object> course = store.table("courses").get(req.param("courseId"));
            Map<String, Object> clazz = store.table("clazzes").get(req.param("classId"));
            if (course == null) {
                return Envelope.error("no such course");
            }
            return Envelope.data(Json.obj("courseId", course.get("id"), "courseName", course.get("name"),
                    "teacherfactor", course.get("teacherfactor"), "imgUrl", course.get("imageurl"),
                    "role", isTeacher(store, course, Accounts.puid(req)) ? 1 : 4,
                    "classId", clazz == null ? "" : clazz.get("id"), "clazzName", clazz == null ? "" : clazz.get("name"),
                    "chatid", clazz == null ? "" : clazz.get("chatid"), "bbsid", clazz == null ? "" : clazz.get("bbsid")));
        });
    }

    private static void registerActivities(Routes r, Store store) {
        r.get(LEARN, "/ppt/activeAPI/taskactivelist", req -> {
            List<Object> actives = new ArrayList<>();
            for (Map<String, Object> active : store.table("courseActives").where(a -> Store.same(a.get("courseId"), req.param("courseId"))
                    && Store.same(a.get("clazzId"), req.param("classId")))) {
                actives.add(activeJson(store, active, req.param("uid")));
            }
            List<Object> groups = Json.list(Json.obj("id", 0, "name", ""));
            for (Map<String, Object> group : store.table("missionGroups").find("courseId", req.param("courseId"))) {
                groups.add(Json.obj("id", group.get("id"), "name", group.get("name")));
            }
            return Json.obj("status", 1, "activeList", actives, "groupList", groups);
        });
        r.get(LEARN, "/ppt/activeAPI/courseactivelist", req -> {
            String puid = req.param("puid");
            int status = req.intParam("status", 0);
            List<Map<String, Object>> mine = store.table("courseActives").where(a -> {
                Map<String, Object> course = store.table("courses").get(a.get("courseId"));
                return (course != null && isTeacher(store, course, puid)) || !store.table("clazzMembers")
                        .where(m -> Store.same(m.get("puid"), puid) && Store.same(m.get("clazzId"), a.get("clazzId"))).isEmpty();
            });
            int underWay = 0;
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> active : mine) {
                underWay += Store.same(active.get("status"), 1) ? 1 : 0;
                if (status == 0 || Store.same(active.get("status"), status)) {
                    data.add(activeJson(store, active, puid));
                }
            }
            return Json.obj("status", 1, "underWayCount", underWay, "finishCount", mine.size() - underWay,
                    "data", Store.page(data, req.intParam("page", 1), req.intParam("pageSize", 20)));
        });
        r.get(MOOC, "/api/homeworkList", req -> {
            String puid = req.param("puid");
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> work : store.table("homeworks").all()) {
                boolean mine = !store.table("clazzMembers").where(m -> Store.same(m.get("puid"), puid)
                        && Store.same(m.get("clazzId"), work.get("classid"))).isEmpty();
                if (mine && (req.param("workType") == null || Store.same(work.get("workType"), req.param("workType")))) {
                    data.add(work);
                }
            }
            int offset = Math.max(0, req.intParam("offset", 0));
            int limit = req.intParam("limit", 20);
            return Json.obj("result", true, "msg", "", "data",
                    offset >= data.size() ? Json.list() : data.subList(offset, Math.min(data.size(), offset + limit)));
        });
        r.get("learning.example", "/widget/teachingPlan/getFolderList", req -> {
            String folderId = req.paramOr("folderId", "0");
            List<Map<String, Object>> folders = store.table("coursePpts").where(p -> Store.same(p.get("courseId"), req.param("courseId"))
                    && Store.same(p.get("type"), 4) && Store.same(p.get("paid") == null ? "0" : p.get("paid"), folderId));
            int pageSize = Math.max(1, req.intParam("pageSize", 20));
            return Envelope.data(Json.obj("totalCount", Math.max(1, (folders.size() + pageSize - 1) / pageSize),
                    "list", Store.page(folders, req.intParam("page", 1), pageSize)));
        });
    }

    private static void registerClassManagement(Routes r, Store store) {
        String manage = "/teachingClassPhoneManage/phone/";
        r.get(MOOC, manage + "fetchClsDetail_client", req -> {
            Map<String, Object> clazz = store.table("clazzes").get(req.param("classId"));
            Map<String, Object> course = store.table("courses").get(req.param("courseId"));
            if (clazz == null) {
                return Envelope.error("no such class");
            }
            List<Object> groups = new ArrayList<>();
            for (Map<String, Object> group : store.table("classGroups").find("clazzId", clazz.get("id"))) {
                groups.add(Json.obj("groupId", group.get("id"), "groupName", group.get("groupName"), "type", 0,
                        "groupStudentCount", store.table("clazzMembers").find("groupId", group.get("id")).size()));
            }
            int teacher = course != null && isTeacher(store, course, Accounts.puid(req)) ? 1 : 0;
            return Envelope.data(Json.obj("clazzName", clazz.get("name"),
                    "studentCount", store.table("clazzMembers").find("clazzId", clazz.get("id")).size(),
                    "groupPower", teacher, "addStudentBycouseSet", teacher, "group", groups));
        });
        Routes.Handler people = req -> {
            String groupId = req.paramOr("innerGroupId", "0");
            String require = req.paramOr("require", "");
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> member : store.table("clazzMembers").where(m -> Store.same(m.get("clazzId"), req.param("classId"))
                    && ("-1".equals(groupId) || Store.same(m.get("groupId"), groupId))
                    && String.valueOf(m.get("name")).contains(require))) {
                list.add(Json.obj("uid", member.get("puid"), "personId", member.get("personid"), "name", member.get("name"),
                        "loginName", member.get("puid"), "img", "", "role", 3, "type", 0,
                        "integral", member.get("integral") == null ? 0 : member.get("integral")));
            }
            int pageSize = Math.max(1, req.intParam("pageSize", 20));
            List<Object> page = Store.page(list, req.intParam("page", 1), pageSize);
            Object last = page.isEmpty() ? "" : ((Map<?, ?>) page.get(page.size() - 1)).get("personId");
            return Envelope.data(Json.obj("page", req.intParam("page", 1), "pageCount", (list.size() + pageSize - 1) / pageSize,
                    "allCount", list.size(), "lastClazzPersonId", last, "list", page));
        };
        r.get(MOOC, manage + "getclassperson", people);
        r.get(MOOC, manage + "fetchClsDetailByHistory_client", people);
        // inviting (InviteMemberFragment): every person of memberInfo must have an account, else the whole invite is refused
        Routes.Handler addMember = req -> {
            List<Map<String, Object>> invited = invited(store, req);
            if (invited == null) {
                return Envelope.error("no such user");
            }
            for (Map<String, Object> person : invited) {
                Object puid = person.get("puid");
                if (req.paramOr("classId", "").isEmpty()) {
                    Map<String, Object> course = store.table("courses").get(req.param("courseId"));
                    if (course != null && !isTeacher(store, course, puid)) {
                        store.table("courseTeachers").insert(Json.obj("courseId", course.get("id"), "puid", puid,
                                "personName", person.get("name"), "memberType", req.intParam("memberType", 1)));
                    }
                } else if (store.table("clazzMembers").where(m -> Store.same(m.get("clazzId"), req.param("classId"))
                        && Store.same(m.get("puid"), puid)).isEmpty()) {
                    store.table("clazzMembers").insert(Json.obj("clazzId", req.param("classId"), "courseId", req.param("courseId"),
                            "puid", puid, "name", person.get("name"), "personid", "p" + puid, "groupId", 0, "integral", 0));
                }
            }
            return Envelope.ok("");
        };
        r.post("passport.example", "/api/addMember", addMember);
        r.post(MOOC, "/api/addClsMultiMember", addMember);
        r.post(MOOC, "/api/applyMember", req -> {
            List<Map<String, Object>> invited = invited(store, req);
            if (invited == null) {
                return Envelope.error("no such user");
            }
            for (Map<String, Object> person : invited) {
                store.table("memberApplies").insert(Json.obj("classId", req.param("classId"), "courseId", req.param("courseId"),
                        "puid", person.get("puid"), "memberType", req.intParam("memberType", 0), "msgContent", req.param("msgContent"),
                        "from", Accounts.puid(req)));
            }
            return Envelope.ok("");
        });
        r.get("learn.example", "/api/fetchStuDetail", req -> {
            Map<String, Object> account = Accounts.byId(store, req.param("memberuid"));
            if (account == null) {
                return Envelope.error("no such user");
            }
            Map<String, Object> detail = Accounts.profile(account);
            detail.put("member", !store.table("clazzMembers").where(m -> Store.same(m.get("clazzId"), req.param("classId"))
                    && Store.same(m.get("puid"), account.get("puid"))).isEmpty());
            return Envelope.data(detail);
        });
        r.get("study-api*", "/apis/active/courseintegral/changeScore", req -> {
            List<Map<String, Object>> of = store.table("clazzMembers").where(m -> Store.same(m.get("clazzId"), req.param("classid"))
                    && Store.same(m.get("puid"), req.param("uid")));
            if (of.isEmpty()) {
                return Envelope.error("not a member of the class");
            }
            Map<String, Object> member = of.get(0);
            int integral = member.get("integral") == null ? 0 : Integer.parseInt(String.valueOf(member.get("integral")));
            store.table("clazzMembers").update(member.get("id"), Json.obj("integral", integral + req.intParam("score", 0)));
            Map<String, Object> answer = Envelope.ok("");
            answer.put("status", true);
            return answer;
        });
    }

    /** A class as the course screens read it: its fields and its course as course.data[0]. */
    static Map<String, Object> clazzJson(Store store, Map<String, Object> clazz) {
        Map<String, Object> course = store.table("courses").get(clazz.get("courseId"));
        return Json.obj("id", clazz.get("id"), "name", clazz.get("name"), "chatid", clazz.get("chatid"), "bbsid", clazz.get("bbsid"),
                "isstart", true, "studentcount", store.table("clazzMembers").find("clazzId", clazz.get("id")).size(),
                "course", Json.obj("data", course == null ? Json.list() : Json.list(courseJson(store, course))));
    }

    /** A course as the course screens read it: its fields and its chapters (table courseChapters) as knowledge.data. */
    private static Map<String, Object> courseJson(Store store, Map<String, Object> course) {
        return Json.obj("id", course.get("id"), "name", course.get("name"), "teacherfactor", course.get("teacherfactor"),
                "imageurl", course.get("imageurl"), "isMirror", Store.same(course.get("isMirror"), 1) ? 1 : 0,
                "knowledge", Json.obj("data", store.table("courseChapters").find("courseId", course.get("id"))));
    }

    /** The accounts of the people in the memberInfo field ({memberInfo:[{uid, name, ...}]}), or null when one has none. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> invited(Store store, Req req) {
        List<Map<String, Object>> accounts = new ArrayList<>();
        Object people = Json.parseObject(req.paramOr("memberInfo", "{}")).get("memberInfo");
        for (Object person : people instanceof List ? (List<Object>) people : Json.list()) {
            Map<String, Object> account = Accounts.byId(store, ((Map<String, Object>) person).get("uid"));
            if (account == null) {
                return null;
            }
            accounts.add(account);
        }
        return accounts;
    }

    /** A course the account teaches as /api/backClazzData lists it (content of its "tea_" resource; clazz: its classes). */
    static Map<String, Object> taughtCourse(Map<String, Object> course) {
        return Json.obj("id", course.get("id"), "name", course.get("name"), "teacherfactor", course.get("teacherfactor"),
                "imageurl", course.get("imageurl"), "roletype", 1,
                "person", Json.obj("data", Json.list(Json.obj("userid", course.get("createrid")))));
    }

    /** A class in a taught course's clazz list. */
    static Map<String, Object> taughtClass(Store store, Map<String, Object> clazz) {
        return Json.obj("clazzId", clazz.get("id"), "clazzName", clazz.get("name"), "chatid", clazz.get("chatid"),
                "clazzStudentCount", store.table("clazzMembers").find("clazzId", clazz.get("id")).size());
    }

    /** The creator of the course or one of its courseTeachers. */
    static boolean isTeacher(Store store, Map<String, Object> course, Object puid) {
        return Store.same(course.get("createrid"), puid) || !store.table("courseTeachers")
                .where(t -> Store.same(t.get("courseId"), course.get("id")) && Store.same(t.get("puid"), puid)).isEmpty();
    }

    private static boolean looked(Store store, Map<String, Object> active, Object uid) {
        return !store.table("activeLooks").where(l -> Store.same(l.get("activeId"), active.get("id")) && Store.same(l.get("uid"), uid)).isEmpty();
    }

    private static Map<String, Object> activeJson(Store store, Map<String, Object> active, Object uid) {
        return Json.obj("id", active.get("id"), "activeType", active.get("activeType"), "status", active.get("status"),
                "nameOne", active.get("nameOne"), "nameTwo", active.get("nameTwo"), "startTime", active.get("createTime"),
                "groupId", active.get("groupId") == null ? 0 : active.get("groupId"), "url", "", "isLook", looked(store, active, uid) ? 1 : 0,
                "extraInfo", active.get("extraInfo"), "description", active.get("description"));
    }

    /** A course as the shelf keeps it: a resource of catalog 100000002 whose content is the course. */
    @SafeVarargs
    static Map<String, Object> resourceOf(Map<String, Object> course, Map<String, Object>... classes) {
        List<Object> clazz = new ArrayList<>();
        for (Map<String, Object> c : classes) {
            clazz.add(Json.obj("clazzId", c.get("id"), "clazzName", c.get("name"), "clazzStudentCount", 0, "chatid", c.get("chatid")));
        }
        Map<String, Object> content = Json.obj("id", course.get("id"), "name", course.get("name"), "teacherfactor", course.get("teacherfactor"),
                "roletype", 1, "person", Json.obj("data", Json.list(Json.obj("userid", course.get("createrid")))), "clazz", clazz);
        return Json.obj("cataid", "100000002", "key", "tea_" + course.get("id"), "cfid", -1, "content", Json.write(content));
    }
}
