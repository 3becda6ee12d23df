// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * A stand-in server part: a cloud disk file's details page, on the rows of table cloudFiles ({puid, name, objectId:
 * a kept file, resid}). All on disk.example (batchSaveRes and save2share also on dalnetia.example).
 * <ul>
 * <li>GET /api/belonger ?objectid = {result:true, data:{objectid, userInfo:{puid, realname, photo}}}: who holds the
 * content, the account (table accounts) of the first row that lists it; unknown: {result:false, msg}.</li>
 * <li>The address to download a file from: {result:true, url: the kept file's /standin/blob/ address, data: the row};
 * {result:false, msg} when there is no such row. GET /api/getDownloadUrl ?puid&amp;fleid (the puid's row of resid
 * fleid), /api/objectid2DownloadUrl ?puid&amp;objectid (the puid's row of that content), /api/share/downloadUrl
 * ?puid&amp;sarepuid&amp;objectid&amp;fleid (another's file: the row of sarepuid of resid fleid, or of the content when fleid
 * is empty).</li>
 * <li>Saving a file shown there into a folder: POST /api/batchSaveRes (puid, fldid, sarepuid, objectid, fleid, fn)
 * into the puid's folder fldid, POST /api/share/save2share (puid, fldid, shareid, fleid, frompuid, objectid) into
 * folder fldid of a share the puid is in (table cloudShareUsers). Each lists the content again as a row of the puid
 * in that folder (named fn, else as the file of sarepuid/frompuid it comes from): {result:true, msg}; an unknown
 * file or share: {result:false, msg}.</li>
 * <li>A topic list's Save to cloud: POST dalnetia.example /api/batchSaveRes (puid, destPuid, destFolderId, resArray: a
 * JSON list of {srcPuid, srcResid, resType, resName} for a cloud file or folder, {objectId, resType, resName} for a
 * video or voice, {resType, resName, extInfo} for a resource): each kept as a row of the puid in folder destFolderId,
 * a cloud row copied with what it holds; {result:true, msg}; an unknown cloud row: {result:false, msg}.</li>
 * </ul>
 */
public final class CloudDetailsEndpoints implements Endpoints {
    private static final String HOST = "disk.example";
    private static final String FILES = "cloudFiles";

    @Override
    public void register(Routes r, Store store) {
        r.get(HOST, "/api/belonger", req -> {
            Map<String, Object> first = store.table(FILES).findOne("objectId", req.param("objectid"));
            Map<String, Object> account = first == null ? null : Accounts.byId(store, first.get("puid"));
            if (account == null) {
                return Json.obj("result", false, "msg", "no such file");
            }
            return Json.obj("result", true, "msg", "", "data", Json.obj("objectid", req.param("objectid"), "userInfo",
                    Json.obj("puid", account.get("puid"), "realname", account.get("name"), "photo",
                            account.getOrDefault("pic", ""))));
        });
        r.get(HOST, "/api/getDownloadUrl", req -> download(store, req, row -> Store.same(row.get("puid"),
                req.param("puid")) && Store.same(row.get("resid"), req.param("fleid"))));
        r.get(HOST, "/api/objectid2DownloadUrl", req -> download(store, req, row -> Store.same(row.get("puid"),
                req.param("puid")) && Store.same(row.get("objectId"), req.param("objectid"))));
        r.get(HOST, "/api/share/downloadUrl", req -> download(store, req, row -> Store.same(row.get("puid"),
                req.param("sarepuid")) && (req.param("fleid") == null ? Store.same(row.get("objectId"),
                req.param("objectid")) : Store.same(row.get("resid"), req.param("fleid")))));
        r.post(HOST + ",dalnetia.example", "/api/batchSaveRes", req -> req.param("resArray") == null
                ? save(store, req, "sarepuid") : saveAll(store, req));
        r.post(HOST + ",dalnetia.example", "/api/share/save2share", req -> CloudFolderEndpoints.member(store, req.param("shareid"), req.param("puid")) == null
                ? Json.obj("result", false, "msg", "no such share") : save(store, req, "frompuid"));
    }

    /** The file of the puid of resid fleid (or of the content when fleid is empty) copied to the saver's folder fldid. */
    static Map<String, Object> save(Store store, Req req, String from) {
        String fleid = req.param("fleid");
        List<Map<String, Object>> rows = store.table(FILES).where(row -> row.get("fid") == null && Store.same(row.get("puid"),
                req.param(from)) && (fleid == null ? Store.same(row.get("objectId"), req.param("objectid"))
                : Store.same(row.get("resid"), fleid)));
        if (rows.isEmpty()) {
            return Json.obj("result", false, "msg", "no such file");
        }
        Map<String, Object> source = rows.get(0);
        Map<String, Object> copy = store.table(FILES).insert(Json.obj("puid", req.param("puid"), "name",
                req.paramOr("fn", String.valueOf(source.get("name"))), "isfile", true, "suffix", source.get("suffix"),
                "size", source.get("size"), "objectId", source.get("objectId"), "parentId", req.paramOr("fldid", "0"),
                "uploadDate", String.valueOf(System.currentTimeMillis())));
        store.table(FILES).update(copy.get("id"), Json.obj("resid", String.valueOf(copy.get("id"))));
        return Json.obj("result", true, "msg", "Saved");
    }

    /** Each item of resArray kept in the puid's folder destFolderId: a cloud row copied, else a new row of it. */
    private static Map<String, Object> saveAll(Store store, Req req) {
        String folder = req.paramOr("destFolderId", "0");
        for (Object each : (List<?>) Json.parse(req.param("resArray"))) {
            Map<?, ?> item = (Map<?, ?>) each;
            List<Map<String, Object>> rows = store.table(FILES).where(row -> row.get("fid") == null && item.get("srcResid")
                    != null && Store.same(row.get("puid"), item.get("srcPuid")) && Store.same(row.get("resid"), item.get("srcResid")));
            if (!rows.isEmpty()) {
                CloudSaveEndpoints.copyTree(store, rows.get(0), req.param("puid"), folder);
            } else if (item.get("srcResid") != null) {
                return Json.obj("result", false, "msg", "no such file");
            } else {
                Map<String, Object> row = store.table(FILES).insert(Json.obj("puid", req.param("puid"), "name", item.get("resName"),
                        "isfile", true, "objectId", item.get("objectId"), "type", item.get("resType"), "extinfo",
                        item.get("extInfo"), "parentId", folder, "uploadDate", String.valueOf(System.currentTimeMillis())));
                store.table(FILES).update(row.get("id"), Json.obj("resid", String.valueOf(row.get("id"))));
            }
        }
        return Json.obj("result", true, "msg", "Saved");
    }

    private static Map<String, Object> download(Store store, Req req, Predicate<Map<String, Object>> which) {
        List<Map<String, Object>> rows = store.table(FILES).where(row -> row.get("fid") == null && which.test(row));
        Store.Blob blob = rows.isEmpty() ? null : store.blob(String.valueOf(rows.get(0).get("objectId")));
        if (blob == null) {
            return Json.obj("result", false, "msg", "no such file");
        }
        return Json.obj("result", true, "msg", "", "url", req.baseUrl() + "/standin/blob/" + rows.get(0).get("objectId")
                + "/" + blob.fileName, "data", rows.get(0));
    }
}
