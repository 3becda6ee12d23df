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
 * a kept file, resid}). All on disk.example.
 * <ul>
 * <li>GET /api/belonger ?objectid = {result:true, data:{objectid, userInfo:{puid, realname, photo}}}: who holds the
 * content, the account (table accounts) of the first row that lists it; unknown: {result:false, msg}.</li>
 * <li>The address to download a file from: {result:true, url: the kept file's /standin/blob/ address, data: the row};
 * {result:false, msg} when there is no such row. GET /api/getDownloadUrl ?puid&amp;fleid (the puid's row of resid
 * fleid), /api/objectid2DownloadUrl ?puid&amp;objectid (the puid's row of that content), /api/share/downloadUrl
 * ?puid&amp;sarepuid&amp;objectid&amp;fleid (another's file: the row of sarepuid of resid fleid, or of the content when fleid
 * is empty).</li>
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
