// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * Managing a course's classes, its materials for students, slides, the personal activity library and score weights
 * (tables of CourseEndpoints: courses, clazzes, clazzMembers, classGroups, courseData, coursePpts, courseActives).
 * <ul>
 * <li>A student's course materials: GET mooc1-api* /phone/data/student-datalist?courseId&amp;rootId&amp;require&amp;pageNum&amp;classId
 * lists the course's rows of table courseData in that folder (rootId "" or "0" = top, "-1" = every folder, as the search
 * sends), dataName containing require; {result:1, data:[...]} by pages of 20.</li>
 * <li>Class order: POST mooc1-api* /teachingClassPhoneManage/phone/update-clazzorder (courseId, cpi, clazzIds "3,7") keeps
 * each class's place (clazzes.sort), which /gas/course lists them by; {result:1}, {result:0} for an unknown course.</li>
 * <li>A new class: POST /teachingClassPhoneManage/phone/createTeachingClass (courseId, teachingClassName) adds a class of the
 * course to clazzes; {status:1, message, data:{id, name}}, {status:0, message} for a blank name or an unknown course.</li>
 * <li>Class groups (table classGroups {clazzId, groupName}): POST /teachingClassPhoneManage/phone/createClsInnerGroup
 * (courseId, classId, clsInnerGroupName, checkGroupName) {result:1, data:{clsInnerGroupId}}; /clsGroupSetting (classId,
 * clsGroupName, clsInnerGroupId) renames it {result:1, status:true}; /updateGroup (classId, userId: uids joined by commas,
 * groupId) moves those members of the class into the group (0 = none) {result:1}. A blank or (with checkGroupName 1) taken
 * name, or an unknown group, gets {result:0, errorMsg}.</li>
 * <li>A course's slides (table coursePpts {courseId, aid, paid, title, type 4 = folder}): GET courseapi.example
 * /widget/teachingPlan/getPPTFileList?courseId&amp;parentFolderId&amp;page&amp;pageSize {result:1, data:{totalCount: pages, list:
 * the course's items in that folder ("0" = top), pinned ones (topsign 1) first, each with childFolderNum and childFileNum:
 * the folders and the other items it holds}}; POST mobilelearn* /widget/CWareDataController/deleteCPlansById (cPlanIds:
 * aids joined by commas) deletes them {result:1}, {result:0} when none is found.</li>
 * <li>The personal activity library: GET learn.example /api/personalActiveLibrary?courseId&amp;pageIndex&amp;page_size and its
 * filter and search POST (courseId: the course ids filtered by, else courseid; activeType: types joined by commas; keyword)
 * list the courses' activities (table courseActives) as {result:1, totalPage, data:[{aid, typeTitle, activeType, status}]}.</li>
 * <li>Score weights (table courseWeights {classId, key, weight}; an item not kept weighs 0): GET mooc1-api*
 * /scoreAnalysis/phone/getweights?classId&amp;courseId {result:1, data:[{key, name, weight}]}; POST /scoreAnalysis/phone/setWeights
 * (courseId, classId, analysisWeight: the list as JSON) keeps them {result:1, status:true}, {result:0} unless they add up to 100.</li>
 * </ul>
 */
public final class ClassManageEndpoints implements Endpoints {
    private static final String MOOC = "mooc1-api*";
    private static final String MANAGE = "/teachingClassPhoneManage/phone/";
    private static final String[][] SCORE_ITEMS = {{"video", "Videos"}, {"work", "Homework"}, {"exam", "Exams"},
            {"sign", "Check-ins"}};

