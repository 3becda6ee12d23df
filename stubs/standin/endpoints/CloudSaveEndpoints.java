// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * A stand-in server part: saving into the cloud disk (a notice's attachment long-press -> Save to cloud, a page's
 * CLIENT_SAVE_CLOUD), on the rows of table cloudFiles ({puid, name, isfile, objectId, resid, parentId, shareInfo}) and
 * the shares' members (table cloudShareUsers {shareid, puid}). All on dalnetia.example; each answers {result, msg}.
 * <ul>
 * <li>POST /api/share/savefrom (puid, fldid, sarepuid, objectid, fleid, fn): a cloud file attachment saved into the
 * puid's folder fldid, as /api/batchSaveRes of {@link CloudDetailsEndpoints} does (into a shared folder: its
 * /api/share/save2share).</li>
 * <li>POST /api/share/saveToPan (puid, shareid, fldid, resids): the rows of those resids (a folder with all it holds)
 * of share shareid copied as the puid's into the puid's folder fldid; POST /api/share/saveShare2Share (puid, fldid,
 * shareid, fromshareid, resids) likewise from share fromshareid into folder fldid of share shareid. {result:true,
 * msg}; when the puid is not in the shares or no such row: {result:false, msg}.</li>
 * <li>A resource kept as a cloud row (a Home column subscribed into a cloud folder): POST /api/newExtinfoFile (fldid, puid, type,
 * name, extinfo) adds a row of the puid named name in its folder fldid, keeping type and extinfo (the resource's
 * JSON); POST /api/share/newExtinfoFile (fldid, shareid, puid, type, name, extinfo) likewise into folder fldid of a
 * share the puid is in. A resource (extinfo with a key) so kept is the account's collected one: its row of table
 * subscriptions {uid, cataid, key, cfid -1, content} as /api/addSubscribe keeps it, which /api/cancelSubscribeByKey
 * takes off. {result:true, msg}; not in the share: {result:false, msg}.</li>
 * </ul>
 */
public final class CloudSaveEndpoints implements Endpoints {
    private static final String HOST = "dalnetia.example";
    private static final String FILES = "cloudFiles";

    @Override
    public void register(Routes r, Store store) {
        r.post(HOST, "/api/share/savefrom", req -> CloudDetailsEndpoints.save(store, req, "sarepuid"));
        r.post(HOST, "/api/share/saveToPan", req -> copy(store, req, req.param("shareid")));
        r.post(HOST, "/api/share/saveShare2Share", req -> CloudFolderEndpoints.member(store, req.param("shareid"), req.param("puid")) != null
                ? copy(store, req, req.param("fromshareid")) : Json.obj("result", false, "msg", "no such share"));
        r.post(HOST, "/api/newExtinfoFile", req -> extinfoFile(store, req));
        r.post(HOST, "/api/share/newExtinfoFile", req -> CloudFolderEndpoints.member(store, req.param("shareid"), req.param("puid")) != null
                ? extinfoFile(store, req) : Json.obj("result", false, "msg", "no such share"));
    }

    private static Map<String, Object> extinfoFile(Store store, Req req) {
        Map<String, Object> row = store.table(FILES).insert(Json.obj("puid", req.param("puid"), "name", req.param("name"),
                "isfile", true, "type", req.param("type"), "extinfo", req.param("extinfo"), "parentId",
                req.paramOr("fldid", "0"), "uploadDate", String.valueOf(System.currentTimeMillis())));
        store.table(FILES).update(row.get("id"), Json.obj("resid", String.valueOf(row.get("id"))));
        Map<String, Object> resource = Json.parseObject(req.paramOr("extinfo", "{}"));
        if (resource.get("key") != null) { // a resource so kept is collected: the account's subscription, as /api/addSubscribe keeps it
            Map<String, Object> account = Accounts.byId(store, req.param("puid"));
            Object uid = account == null ? req.param("puid") : account.get("uid");
            ResourceEndpoints.deleteSubscription(store, String.valueOf(uid), resource.get("cataid"), resource.get("key"));
            store.table("subscriptions").insert(Json.obj("uid", String.valueOf(uid), "cataid", resource.get("cataid"), "key",
                    resource.get("key"), "cfid", -1L, "content", Json.parse(resource.get("content") instanceof String
                            && !((String) resource.get("content")).isEmpty() ? (String) resource.get("content") : "{}")));
        }
        return Json.obj("result", true, "msg", "Saved");
    }

    /** The rows of resids, when the puid is in share from, copied with what they hold into folder fldid. */
    private static Map<String, Object> copy(Store store, Req req, String from) {
        List<String> resids = Arrays.asList(req.paramOr("resids", "").split(","));
        List<Map<String, Object>> rows = store.table(FILES).where(row -> row.get("fid") == null
                && resids.contains(String.valueOf(row.get("resid"))));
        if (CloudFolderEndpoints.member(store, from, req.param("puid")) == null || rows.isEmpty()) {
            return Json.obj("result", false, "msg", "no such file");
        }
        for (Map<String, Object> row : rows) {
            copyTree(store, row, req.param("puid"), req.paramOr("fldid", "0"));
        }
        return Json.obj("result", true, "msg", "Saved");
    }

    static void copyTree(Store store, Map<String, Object> source, String puid, String parentId) {
        Map<String, Object> fields = new HashMap<>(source);
        fields.remove("id");
        fields.remove("shareInfo");
        fields.put("puid", puid);
        fields.put("parentId", parentId);
        fields.put("uploadDate", String.valueOf(System.currentTimeMillis()));
        Map<String, Object> copy = store.table(FILES).insert(fields);
        store.table(FILES).update(copy.get("id"), Json.obj("resid", String.valueOf(copy.get("id"))));
        for (Map<String, Object> child : store.table(FILES).where(row -> row.get("fid") == null && Store.same(row.get("puid"),
                source.get("puid")) && Store.same(row.get("parentId"), source.get("resid")))) {
            copyTree(store, child, puid, String.valueOf(copy.get("id")));
        }
    }
}
