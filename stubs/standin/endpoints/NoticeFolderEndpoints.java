// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * A notice account's folders and where its notices lie, beside NoticeEndpoints (same tables: "notices",
 * "noticeFolders" {puid, uuid, folderName, pid, top, order, noticeCount, noReadCount, sendFolder, status, rules},
 * "noticeDeletes" {noticeId, puid}, "noticeReads"); table "noticePlaces" {puid, noticeId, folderId (0: the inbox)}
 * holds the folder each account put a notice in (NoticeInfo.folderId of pullNoticeData).
 * All on notice.example, answering TData&lt;Folders&gt; (or TData&lt;UploadResult&gt;); only notices the puid sent or
 * receives (topuids, touids) and the puid's own folders are touched, anything else is refused.
 * <ul>
 * <li>GET /apis/notice/addFolder?puid&amp;folder_name&amp;rules: a new folder (uuid made here); no name is refused.</li>
 * <li>GET /apis/notice/updateFolder?puid&amp;folder_uuid&amp;folder_name&amp;top: renames it or sets top.</li>
 * <li>GET /apis/notice/getFilters?puid&amp;folderId: the folder's rules (the filters sent with addFolder, a JSON array
 * of {type, dataId, name, funDept}, with its id or else its place from 1) as one page {list, lastPage:1}.</li>
 * <li>GET /apis/notice/addNoticeToFolder?puid&amp;folder_uuid (none: the inbox)&amp;noticeIds: puts the notices there.</li>
 * <li>GET /apis/notice/deleteFolder?puid&amp;folder_uuids&amp;noticeIds: deletes the folders (their notices go back to
 * the inbox) and, for the puid, the notices.</li>
 * <li>GET /apis/notice/uploadNotice?puid&amp;noticeId&amp;delete=1 (the offline queue's delete: {action:"delete"}) or
 * &amp;folderId&amp;isread&amp;top (its move or read: {action:"update"}).</li>
 * </ul>
 */
public final class NoticeFolderEndpoints implements Endpoints {
    private static final String NOTICE = "notice.example";
    private static final String FOLDERS = "noticeFolders";
    private static final String PLACES = "noticePlaces";

    @Override
    public void register(Routes r, Store store) {
        r.get(NOTICE, "/apis/notice/addFolder", req -> {
            String name = req.paramOr("folder_name", "").trim();
            if (name.isEmpty()) {
                return Envelope.error("文件夹名称不能为空");
            }
            String me = req.paramOr("puid", Accounts.puid(req));
            Map<String, Object> folder = store.table(FOLDERS).insert(Json.obj("puid", me,
                    "uuid", UUID.randomUUID().toString().replace("-", ""), "folderName", name, "pid", 0, "top", 0,
                    "order", store.table(FOLDERS).find("puid", me).size(), "noticeCount", 0, "noReadCount", 0,
                    "sendFolder", 0, "status", 0, "rules", req.paramOr("rules", "")));
            Map<String, Object> reply = Envelope.data(folder);
            reply.put("msg", "创建成功");
            return reply;
        });
        r.get(NOTICE, "/apis/notice/updateFolder", req -> {
            Map<String, Object> folder = folder(store, req.paramOr("puid", ""), req.param("folder_uuid"));
            String name = req.param("folder_name");
            if (folder == null || name != null && name.trim().isEmpty()) {
                return Envelope.error("文件夹不存在");
            }
            Map<String, Object> changes = Json.obj();
            if (name != null) changes.put("folderName", name.trim());
            if (req.param("top") != null) changes.put("top", req.intParam("top", 0));
            return Envelope.data(store.table(FOLDERS).update(folder.get("id"), changes));
        });
        r.get(NOTICE, "/apis/notice/getFilters", req -> {
            String me = req.paramOr("puid", "");
            List<Map<String, Object>> found = store.table(FOLDERS).where(f -> Store.same(f.get("id"), req.param("folderId")) && Store.same(f.get("puid"), me));
            if (found.isEmpty()) {
                return Envelope.error("文件夹不存在");
            }
            Object rules = Json.parse(String.valueOf(found.get(0).getOrDefault("rules", "")).isEmpty() ? "[]" : String.valueOf(found.get(0).get("rules")));
            List<Object> filters = new ArrayList<>();
            for (Object rule : rules instanceof List ? (List<?>) rules : new ArrayList<>()) {
                Map<String, Object> filter = new java.util.LinkedHashMap<>();
                ((Map<?, ?>) rule).forEach((k, v) -> filter.put(String.valueOf(k), v));
                filter.putIfAbsent("id", filters.size() + 1);
                filter.put("funcDept", Store.same(filter.remove("funDept"), 1));
                filters.add(filter);
            }
            return Envelope.data(Json.obj("list", filters, "lastPage", 1, "lastValue", filters.size()));
        });
        r.get(NOTICE, "/apis/notice/addNoticeToFolder", req -> {
            String me = req.paramOr("puid", "");
            String uuid = req.param("folder_uuid");
            Map<String, Object> folder = uuid == null ? null : folder(store, me, uuid);
            List<Map<String, Object>> notices = notices(store, me, req.paramOr("noticeIds", ""));
            if (uuid != null && folder == null || notices == null) {
                return Envelope.error("操作失败");
            }
            for (Map<String, Object> n : notices) {
                place(store, me, n.get("id"), folder == null ? 0 : folder.get("id"));
            }
            return Envelope.data(folder);
        });
        r.get(NOTICE, "/apis/notice/deleteFolder", req -> {
            String me = req.paramOr("puid", "");
            List<Map<String, Object>> folders = new ArrayList<>();
            for (String uuid : req.paramOr("folder_uuids", "").split(",")) {
                Map<String, Object> folder = uuid.isEmpty() ? null : folder(store, me, uuid);
                if (!uuid.isEmpty() && folder == null) {
                    return Envelope.error("文件夹不存在");
                }
                if (folder != null) folders.add(folder);
            }
            List<Map<String, Object>> notices = notices(store, me, req.paramOr("noticeIds", ""));
            if (notices == null) {
                return Envelope.error("通知不存在");
            }
            for (Map<String, Object> folder : folders) {
                store.table(FOLDERS).delete(folder.get("id"));
                store.table(PLACES).deleteWhere(p -> Store.same(p.get("puid"), me) && Store.same(p.get("folderId"), folder.get("id")));
            }
            for (Map<String, Object> n : notices) {
                store.table("noticeDeletes").insert(Json.obj("noticeId", n.get("id"), "puid", me));
            }
            return Envelope.data(null);
        });
        r.get(NOTICE, "/apis/notice/uploadNotice", req -> {
            String me = req.paramOr("puid", "");
            List<Map<String, Object>> notices = notices(store, me, req.paramOr("noticeId", ""));
            if (notices == null || notices.isEmpty()) {
                return Envelope.error("通知不存在");
            }
            Object id = notices.get(0).get("id");
            if ("1".equals(req.param("delete"))) {
                store.table("noticeDeletes").insert(Json.obj("noticeId", id, "puid", me));
                return Envelope.data(Json.obj("action", "delete"));
            }
            int folderId = req.intParam("folderId", 0);
            if (folderId != 0 && store.table(FOLDERS).where(f -> Store.same(f.get("id"), folderId) && Store.same(f.get("puid"), me)).isEmpty()) {
                return Envelope.error("文件夹不存在");
            }
            place(store, me, id, folderId);
            if (req.intParam("isread", 0) == 1 && store.table("noticeReads").where(x -> Store.same(x.get("noticeId"), id)
                    && Store.same(x.get("puid"), me)).isEmpty()) {
                store.table("noticeReads").insert(Json.obj("noticeId", id, "puid", me));
            }
            return Envelope.data(Json.obj("action", "update"));
        });
    }

    /** The folder of the puid with that uuid, or null. */
    private static Map<String, Object> folder(Store store, String puid, Object uuid) {
        List<Map<String, Object>> found = store.table(FOLDERS).where(f -> Store.same(f.get("uuid"), uuid) && Store.same(f.get("puid"), puid));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The notices with those ids (comma list) that the puid sent or receives; null when one is not. */
    private static List<Map<String, Object>> notices(Store store, String puid, String ids) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            Map<String, Object> n = store.table("notices").get(id.trim());
            if (n == null || !(Store.same(n.get("senderPuid"), puid) || receivers(n).contains(puid))) {
                return null;
            }
            found.add(n);
        }
        return found;
    }

    private static List<String> receivers(Map<String, Object> n) {
        List<String> ids = new ArrayList<>();
        for (String key : new String[]{"topuids", "touids"}) {
            Object v = n.get(key);
            if (v != null) ids.addAll(Arrays.asList(String.valueOf(v).replace(" ", "").split(",")));
        }
        return ids;
    }

    private static void place(Store store, String puid, Object noticeId, Object folderId) {
        store.table(PLACES).deleteWhere(p -> Store.same(p.get("puid"), puid) && Store.same(p.get("noticeId"), noticeId));
        store.table(PLACES).insert(Json.obj("puid", puid, "noticeId", noticeId, "folderId", folderId));
    }

    /** The folder id the puid put the notice in (0: the inbox), as NoticeInfo.folderId. */
    static Object folderOf(Store store, Object noticeId, String puid) {
        Map<String, Object> p = store.table(PLACES).where(x -> Store.same(x.get("puid"), puid) && Store.same(x.get("noticeId"), noticeId))
                .stream().findFirst().orElse(null);
        return p == null ? 0 : p.get("folderId");
    }
}
