// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import standin.server.Endpoints;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * Cloud disk screens' actions (the lists, batch edit, rename, shares, moves), on the rows of table cloudFiles that
 * {@link ResourceEndpoints} and {@link LibraryEndpoints} list ({puid, name, isfile, objectId, resid, parentId}; a unit
 * cloud's row also has fid, its space). Each answers {result, msg} with data as the screen's bean reads it.
 * <ul>
 * <li>POST cloud.example /api/convert/getMediaDurations (puid, resArray: JSON [{resid, fromPuid}]): {result:true,
 * data:[{resid, duration}]}, the duration (seconds) the transcoder found for the row's content, kept in table
 * mediaDurations {objectId, duration} (the transcoder is not rebuilt: a test seeds it); a row without one is left
 * out.</li>
 * <li>Unit cloud (the rows of space fid): GET files.example /api/sarepan/sortedfiles ?puid&amp;type&amp;size&amp;page&amp;fid =
 * {result:true, data: a page of the space's rows (of restype type when given)}; GET cloud.example /api/sarepan/delete
 * ?puid&amp;resids&amp;fid removes those rows of the space ({result:true}, false when none).</li>
 * <li>Batch edit's order: POST dalnetia.example /api/userFileSort (puid, parentId, fileinfoIds, sorts) and
 * /api/setupTopSort (puid, parentId, fileinfoIds, topsorts: the pinned rows' sort numbers): the rows of those resids,
 * in the order sent, take the sent numbers from the highest down as their sort ({result:true}; false when a number
 * is missing). The lists (/api/sortedfiles, /api/sarepan/sortedfiles) put the pinned rows (topsort above 0) first,
 * then by sort, highest first.</li>
 * <li>Rename: POST dalnetia.example /api/rename (puid, name, resid) renames the puid's row, /api/sarepan/rename (puid,
 * name, resid, fid) the row of space fid: {result:true, data: the row}; an unknown row: {result:false, msg}.</li>
 * <li>New folders: POST dalnetia.example /api/newShareFld (puid, name, pntid, shareType, vt, puidRoleArray: JSON
 * [{userId, roleVal}]) adds a shared folder row of the puid with shareInfo {shareid, owner, type: shareType, rw:{shareid,
 * resid}} and keeps the share in table cloudShares {shareid, puid, resid, type, vt} and its members in table
 * cloudShareUsers {shareid, puid, role} (the owner too); POST /api/sarepan/newfld (puid, name, fldid, fid) adds a
 * folder row to space fid. Both answer {result:true, data: the folder}. GET dalnetia.example /api/sarepan/dirlist
 * ?puid&amp;fldid&amp;page&amp;size&amp;fid = {result:true, data: a page of the folders of space fid in folder fldid (empty: the
 * top)}.</li>
 * </ul>
 */
public final class CloudShareEndpoints implements Endpoints {
    private static final String FILES = "cloudFiles";

    /** The lists' order: pinned (topsort above 0) first, then by sort, highest first. */
    public static final Comparator<Map<String, Object>> ORDER = Comparator.comparing((Map<String, Object> row) ->
            number(row.get("topsort")) <= 0).thenComparingLong(row -> -number(row.get("sort")));

    @Override
    public void register(Routes r, Store store) {
        r.post("cloud.example", "/api/convert/getMediaDurations", req -> {
            List<Object> found = new ArrayList<>();
            for (Object one : (List<?>) Json.parse(req.paramOr("resArray", "[]"))) {
                Object resid = ((Map<?, ?>) one).get("resid");
                Map<String, Object> file = store.table(FILES).findOne("resid", resid);
                Map<String, Object> media = file == null ? null : store.table("mediaDurations").findOne("objectId",
                        file.get("objectId"));
                if (media != null) {
                    found.add(Json.obj("resid", resid, "duration", media.get("duration")));
                }
            }
            return Json.obj("result", true, "msg", "", "data", found);
        });
        r.get("files.example", "/api/sarepan/sortedfiles", req -> {
            String type = req.paramOr("type", "null");
            List<Map<String, Object>> files = store.table(FILES).where(row -> Store.same(row.get("fid"), req.param("fid"))
                    && ("null".equals(type) || Store.same(row.get("restype"), type)));
            files.sort(ORDER);
            return Json.obj("result", true, "msg", "", "data", Store.page(files, req.intParam("page", 1),
                    req.intParam("size", 20)));
        });
        r.get("cloud.example", "/api/sarepan/delete", req -> {
            List<String> resids = Arrays.asList(req.paramOr("resids", "").split(","));
            int removed = store.table(FILES).deleteWhere(row -> Store.same(row.get("fid"), req.param("fid"))
                    && resids.contains(String.valueOf(row.get("resid"))));
            return Json.obj("result", removed > 0, "msg", removed > 0 ? "" : "no such file");
        });
        r.post("dalnetia.example", "/api/userFileSort", req -> order(store, req.param("puid"), req.param("fileinfoIds"),
                req.param("sorts")));
        r.post("dalnetia.example", "/api/setupTopSort", req -> order(store, req.param("puid"), req.param("fileinfoIds"),
                req.param("topsorts")));
        r.post("dalnetia.example", "/api/rename", req -> rename(store, req.param("name"), row -> Store.same(row.get("puid"),
                req.param("puid")) && row.get("fid") == null && Store.same(row.get("resid"), req.param("resid"))));
        r.post("dalnetia.example", "/api/sarepan/rename", req -> rename(store, req.param("name"), row ->
                Store.same(row.get("fid"), req.param("fid")) && Store.same(row.get("resid"), req.param("resid"))));
        r.post("dalnetia.example", "/api/newShareFld", req -> {
            String shareid = "s" + store.nextId();
            Map<String, Object> made = folder(store, Json.obj("puid", req.param("puid"), "name", req.param("name"),
                    "parentId", req.paramOr("pntid", "0")));
            made = store.table(FILES).update(made.get("id"), Json.obj("shareInfo", Json.obj("shareid", shareid, "owner",
                    req.param("puid"), "type", req.param("shareType"), "rw", Json.obj("shareid", shareid, "resid",
                            made.get("resid")))));
            store.table("cloudShares").insert(Json.obj("shareid", shareid, "puid", req.param("puid"), "resid",
                    made.get("resid"), "type", req.param("shareType"), "vt", req.param("vt")));
            store.table("cloudShareUsers").insert(Json.obj("shareid", shareid, "puid", req.param("puid"), "role", 1));
            for (Object one : (List<?>) Json.parse(req.paramOr("puidRoleArray", "[]"))) {
                Map<?, ?> member = (Map<?, ?>) one;
                store.table("cloudShareUsers").insert(Json.obj("shareid", shareid, "puid", String.valueOf(member.get("userId")),
                        "role", member.get("roleVal")));
            }
            return Json.obj("result", true, "msg", "", "data", made);
        });
        r.post("dalnetia.example", "/api/sarepan/newfld", req -> Json.obj("result", true, "msg", "", "data",
                folder(store, Json.obj("puid", req.param("puid"), "fid", req.param("fid"), "name", req.param("name"),
                        "parentId", req.paramOr("fldid", "0")))));
        r.get("dalnetia.example", "/api/sarepan/dirlist", req -> {
            List<Map<String, Object>> folders = store.table(FILES).where(row -> Store.same(row.get("fid"), req.param("fid"))
                    && "false".equals(String.valueOf(row.get("isfile")))
                    && Store.same(row.getOrDefault("parentId", "0"), req.paramOr("fldid", "0")));
            return Json.obj("result", true, "msg", "", "data", Store.page(folders, req.intParam("page", 1),
                    req.intParam("size", 20)));
        });
    }

    /** A new folder row (its resid is its id) with the fields given. */
    private static Map<String, Object> folder(Store store, Map<String, Object> fields) {
        Map<String, Object> folder = store.table(FILES).insert(fields);
        folder.put("isfile", false);
        folder.put("uploadDate", String.valueOf(System.currentTimeMillis()));
        return store.table(FILES).update(folder.get("id"), Json.obj("resid", String.valueOf(folder.get("id"))));
    }

    private static Map<String, Object> rename(Store store, String name, Predicate<Map<String, Object>> which) {
        List<Map<String, Object>> found = store.table(FILES).where(which);
        if (found.isEmpty() || name == null) {
            return Json.obj("result", false, "msg", "no such file");
        }
        return Json.obj("result", true, "msg", "", "data", store.table(FILES).update(found.get(0).get("id"),
                Json.obj("name", name)));
    }

    /** The puid's rows of the resids (in that order) take the numbers, highest first, as their sort. */
    private static Map<String, Object> order(Store store, String puid, String resids, String numbers) {
        List<String> ids = Arrays.asList(String.valueOf(resids).split(","));
        List<Long> values = new ArrayList<>();
        for (String one : String.valueOf(numbers).split(",")) {
            values.add(number(one));
        }
        if (values.size() != ids.size()) {
            return Json.obj("result", false, "msg", "one number for each file");
        }
        values.sort(Comparator.reverseOrder());
        for (int i = 0; i < ids.size(); i++) {
            String resid = ids.get(i);
            for (Map<String, Object> row : store.table(FILES).where(row -> Store.same(row.get("puid"), puid)
                    && Store.same(row.get("resid"), resid))) {
                store.table(FILES).update(row.get("id"), Json.obj("sort", values.get(i)));
            }
        }
        return Json.obj("result", true, "msg", "sorted");
    }

    private static long number(Object value) {
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
