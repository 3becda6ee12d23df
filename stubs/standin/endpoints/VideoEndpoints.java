// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * Course and attachment videos: where a kept video plays from. A video is a stand-in blob (uploaded to the cloud disk,
 * so also a row of table cloudFiles {resid, objectId, name}, or put in the store by a test); its address is the
 * blob's own URL, the same for every quality. A course's video is the objectid of its row in table courses, which
 * CourseEndpoints' /gas/course hands on.
 * <ul>
 * <li>GET passport.example /api/token: {result:true, _token: a new token} (kept in table passportTokens {puid,
 * token}).</li>
 * <li>GET learn.example /api/selfService ?objectid (p1 the puid, p4 the token; a course's video, /gas/course's
 * objectid): {result:true, data:{hd, md, sd}}; an unknown objectid: {result:false, msg}.</li>
 * <li>GET pan.example and files.example /api/media/info ?objectid (or fleid: a cloudFiles resid; puid):
 * {result:true, msg:"", data:{hd, md, sd}}; unknown: {result:false, msg}.</li>
 * <li>GET files.example /api/extfilesInfo ?resids (comma separated cloudFiles resids) &amp;objectId &amp;puid:
 * {result:true, data:[{objectid, filename, length, http, httphd, httpmd, download} of each video found]}.</li>
 * </ul>
 */
public final class VideoEndpoints implements Endpoints {

    @Override
    public void register(Routes r, Store store) {
        r.get("passport.example", "/api/token", req -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            store.table("passportTokens").insert(Json.obj("puid", Accounts.puid(req), "token", token));
            return Json.obj("result", true, "_token", token);
        });
        r.get("learn.example", "/api/selfService", req -> media(req, store.blob(req.param("objectid"))));
        for (String host : new String[]{"pan.example", "files.example"}) {
            r.get(host, "/api/media/info", req -> {
                Store.Blob video = store.blob(req.param("objectid"));
                return media(req, video != null ? video : byResid(store, req.param("fleid")));
            });
        }
        r.get("files.example", "/api/extfilesInfo", req -> {
            List<Store.Blob> found = new ArrayList<>();
            for (String resid : req.paramOr("resids", "").split(",")) {
                Store.Blob video = byResid(store, resid.trim());
                if (video != null) {
                    found.add(video);
                }
            }
            Store.Blob byObject = store.blob(req.param("objectId"));
            if (byObject != null && !found.contains(byObject)) {
                found.add(byObject);
            }
            List<Object> data = new ArrayList<>();
            for (Store.Blob video : found) {
                String url = url(req, video);
                data.add(Json.obj("objectid", video.id, "filename", video.fileName, "length", (long) video.data.length,
                        "http", url, "httphd", url, "httpmd", url, "download", url));
            }
            return Json.obj("result", true, "msg", "", "data", data);
        });
    }

    private static Map<String, Object> media(Req req, Store.Blob video) {
        if (video == null) {
            return Json.obj("result", false, "msg", "no such video");
        }
        String url = url(req, video);
        return Json.obj("result", true, "msg", "", "data", Json.obj("hd", url, "md", url, "sd", url));
    }

    static Store.Blob byResid(Store store, String resid) {
        Map<String, Object> file = resid == null || resid.isEmpty() ? null : store.table("cloudFiles").findOne("resid", resid);
        return file == null ? null : store.blob(String.valueOf(file.get("objectId")));
    }

    /** The address the stand-in serves the kept file at. */
    static String url(Req req, Store.Blob video) {
        return req.baseUrl() + "/standin/blob/" + video.id + "/"
                + java.net.URLEncoder.encode(video.fileName, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
    }
}
