// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * A special topic's page actions (a stand-in server part), on table subjects {name, imageurl, knowledge: {data:
 * chapters {id, name, layer, indexorder, parentnodeid}}} that ResourceEndpoints' /gas/course reads (SubjectActivity).
 * <ul>
 * <li>GET mooc1-api.elnoren.com /gas/knowledge/delete?courseId&amp;knowledgeId (swipe a chapter, Delete) removes the
 * chapter and the chapters under it from the topic ({result:1}; an unknown topic or chapter: result 0, errorMsg).</li>
 * <li>POST /gas/subject/units (multipart courseId, knowledgeId, file: the cover picture) keeps the picture and makes
 * it the topic's imageurl ({status:true, imageUrl}; an unknown topic: status false).</li>
 * <li>POST /gas/subject/list (multipart courseId, data: JSON [resources {cataid, key, content}] picked from the cloud
 * disk) adds a top chapter per resource, named by its content's title, name or resTitle, keeping the resource
 * ({status:1, msg}; an unknown topic: status 0).</li>
 * <li>POST /gas/subject/save (multipart courseId, data: JSON [notes {name, link}]) adds a top chapter per note
 * with its link ({status:1, msg}; an unknown topic: status 0).</li>
 * </ul>
 */
public final class SubjectEditEndpoints implements Endpoints {
    private static final String MOOC = "mooc1-api.elnoren.com";

    @Override
    @SuppressWarnings("unchecked")
    public void register(Routes r, Store store) {
        r.get(MOOC, "/gas/knowledge/delete", req -> {
            List<Object> chapters = chapters(store, req);
            String id = req.param("knowledgeId");
            if (chapters == null || !chapters.removeIf(one -> Store.same(((Map<?, ?>) one).get("id"), id))) {
                return Json.obj("result", 0, "errorMsg", "no such chapter");
            }
            java.util.Set<String> gone = new java.util.HashSet<>(java.util.Collections.singleton(id));
            // the chapters under a removed one go too, layer by layer
            for (int before = -1; before != gone.size(); ) {
                before = gone.size();
                chapters.removeIf(one -> {
                    boolean under = gone.contains(String.valueOf(((Map<?, ?>) one).get("parentnodeid")));
                    if (under) {
                        gone.add(String.valueOf(((Map<?, ?>) one).get("id")));
                    }
                    return under;
                });
            }
            return Envelope.ok("");
        });
        r.post(MOOC, "/gas/subject/units", req -> {
            Map<String, Object> topic = store.table("subjects").get(req.param("courseId"));
            if (topic == null || req.file() == null) {
                return Json.obj("status", false, "msg", "no such topic");
            }
            String url = String.valueOf(req.saveUpload().get("url"));
            store.table("subjects").update(topic.get("id"), Json.obj("imageurl", url));
            return Json.obj("status", true, "imageUrl", url);
        });
        r.post(MOOC, "/gas/subject/list", req -> {
            List<Object> chapters = chapters(store, req);
            if (chapters == null) {
                return Json.obj("status", 0, "msg", "no such topic");
            }
            for (Object one : (List<?>) Json.parse(req.paramOr("data", "[]"))) {
                Map<?, ?> resource = (Map<?, ?>) one;
                Object content = resource.get("content");
                Map<?, ?> about = content instanceof String ? (Map<?, ?>) Json.parse((String) content) : (Map<?, ?>) content;
                Object name = about == null ? null : first(about, "title", "name", "resTitle", "appname");
                chapters.add(chapter(store, chapters, name, "resource", Json.obj("cataid", resource.get("cataid"),
                        "key", resource.get("key"))));
            }
            return Json.obj("status", 1, "msg", "");
        });
        r.post(MOOC, "/gas/subject/save", req -> {
            List<Object> chapters = chapters(store, req);
            if (chapters == null) {
                return Json.obj("status", 0, "msg", "no such topic");
            }
            for (Object one : (List<?>) Json.parse(req.paramOr("data", "[]"))) {
                chapters.add(chapter(store, chapters, ((Map<?, ?>) one).get("name"), "link", ((Map<?, ?>) one).get("link")));
            }
            return Json.obj("status", 1, "msg", "");
        });
    }

    /** The chapters of the topic courseId, or null for an unknown topic. */
    @SuppressWarnings("unchecked")
    private static List<Object> chapters(Store store, Req req) {
        Map<String, Object> topic = store.table("subjects").get(req.param("courseId"));
        return topic == null ? null : (List<Object>) ((Map<String, Object>) topic.get("knowledge")).get("data");
    }

    private static Map<String, Object> chapter(Store store, List<Object> chapters, Object name, String key, Object value) {
        return Json.obj("id", String.valueOf(store.nextId()), "name", name, "label", "", "layer", 1,
                "indexorder", chapters.size() + 1, "parentnodeid", "0", key, value);
    }

    private static Object first(Map<?, ?> map, String... keys) {
        for (String key : keys) {
            if (map.get(key) != null && !String.valueOf(map.get(key)).isEmpty()) {
                return map.get(key);
            }
        }
        return null;
    }
}
