// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * A classroom's operation logs sent as a micro course ("速课"; ClassLogSync, after a voice live's or a screen
 * recording's logs were kept on the device).
 * <ul>
 * <li>POST api.example /apis/vclass/createVClass (puid, uuid, type, title, infoData: the logs as a JSON array) keeps
 * the micro course in table vclasses {puid, uuid, type, title, infoData, insertTime} (one row per puid and uuid, a
 * second send replaces the logs) and answers {result:1, msg, data: {uuid, puid, title, insertTime}} (ResMicroCourse).</li>
 * </ul>
 */
public final class ClassLogEndpoints implements Endpoints {

    @Override
    public void register(Routes r, Store store) {
        r.post("api.example", "/apis/vclass/createVClass", req -> {
            Map<String, Object> fields = Json.obj("puid", req.param("puid"), "uuid", req.param("uuid"),
                    "type", req.param("type"), "title", req.param("title"), "infoData", req.param("infoData"),
                    "insertTime", System.currentTimeMillis());
            Map<String, Object> kept = store.table("vclasses").findOne("uuid", req.param("uuid"));
            if (kept != null && Store.same(kept.get("puid"), req.param("puid"))) {
                kept = store.table("vclasses").update(kept.get("id"), fields);
            } else {
                kept = store.table("vclasses").insert(fields);
            }
            return Json.obj("result", 1, "msg", "", "data", Json.obj("uuid", kept.get("uuid"), "puid", kept.get("puid"),
                    "title", kept.get("title"), "insertTime", kept.get("insertTime")));
        });
    }
}
