// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * A stand-in server part: the cloud disk's shared folders and the move picker, on the rows of table cloudFiles
 * ({puid, name, isfile, resid, parentId; a unit cloud's row also has fid}). A shared folder's row carries shareInfo
 * {shareid, owner, type, rw:{shareid, resid}}; the share is kept in table cloudShares {shareid, puid, resid, type, vt}
 * and its people in table cloudShareUsers {shareid, puid, role: 1 a manager} (the owner too), as
 * {@link CloudShareEndpoints}' /api/newShareFld keeps them. All on dalnetia.example; each answers {result, msg}.
 * <ul>
 * <li>POST /api/share/create (puid, resids, type, vt) shares the puid's folders of those resids: {result:true, data: the
 * shareInfo of the first}. POST /api/share/cancel (puid, shareids) ends the puid's shares: the rows lose their
 * shareInfo, the share and its people are removed ({result:true}; false when none is the puid's).</li>
 * <li>GET /api/share/userslist ?puid&amp;shareid&amp;page&amp;size&amp;showCreator = {result:true, totalCount, data: a page of
 * [{puid, role, userInfo:{puid, realname, photo}}] of the share's people (the owner only with showCreator 1), the
 * names and photos from table accounts}. POST /api/share/editShareFolderInfo (puid, resid, shareid, name,
 * puidRoleArray: JSON [{type: add|update|delete, userId, roleVal}]) changes them and keeps the folder's name
 * ({result:true}; false for one who is neither the owner nor a manager).</li>
 * <li>POST /api/share/newfld (puid, name, fldid, shareid) adds a folder of the puid in folder fldid of the share:
 * {result:true, data: it}.</li>
 * <li>The picker: GET /api/getSharedDirAndFiles ?fldid&amp;puid = {result:true, data: with fldid 0 the folders shared
 * with the puid by others, else the rows in folder fldid}; GET /api/share/getDirs ?puid&amp;shareid&amp;fldid&amp;page&amp;size =
 * {result:true, shareInfo: the share's, data: a page of the folders in folder fldid}. Moves answer {result:true,
 * data: []} (no name clashes) after putting the rows of resids (comma separated) in folder fldid: GET /api/move
 * ?puid&amp;fldid&amp;resids (the puid's rows), /api/share/move ?puid&amp;fldid&amp;shareid&amp;resids (the puid's rows or the
 * share's), /api/sarepan/move ?puid&amp;fldid&amp;resids&amp;fid (the rows of space fid).</li>
 * </ul>
 */
public final class CloudFolderEndpoints implements Endpoints {
    private static final String HOST = "dalnetia.example";
    private static final String FILES = "cloudFiles";
    private static final String SHARES = "cloudShares";
    private static final String USERS = "cloudShareUsers";

    @Override
    public void register(Routes r, Store store) {
        r.post(HOST, "/api/share/create", req -> {
            Object first = null;
            for (String resid : req.paramOr("resids", "").split(",")) {
                Map<String, Object> row = own(store, req.param("puid"), resid);
                if (row == null || Boolean.parseBoolean(String.valueOf(row.get("isfile")))) {
                    continue;
                }
                String shareid = "s" + store.nextId();
                Map<String, Object> info = Json.obj("shareid", shareid, "owner", req.param("puid"), "type",
                        req.param("type"), "rw", Json.obj("shareid", shareid, "resid", resid));
                store.table(FILES).update(row.get("id"), Json.obj("shareInfo", info));
                store.table(SHARES).insert(Json.obj("shareid", shareid, "puid", req.param("puid"), "resid", resid,
                        "type", req.param("type"), "vt", req.param("vt")));
                store.table(USERS).insert(Json.obj("shareid", shareid, "puid", req.param("puid"), "role", 1));
                first = first == null ? info : first;
            }
            return first == null ? Json.obj("result", false, "msg", "no folder to share")
                    : Json.obj("result", true, "msg", "", "data", first);
        });
        r.post(HOST, "/api/share/cancel", req -> {
            int ended = 0;
            for (String shareid : req.paramOr("shareids", "").split(",")) {
                Map<String, Object> share = store.table(SHARES).findOne("shareid", shareid);
                if (share == null || !Store.same(share.get("puid"), req.param("puid"))) {
                    continue;
                }
                for (Map<String, Object> row : store.table(FILES).where(row -> row.get("shareInfo") instanceof Map
                        && Store.same(((Map<?, ?>) row.get("shareInfo")).get("shareid"), shareid))) {
                    store.table(FILES).update(row.get("id"), Json.obj("shareInfo", null));
                }
                store.table(SHARES).delete(share.get("id"));
                store.table(USERS).deleteWhere(user -> Store.same(user.get("shareid"), shareid));
                ended++;
            }
            return Json.obj("result", ended > 0, "msg", ended > 0 ? "" : "no such share");
        });
        r.get(HOST, "/api/share/userslist", req -> {
            Map<String, Object> share = store.table(SHARES).findOne("shareid", req.param("shareid"));
            List<Object> people = new ArrayList<>();
            for (Map<String, Object> user : store.table(USERS).find("shareid", req.param("shareid"))) {
                if (share != null && (req.intParam("showCreator", 0) == 1 || !Store.same(user.get("puid"), share.get("puid")))) {
                    Map<String, Object> account = Accounts.byId(store, user.get("puid"));
                    people.add(Json.obj("puid", user.get("puid"), "role", user.get("role"), "userInfo", Json.obj("puid",
                            user.get("puid"), "realname", account == null ? "" : account.get("name"), "photo",
                            account == null ? "" : account.getOrDefault("pic", ""))));
                }
            }
            return Json.obj("result", true, "msg", "", "totalCount", people.size(), "data", Store.page(people,
                    req.intParam("page", 1), req.intParam("size", 20)));
        });
        r.post(HOST, "/api/share/editShareFolderInfo", req -> {
            String shareid = req.param("shareid");
            Map<String, Object> self = member(store, shareid, req.param("puid"));
            if (self == null || !"1".equals(String.valueOf(self.get("role")))) {
                return Json.obj("result", false, "msg", "only the share's managers may change it");
            }
            for (Object one : (List<?>) Json.parse(req.paramOr("puidRoleArray", "[]"))) {
                Map<?, ?> change = (Map<?, ?>) one;
                String puid = String.valueOf(change.get("userId"));
                store.table(USERS).deleteWhere(user -> Store.same(user.get("shareid"), shareid)
                        && Store.same(user.get("puid"), puid));
                if (!"delete".equals(change.get("type"))) {
                    store.table(USERS).insert(Json.obj("shareid", shareid, "puid", puid, "role", change.get("roleVal")));
                }
            }
            Map<String, Object> share = store.table(SHARES).findOne("shareid", shareid);
            Map<String, Object> row = share == null ? null : store.table(FILES).findOne("resid", share.get("resid"));
            if (row != null && req.param("name") != null) {
                store.table(FILES).update(row.get("id"), Json.obj("name", req.param("name")));
            }
            return Json.obj("result", true, "msg", "");
        });
        r.post(HOST, "/api/share/newfld", req -> {
            if (store.table(SHARES).findOne("shareid", req.param("shareid")) == null || req.param("name") == null) {
                return Json.obj("result", false, "msg", "no such share");
            }
            Map<String, Object> folder = store.table(FILES).insert(Json.obj("puid", req.param("puid"), "name",
                    req.param("name"), "isfile", false, "parentId", req.paramOr("fldid", "0"), "uploadDate",
                    String.valueOf(System.currentTimeMillis())));
            return Json.obj("result", true, "msg", "", "data", store.table(FILES).update(folder.get("id"),
                    Json.obj("resid", String.valueOf(folder.get("id")))));
        });
        r.get(HOST, "/api/getSharedDirAndFiles", req -> {
            String fldid = req.paramOr("fldid", "0");
            List<Map<String, Object>> rows = new ArrayList<>();
            if ("0".equals(fldid)) {
                for (Map<String, Object> user : store.table(USERS).find("puid", req.param("puid"))) {
                    Map<String, Object> share = store.table(SHARES).findOne("shareid", user.get("shareid"));
                    Map<String, Object> row = share == null || Store.same(share.get("puid"), req.param("puid")) ? null
                            : store.table(FILES).findOne("resid", share.get("resid"));
                    if (row != null) {
                        rows.add(row);
                    }
                }
            } else {
                rows = store.table(FILES).where(row -> Store.same(row.get("parentId"), fldid));
            }
            return Json.obj("result", true, "msg", "", "data", rows);
        });
        r.get(HOST, "/api/share/getDirs", req -> {
            Map<String, Object> share = store.table(SHARES).findOne("shareid", req.param("shareid"));
            Map<String, Object> top = share == null ? null : store.table(FILES).findOne("resid", share.get("resid"));
            List<Map<String, Object>> folders = store.table(FILES).where(row -> Store.same(row.get("parentId"),
                    req.param("fldid")) && "false".equals(String.valueOf(row.get("isfile"))));
            return Json.obj("result", true, "msg", "", "shareInfo", top == null ? null : top.get("shareInfo"), "data",
                    Store.page(folders, req.intParam("page", 1), req.intParam("size", 20)));
        });
        r.get(HOST, "/api/move", req -> move(store, req.param("fldid"), req.param("resids"), row ->
                Store.same(row.get("puid"), req.param("puid")) && row.get("fid") == null));
        r.get(HOST, "/api/share/move", req -> {
            Map<String, Object> share = store.table(SHARES).findOne("shareid", req.param("shareid"));
            if (share == null || member(store, req.param("shareid"), req.param("puid")) == null) {
                return Json.obj("result", false, "msg", "no such share");
            }
            return move(store, req.param("fldid"), req.param("resids"), row -> row.get("fid") == null
                    && (Store.same(row.get("puid"), req.param("puid")) || Store.same(row.get("puid"), share.get("puid"))));
        });
        r.get(HOST, "/api/sarepan/move", req -> move(store, req.param("fldid"), req.param("resids"), row ->
                Store.same(row.get("fid"), req.param("fid"))));
    }

    /** The puid's own row (not a unit cloud's) of that resid, or null. */
    private static Map<String, Object> own(Store store, String puid, String resid) {
        List<Map<String, Object>> rows = store.table(FILES).where(row -> Store.same(row.get("puid"), puid)
                && row.get("fid") == null && Store.same(row.get("resid"), resid));
        return rows.isEmpty() ? null : rows.get(0);
    }

    static Map<String, Object> member(Store store, String shareid, String puid) {
        List<Map<String, Object>> users = store.table(USERS).where(user -> Store.same(user.get("shareid"), shareid)
                && Store.same(user.get("puid"), puid));
        return users.isEmpty() ? null : users.get(0);
    }

    /** Puts the rows of the resids that pass into folder fldid; {result, data: []} (no name clashes). */
    private static Map<String, Object> move(Store store, String fldid, String resids,
                                            java.util.function.Predicate<Map<String, Object>> which) {
        List<String> ids = Arrays.asList(String.valueOf(resids).split(","));
        List<Map<String, Object>> rows = store.table(FILES).where(row -> which.test(row)
                && ids.contains(String.valueOf(row.get("resid"))));
        if (fldid == null || rows.isEmpty()) {
            return Json.obj("result", false, "msg", "nothing to move");
        }
        for (Map<String, Object> row : rows) {
            store.table(FILES).update(row.get("id"), Json.obj("parentId", fldid));
        }
        return Json.obj("result", true, "msg", "", "data", new ArrayList<>());
    }
}