    /** The classes in the order kept by update-clazzorder (clazzes.sort), those never sorted last. */
    static List<Map<String, Object>> ordered(List<Map<String, Object>> clazzes) {
        List<Map<String, Object>> out = new ArrayList<>(clazzes);
        out.sort(Comparator.comparingInt(c -> c.get("sort") == null ? Integer.MAX_VALUE : ((Number) c.get("sort")).intValue()));
        return out;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void register(Routes r, Store store) {
        r.get(MOOC, "/phone/data/student-datalist", req -> {
            String rootId = req.paramOr("rootId", "0");
            String require = "null".equals(req.param("require")) ? "" : req.paramOr("require", "");
            Map<String, Object> answer = Envelope.ok("");
            answer.put("data", Store.page(store.table("courseData").where(row -> Store.same(row.get("courseId"), req.param("courseId"))
                    && ("-1".equals(rootId) || Store.same(row.get("rootId"), rootId))
                    && String.valueOf(row.get("dataName")).contains(require)), Math.max(1, req.intParam("pageNum", 1)), 20));
            return answer;
        });
        r.post(MOOC, MANAGE + "update-clazzorder", req -> {
            if (store.table("courses").get(req.param("courseId")) == null) {
                return Envelope.error("no such course");
            }
            List<String> ids = Arrays.asList(req.paramOr("clazzIds", "").split(","));
            for (Map<String, Object> clazz : store.table("clazzes").find("courseId", req.param("courseId"))) {
                if (ids.contains(String.valueOf(clazz.get("id")))) {
                    store.table("clazzes").update(clazz.get("id"), Json.obj("sort", ids.indexOf(String.valueOf(clazz.get("id")))));
                }
            }
            return Envelope.ok("");
        });
        r.post(MOOC, MANAGE + "createTeachingClass", req -> {
            String name = req.paramOr("teachingClassName", "").trim();
            if (name.isEmpty() || store.table("courses").get(req.param("courseId")) == null) {
                return Json.obj("status", 0, "message", "no such course or name missing");
            }
            Map<String, Object> clazz = store.table("clazzes").insert(Json.obj("courseId", req.param("courseId"), "name", name,
                    "chatid", "", "bbsid", ""));
            return Json.obj("status", 1, "message", "", "data", Json.obj("id", clazz.get("id"), "name", name));
        });
        r.post(MOOC, MANAGE + "createClsInnerGroup", req -> {
            String name = req.paramOr("clsInnerGroupName", "").trim();
            String refused = refusedGroupName(store, req.param("classId"), name, req.intParam("checkGroupName", 0));
            if (refused != null) {
                return Envelope.error(refused);
            }
            Map<String, Object> group = store.table("classGroups").insert(Json.obj("clazzId", req.param("classId"), "groupName", name));
            return Envelope.data(Json.obj("clsInnerGroupId", group.get("id")));
        });
        r.post(MOOC, MANAGE + "clsGroupSetting", req -> {
            String name = req.paramOr("clsGroupName", "").trim();
            Map<String, Object> group = store.table("classGroups").get(req.param("clsInnerGroupId"));
            String refused = group == null || !Store.same(group.get("clazzId"), req.param("classId")) ? "no such group"
                    : refusedGroupName(store, req.param("classId"), name, req.intParam("checkGroupName", 0));
            if (refused != null) {
                return Envelope.error(refused);
            }
            store.table("classGroups").update(group.get("id"), Json.obj("groupName", name));
            Map<String, Object> answer = Envelope.ok("");
            answer.put("status", true);
            return answer;
        });
        r.post(MOOC, MANAGE + "updateGroup", req -> {
            String groupId = req.paramOr("groupId", "0");
            Map<String, Object> group = store.table("classGroups").get(groupId);
            if (!"0".equals(groupId) && (group == null || !Store.same(group.get("clazzId"), req.param("classId")))) {
                return Envelope.error("no such group");
            }
            List<String> uids = Arrays.asList(req.paramOr("userId", "").split(","));
            for (Map<String, Object> member : store.table("clazzMembers").where(m -> Store.same(m.get("clazzId"), req.param("classId"))
                    && uids.contains(String.valueOf(m.get("puid"))))) {
                store.table("clazzMembers").update(member.get("id"), Json.obj("groupId", Long.parseLong(groupId)));
            }
            return Envelope.ok("");
        });
        r.get("courseapi.example", "/widget/teachingPlan/getPPTFileList", req -> {
            String folderId = req.paramOr("parentFolderId", "0");
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> p : store.table("coursePpts").where(p -> Store.same(p.get("courseId"), req.param("courseId"))
                    && Store.same(p.get("paid") == null ? "0" : p.get("paid"), folderId))) {
                List<Map<String, Object>> held = store.table("coursePpts").find("paid", p.get("aid"));
                Map<String, Object> item = Json.obj("childFolderNum", held.stream().filter(c -> Store.same(c.get("type"), 4)).count(),
                        "childFileNum", held.stream().filter(c -> !Store.same(c.get("type"), 4)).count());
                item.putAll(p);
                items.add(item);
            }
            items.sort(Comparator.comparingInt(p -> Store.same(p.get("topsign"), 1) ? 0 : 1)); // pinned first, as the server lists them
            int pageSize = Math.max(1, req.intParam("pageSize", 20));
            return Envelope.data(Json.obj("totalCount", Math.max(1, (items.size() + pageSize - 1) / pageSize),
                    "list", Store.page(items, req.intParam("page", 1), pageSize)));
        });
        r.post("mobilelearn*", "/widget/CWareDataController/deleteCPlansById", req -> {
            List<String> aids = Arrays.asList(req.paramOr("cPlanIds", "").split(","));
            int deleted = store.table("coursePpts").deleteWhere(p -> aids.contains(String.valueOf(p.get("aid"))));
            return deleted == 0 ? Envelope.error("no such courseware") : Envelope.ok("");
        });
        Routes.Handler library = req -> {
            String courses = req.paramOr("courseId", req.paramOr("courseid", ""));
            List<String> courseIds = Arrays.asList(courses.split(","));
            List<String> types = Arrays.asList(req.paramOr("activeType", "").split(","));
            String keyword = req.paramOr("keyword", "");
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> active : store.table("courseActives").where(a -> courseIds.contains(String.valueOf(a.get("courseId")))
                    && (types.contains("") || types.contains(String.valueOf(a.get("activeType"))))
                    && String.valueOf(a.get("nameOne")).contains(keyword))) {
                data.add(Json.obj("aid", String.valueOf(active.get("id")), "typeTitle", active.get("nameOne"),
                        "activeType", active.get("activeType"), "status", active.get("status"),
                        "planId", active.get("groupId") == null ? 0 : active.get("groupId")));
            }
            int pageSize = Math.max(1, req.intParam(req.param("page_size") != null ? "page_size" : "pageSize", 20));
            return Json.obj("result", 1, "msg", "", "totalPage", Math.max(1, (data.size() + pageSize - 1) / pageSize),
                    "data", Store.page(data, req.page(), pageSize));
        };
        r.get("learn.example", "/api/personalActiveLibrary", library);
        r.post("learn.example", "/api/personalActiveLibrary", library);
        r.get(MOOC, "/scoreAnalysis/phone/getweights", req -> {
            List<Object> data = new ArrayList<>();
            for (String[] item : SCORE_ITEMS) {
                Map<String, Object> kept = store.table("courseWeights").findOne("key", req.param("classId") + "/" + item[0]);
                data.add(Json.obj("key", item[0], "name", item[1], "weight", kept == null ? 0 : kept.get("weight")));
            }
            return Envelope.data(data);
        });
        r.post(MOOC, "/scoreAnalysis/phone/setWeights", req -> {
            Object parsed = Json.parse(req.paramOr("analysisWeight", "[]"));
            List<Object> weights = parsed instanceof List ? (List<Object>) parsed : Json.list();
            int total = 0;
            for (Object w : weights) {
                total += ((Number) ((Map<String, Object>) w).get("weight")).intValue();
            }
            if (total != 100 || store.table("clazzes").get(req.param("classId")) == null) {
                return Envelope.error("the weights do not add up to 100, or no such class");
            }
            for (Object w : weights) {
                Map<String, Object> weight = (Map<String, Object>) w;
                store.table("courseWeights").upsert("key", Json.obj("key", req.param("classId") + "/" + weight.get("key"),
                        "classId", req.param("classId"), "courseId", req.param("courseId"), "itemKey", weight.get("key"),
                        "weight", ((Number) weight.get("weight")).intValue()));
            }
            Map<String, Object> answer = Envelope.ok("");
            answer.put("status", true);
            return answer;
        });
    }

    /** Why a group name is refused in the class (blank, or taken when checked), or null. */
    private static String refusedGroupName(Store store, String classId, String name, int check) {
        if (name.isEmpty()) {
            return "name missing";
        }
        boolean taken = !store.table("classGroups").where(g -> Store.same(g.get("clazzId"), classId)
                && Store.same(g.get("groupName"), name)).isEmpty();
        return check == 1 && taken ? "a group of that name exists" : null;
    }
}
