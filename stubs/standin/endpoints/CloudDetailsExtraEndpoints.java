// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * A stand-in server part: what a cloud disk file's details page (CloudDetailsActivity) opens, by file kind, on the
 * rows of table cloudFiles ({puid, name, isfile, objectId: a kept file, resid, parentId, shareInfo}).
 * <ul>
 * <li>A PPT's "On class": POST classroom.example /widget/teachingPlan/cloudPptBeginClass (pptData: JSON {objectId,
 * size, name, suffix, resid, extinfo}) keeps the lesson as a row of table pptLessons {puid: the signed-in account,
 * objectId, name, suffix, resid} and answers {result:1, data:{url: the lesson's page}}; a file that is no
 * ppt/pptx or with no kept content: {result:0, errorMsg}.</li>
 * <li>An unpacked archive opened from a shared list: POST dalnetia.example /api/share/folder (resid, puid, ownerpuid,
 * fldid, sharetype, validtype, source) shares the puid's folder row resid as CloudFolderEndpoints' /api/share/create
 * does (tables cloudShares, cloudShareUsers; kept once) and answers {result:true, data: its shareInfo {shareid,
 * owner, type, rw:{shareid, resid}}}; another's or no folder: {result:false, msg}.</li>
 * <li>A question file (.que/.ti) or a picture: GET disk.example /api/thumbnail ?resid&amp;puid&amp;objectid = {result:true,
 * data:[{objectid, filename, http, preview: the kept content's /standin/blob/ address}]}; none kept:
 * {result:false, msg}.</li>
 * <li>An audio file in the floating player: GET learn.example /api/ananasStatus ?objectId = {status:"success", http:
 * the kept content's address, duration: seconds (table mediaDurations {objectId, duration}, else 0)}; none kept:
 * {status:"failed"}.</li>
 * </ul>
 */
public final class CloudDetailsExtraEndpoints implements Endpoints {
    private static final String FILES = "cloudFiles";

    @Override
    public void register(Routes r, Store store) {
        r.post("classroom.example", "/widget/teachingPlan/cloudPptBeginClass", req -> {
            Map<String, Object> ppt = Json.parseObject(req.paramOr("pptData", "{}"));
            String suffix = String.valueOf(ppt.get("suffix")).toLowerCase(Locale.ROOT);
            if (!(suffix.equals("ppt") || suffix.equals("pptx")) || store.blob(String.valueOf(ppt.get("objectId"))) == null) {
                return Json.obj("result", 0, "errorMsg", "no slides to teach from");
            }
            Map<String, Object> lesson = store.table("pptLessons").insert(Json.obj("puid", Accounts.puid(req), "objectId",
                    ppt.get("objectId"), "name", ppt.get("name"), "suffix", suffix, "resid", ppt.get("resid")));
            return Json.obj("result", 1, "data", Json.obj("url", req.baseUrl() + "/widget/teachingPlan/lesson?id="
                    + lesson.get("id")));
        });
        r.post("dalnetia.example", "/api/share/folder", req -> {
            List<Map<String, Object>> rows = store.table(FILES).where(row -> row.get("fid") == null && Store.same(row.get("puid"),
                    req.param("puid")) && Store.same(row.get("resid"), req.param("resid")) && !Boolean.parseBoolean(String.valueOf(row.get("isfile"))));
            if (rows.isEmpty() || !Store.same(req.param("ownerpuid"), req.param("puid"))) {
                return Json.obj("result", false, "msg", "no folder of yours to share");
            }
            Object info = rows.get(0).get("shareInfo");
            if (info == null) {
                String shareid = "s" + store.nextId();
                info = Json.obj("shareid", shareid, "owner", req.param("puid"), "type", req.param("sharetype"), "rw",
                        Json.obj("shareid", shareid, "resid", req.param("resid")));
                store.table(FILES).update(rows.get(0).get("id"), Json.obj("shareInfo", info));
                store.table("cloudShares").insert(Json.obj("shareid", shareid, "puid", req.param("puid"), "resid",
                        req.param("resid"), "type", req.param("sharetype"), "vt", req.param("validtype")));
                store.table("cloudShareUsers").insert(Json.obj("shareid", shareid, "puid", req.param("puid"), "role", 1));
            }
            return Json.obj("result", true, "msg", "", "data", info);
        });
        r.get("disk.example", "/api/thumbnail", req -> {
            Store.Blob blob = kept(store, req.param("objectid"), req.param("resid"));
            if (blob == null) {
                return Json.obj("result", false, "msg", "no such file");
            }
            String url = VideoEndpoints.url(req, blob);
            return Json.obj("result", true, "msg", "", "data", Json.list(Json.obj("objectid", blob.id, "filename",
                    blob.fileName, "http", url, "preview", url)));
        });
        r.get("learn.example", "/api/ananasStatus", req -> {
            Store.Blob blob = kept(store, req.param("objectId"), null);
            if (blob == null) {
                return Json.obj("status", "failed");
            }
            Map<String, Object> media = store.table("mediaDurations").findOne("objectId", blob.id);
            return Json.obj("status", "success", "http", VideoEndpoints.url(req, blob), "duration", media == null ? 0 : media.get("duration"));
        });
    }

    /** The kept content of that object id, else of the cloudFiles row of that resid; or null. */
    private static Store.Blob kept(Store store, String objectId, String resid) {
        return objectId != null && !objectId.isEmpty() ? store.blob(objectId) : VideoEndpoints.byResid(store, resid);
    }
}
