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
 * A course's slides (a stand-in server part): cloud-disk files added to the slides list, a slide's file replaced,
 * a teach plan copied. Table coursePpts {courseId, aid, paid, title, type 1 = a slide file, 4 = folder, 5 = teach
 * plan, topsign, extraInfo}, as ClassManageEndpoints' getPPTFileList lists it; pptData is the JSON list of the
 * picked cloud files ({name, objectId, resid, preview, downUrl}).
 * <ul>
 * <li>POST courseapi.example, mobilelearn* /widget/teachingPlan/getPPTSameNameCount (courseId, pptData,
 * parentFolderId): {result:1} when no slide file in that folder has a picked file's name, else {result:2, msg: how
 * many do}.</li>
 * <li>POST /widget/teachingPlan/createPPT (courseId, classId, pptData, fid, isUpdate, parentFolderId) adds each file
 * to the course's folder as a slide file, or with isUpdate 1 puts it into the folder's slide of the same name; {result:1,
 * msg, data:{message: the files as attachments of type 18 (att_dalnetia: the file)}}, which NoteEditorFragment
 * attaches for its course-slide, direct and question sources (a new topic's editor has none of them).</li>
 * <li>POST /widget/teachingPlan/checkPPTInfo (activeId, pptData: one file) {result:1, msg: the question whether to
 * replace the slide's file}; /updatePPT (activeId, pptData) puts that file into the slide (its title becomes the
 * file's name) {result:1, msg}. An unknown slide or not one file: {result:0, errorMsg}.</li>
 * <li>GET mobilelearn* /widget/teachingPlan/cloneTeachPlan?courseId&amp;teachPlanId&amp;paid copies the course's teach
 * plan into folder paid {result:1, data: the copy}; an unknown one {result:0, errorMsg}.</li>
 * </ul>
 */
public final class CoursewareEndpoints implements Endpoints {
    private static final String SLIDES = "courseapi.example,mobilelearn*";
    private static final String PLAN = "/widget/teachingPlan/";

    @Override
    @SuppressWarnings("unchecked")
    public void register(Routes r, Store store) {
        r.post(SLIDES, PLAN + "getPPTSameNameCount", req -> {
            int same = 0;
            for (Object file : files(req.param("pptData"))) {
                same += sameName(store, req.param("courseId"), req.paramOr("parentFolderId", "0"),
                        ((Map<String, Object>) file).get("name")).size();
            }
            return same == 0 ? Json.obj("result", 1, "msg", "")
                    : Json.obj("result", 2, "msg", same + " slides of these names are in the folder already. Update them?");
        });
        r.post(SLIDES, PLAN + "createPPT", req -> {
            String folder = String.valueOf(req.longParam("parentFolderId", 0));
            List<Object> added = new ArrayList<>();
            for (Object item : files(req.param("pptData"))) {
                Map<String, Object> file = (Map<String, Object>) item;
                List<Map<String, Object>> same = "1".equals(req.param("isUpdate"))
                        ? sameName(store, req.param("courseId"), folder, file.get("name")) : new ArrayList<>();
                if (same.isEmpty() && req.param("courseId") != null && !req.param("courseId").isEmpty()) {
                    store.table("coursePpts").insert(Json.obj("courseId", req.param("courseId"), "aid", store.nextId(),
                            "paid", Long.parseLong(folder), "title", file.get("name"), "type", 1, "topsign", 0,
                            "extraInfo", extraInfo(file)));
                }
                for (Map<String, Object> slide : same) {
                    store.table("coursePpts").update(slide.get("id"), Json.obj("extraInfo", extraInfo(file)));
                }
                added.add(Json.obj("attachmentType", 18, "att_dalnetia", file));
            }
            return added.isEmpty() ? Json.obj("result", 0, "msg", "no file", "errorMsg", "no file")
                    : Json.obj("result", 1, "msg", "added", "data", Json.obj("message", added));
        });
        r.post(SLIDES, PLAN + "checkPPTInfo", req -> {
            Map<String, Object> slide = store.table("coursePpts").findOne("aid", req.param("activeId"));
            List<Object> files = files(req.param("pptData"));
            if (slide == null || files.size() != 1) {
                return Json.obj("result", 0, "errorMsg", "pick one file for a slide of the course");
            }
            return Json.obj("result", 1, "msg", "Replace " + slide.get("title") + " with "
                    + ((Map<String, Object>) files.get(0)).get("name") + "?");
        });
        r.post(SLIDES, PLAN + "updatePPT", req -> {
            Map<String, Object> slide = store.table("coursePpts").findOne("aid", req.param("activeId"));
            List<Object> files = files(req.param("pptData"));
            if (slide == null || files.size() != 1) {
                return Json.obj("result", 0, "errorMsg", "pick one file for a slide of the course");
            }
            Map<String, Object> file = (Map<String, Object>) files.get(0);
            store.table("coursePpts").update(slide.get("id"), Json.obj("title", file.get("name"), "extraInfo", extraInfo(file)));
            return Json.obj("result", 1, "msg", "updated");
        });
        r.get("mobilelearn*", PLAN + "cloneTeachPlan", req -> {
            Map<String, Object> plan = store.table("coursePpts").findOne("aid", req.param("teachPlanId"));
            if (plan == null || !Store.same(plan.get("courseId"), req.param("courseId"))) {
                return Json.obj("result", 0, "errorMsg", "no such teach plan");
            }
            Map<String, Object> copy = Json.obj();
            copy.putAll(plan);
            copy.remove("id");
            copy.put("aid", store.nextId());
            copy.put("paid", Long.parseLong(req.paramOr("paid", "0")));
            copy.put("topsign", 0);
            return Json.obj("result", 1, "msg", "copied", "data", store.table("coursePpts").insert(copy));
        });
    }

    /** The picked files of pptData (a JSON list), none for a blank one. */
    private static List<Object> files(String pptData) {
        Object files = pptData == null || pptData.trim().isEmpty() ? null : Json.parse(pptData);
        return files instanceof List ? (List<Object>) files : new ArrayList<>();
    }

    /** The course's slide files in the folder with that name. */
    private static List<Map<String, Object>> sameName(Store store, String courseId, String folder, Object name) {
        return store.table("coursePpts").where(p -> Store.same(p.get("courseId"), courseId)
                && Store.same(p.get("paid") == null ? "0" : p.get("paid"), folder)
                && Store.same(p.get("type"), 1) && Store.same(p.get("title"), name));
    }

    /** A slide's extraInfo (read by the list as JSON with the url it opens): the file's object and its preview. */
    private static String extraInfo(Map<String, Object> file) {
        Object url = file.get("preview") != null ? file.get("preview") : file.get("downUrl");
        return Json.write(Json.obj("objectId", file.get("objectId"), "resid", file.get("resid"), "name", file.get("name"),
                "url", url == null ? "" : url));
    }
}
