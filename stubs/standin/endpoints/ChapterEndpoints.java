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
 * Chapter page part (ChapterDetailActivity): a course's chapters (table courseChapters) and their cards (table chapterCards
 * {knowledgeId, title, description, cardorder}).
 * <ul>
 * <li>GET mooc1-api* /gas/clazzperson?courseid&amp;clazzid&amp;userid {data:[the user's memberships of that class (of the
 * course when clazzid is empty or 0) as {clazzid, clazzname, personid, createtime}]}; /gas/clazz?id {data:[the class with
 * its course and the course's chapters, as /api/clazz]}; /gas/knowledge?id {data:[the chapter with card:{data:[its cards]}]}.</li>
 * <li>/job/myjobsnodesmap (GET or POST) nodes (comma list)&amp;userid {node id: {unfinishcount:0, openlock:0, clickcount:
 * the user's visits of the chapter}}.</li>
 * <li>What the page sends: GET mooc1-api* /job/submitstudy?node&amp;userid&amp;clazzid&amp;courseid (table chapterProgress),
 * fystat-ans* /log/setlog?uid&amp;courseId&amp;classId&amp;chapterId (table chapterVisits), /ananas/job?jobid&amp;knowledgeid
 * &amp;courseid&amp;clazzid (a card's job done, table chapterJobs; {status:true}); /courseapi/deletecard?id removes the card
 * ({result:1}, unknown card: result 0).</li>
 * </ul>
 */
public final class ChapterEndpoints implements Endpoints {
    private static final String MOOC = "mooc1-api*";

    @Override
    public void register(Routes r, Store store) {
        r.get(MOOC, "/gas/clazzperson", req -> {
            String clazzId = req.paramOr("clazzid", "0");
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> m : store.table("clazzMembers").where(m -> Store.same(m.get("puid"), req.param("userid"))
                    && ("0".equals(clazzId) ? Store.same(m.get("courseId"), req.param("courseid")) : Store.same(m.get("clazzId"), clazzId)))) {
                Map<String, Object> clazz = store.table("clazzes").get(m.get("clazzId"));
                data.add(Json.obj("clazzid", m.get("clazzId"), "clazzname", clazz == null ? "" : clazz.get("name"),
                        "personid", m.get("personid"), "createtime", m.get("createTime"), "popupagreement", 0));
            }
            return Json.obj("data", data);
        });
        r.get(MOOC, "/gas/clazz", req -> {
            Map<String, Object> clazz = store.table("clazzes").get(req.param("id"));
            return Json.obj("data", clazz == null ? Json.list() : Json.list(CourseEndpoints.clazzJson(store, clazz)));
        });
        r.get(MOOC, "/gas/knowledge", req -> {
            Map<String, Object> chapter = store.table("courseChapters").get(req.param("id"));
            if (chapter == null) {
                return Json.obj("data", Json.list());
            }
            List<Map<String, Object>> cards = store.table("chapterCards").find("knowledgeId", chapter.get("id"));
            cards.sort((a, b) -> Integer.compare(((Number) a.getOrDefault("cardorder", 0)).intValue(),
                    ((Number) b.getOrDefault("cardorder", 0)).intValue()));
            Map<String, Object> knowledge = Json.obj("card", Json.obj("data", cards));
            knowledge.putAll(chapter);
            return Json.obj("data", Json.list(knowledge));
        });
        r.any(MOOC, "/job/myjobsnodesmap", req -> {
            Map<String, Object> nodes = Json.obj();
            for (String node : req.paramOr("nodes", "").split(",")) {
                nodes.put(node, Json.obj("unfinishcount", 0, "openlock", 0, "clickcount", store.table("chapterVisits")
                        .where(v -> Store.same(v.get("chapterId"), node) && Store.same(v.get("uid"), req.param("userid"))).size()));
            }
            return nodes;
        });
        r.get(MOOC, "/job/submitstudy", req -> {
            store.table("chapterProgress").insert(Json.obj("node", req.param("node"), "userid", req.param("userid"),
                    "clazzid", req.param("clazzid"), "courseid", req.param("courseid")));
            return Envelope.ok("");
        });
        r.get("fystat-ans*", "/log/setlog", req -> {
            store.table("chapterVisits").insert(Json.obj("uid", req.param("uid"), "courseId", req.param("courseId"),
                    "classId", req.param("classId"), "chapterId", req.param("chapterId")));
            return Envelope.ok("");
        });
        r.get(MOOC, "/ananas/job", req -> {
            store.table("chapterJobs").insert(Json.obj("jobid", req.param("jobid"), "knowledgeid", req.param("knowledgeid"),
                    "courseid", req.param("courseid"), "clazzid", req.param("clazzid")));
            return Json.obj("status", true);
        });
        r.get(MOOC, "/courseapi/deletecard", req -> store.table("chapterCards").delete(req.param("id"))
                ? Envelope.ok("") : Envelope.error("no such card"));
    }
}
