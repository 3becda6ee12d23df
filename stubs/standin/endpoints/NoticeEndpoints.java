// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * Notice part (notices, contacts, friends, reminders, to-do list).
 * <ul>
 * <li>Friend groups: POST group.service.example /api/addUserFriendGroup {uid, gid, name, fids} adds a group to table
 * friendGroups and answers {result:1, msg:{id, name}}; an empty name is refused. GET /api/updateUserFriendGroup
 * ?id&amp;groupName renames it ({result:1, data:""}; unknown id: result 0). GET /api/delUserFriendGroup?groupId
 * removes it.</li>
 * <li>Timetable plug-in: GET kb.example /apis/curriculum/getSchedulePlugin?puid&amp;pluginVersion answers the newest plug-in
 * of table schedulePlugins ({version, blob}: a zip kept with Store.putBlob) as {result:1, data:{version, downloadUrl}}
 * (the blob's /standin/blob/ address), data null when there is none.</li>
 * <li>Notices: POST notice.example /apis/notice/sendNotice (multipart: title, content, touids, topuids, tocircles,
 * toclazzids, …) keeps the notice in table notices with its sender (puid) and an idCode, and answers TData&lt;NoticeInfo&gt;
 * {result:1, data:{id, idCode, title, content}}; a notice without any receiver is refused.</li>
 * <li>Following: GET portal.example /v2apis/friend/getFollowers?isfollower&amp;page&amp;pageSize lists, from table follows
 * {puid (who follows), targetPuid (who is followed)}, the account's followers (isfollower=1) or the people it follows
 * (else), each as the other account's profile (TDataList).</li>
 * <li>Contacts sync: GET passport.example /api/userUnitList = the account's units {fid, name} (table contactUnits, by
 * puid) as TMsgList {result:1, msg:[…]}; GET circle.example /api/updateCircleSortUrlByMcode?md5 = its team departments
 * (table teamDepts, by puid) as {result:1, data:{mcode, depts}} (mcode: their count). POST passport.example
 * /api/followStatus, form puids/uids: for each person {puid, uid, followedByMe, myFollower} from table follows.</li>
 * </ul>
 */
public final class NoticeEndpoints implements Endpoints {
    private static final String GROUP = "group.service.example";
    private static final String TIMETABLE = "kb.example";
    private static final String NOTICE = "notice.example";

    @Override
    public void register(Routes r, Store store) {
        r.get("portal.example", "/v2apis/friend/getFollowers", req -> {
            String me = Accounts.puid(req);
            boolean followers = req.intParam("isfollower", 0) == 1;
            List<Object> people = new java.util.ArrayList<>();
            for (Map<String, Object> f : store.table("follows").find(followers ? "targetPuid" : "puid", me)) {
                Object other = f.get(followers ? "puid" : "targetPuid");
                Map<String, Object> account = Accounts.byId(store, other);
                people.add(account != null ? Accounts.profile(account) : Json.obj("puid", other, "uid", other));
            }
            return Envelope.list(people, req.page(), req.pageSize());
        });
        r.get("passport.example", "/api/userUnitList", req -> Envelope.msg(store.table("contactUnits").find("puid", Accounts.puid(req))));
        r.get("circle.example", "/api/updateCircleSortUrlByMcode", req -> {
            List<Map<String, Object>> depts = store.table("teamDepts").find("puid", Accounts.puid(req));
            return Envelope.data(Json.obj("mcode", String.valueOf(depts.size()), "depts", depts));
        });
        r.post("passport.example", "/api/followStatus", req -> {
            String me = Accounts.puid(req);
            List<Object> states = new java.util.ArrayList<>();
            for (String key : new String[]{"puids", "uids"}) {
                for (String id : req.paramOr(key, "").split(",")) {
                    if (id.isEmpty()) continue;
                    Map<String, Object> a = Accounts.byId(store, id);
                    Object puid = a != null ? a.get("puid") : id;
                    boolean following = !store.table("follows").where(f -> Store.same(f.get("puid"), me) && Store.same(f.get("targetPuid"), puid)).isEmpty();
                    boolean follower = !store.table("follows").where(f -> Store.same(f.get("targetPuid"), me) && Store.same(f.get("puid"), puid)).isEmpty();
                    states.add(Json.obj(key.equals("puids") ? "puid" : "uid", id, "followedByMe", following, "myFollower", follower));
                }
            }
            return Envelope.data(states);
        });
        r.post(NOTICE, "/apis/notice/sendNotice", req -> {
            Map<String, Object> notice = req.fields();
            boolean noReceiver = true;
            for (String to : new String[]{"touids", "topuids", "tocircles", "tobbsids", "toclazzids", "todeptids"}) {
                String ids = req.paramOr(to, "").trim();
                noReceiver &= ids.isEmpty() || ids.equals("[]");
            }
            if (noReceiver) {
                return Envelope.error("no receiver");
            }
            notice.put("senderPuid", Accounts.puid(req));
            notice.put("idCode", java.util.UUID.randomUUID().toString());
            Map<String, Object> kept = store.table("notices").insert(notice);
            return Envelope.data(Json.obj("id", kept.get("id"), "idCode", kept.get("idCode"),
                    "title", kept.get("title"), "content", kept.get("content")));
        });
        // A folder's notices (NoticeListFragment with folder_uuid): table notices, rows whose folderUUID is the asked
        // folder and whose sender or receivers (topuids) name the asking puid; one page, newest first.
        r.get(NOTICE, "/apis/notice/getFolderNotices", req -> {
            String me = req.paramOr("puid", "");
            String folder = req.paramOr("folderUUID", "");
            List<Map<String, Object>> rows = new java.util.ArrayList<>(store.table("notices").where(n ->
                    Store.same(n.get("folderUUID"), folder) && (Store.same(n.get("senderPuid"), me)
                            || java.util.Arrays.asList(String.valueOf(n.get("topuids")).split(",")).contains(me))));
            java.util.Collections.reverse(rows);
            return Envelope.data(Json.obj("list", rows, "lastPage", 1, "lastValue", ""));
        });
        r.get(TIMETABLE, "/apis/curriculum/getSchedulePlugin", req -> {
            Map<String, Object> newest = null;
            for (Map<String, Object> plugin : store.table("schedulePlugins").all()) {
                if (newest == null || ((Number) plugin.get("version")).intValue() > ((Number) newest.get("version")).intValue()) {
                    newest = plugin;
                }
            }
            if (newest == null) {
                return Envelope.data(null);
            }
            return Envelope.data(Json.obj("version", newest.get("version"),
                    "downloadUrl", req.baseUrl() + "/standin/blob/" + newest.get("blob") + "/schedule.zip"));
        });
        r.post(GROUP, "/api/addUserFriendGroup", req -> {
            String name = req.param("name");
            if (name == null || name.trim().isEmpty()) {
                return Envelope.error("name missing");
            }
            Map<String, Object> group = store.table("friendGroups").insert(Json.obj(
                    "uid", req.param("uid"), "puid", Accounts.puid(req), "name", name.trim(), "fids", req.paramOr("fids", "")));
            return Envelope.msg(Json.obj("id", String.valueOf(group.get("id")), "name", group.get("name")));
        });
        r.any(GROUP, "/api/updateUserFriendGroup", req -> {
            String id = req.param("id");
            String name = req.param("groupName");
            if (id == null || store.table("friendGroups").get(id) == null || name == null || name.trim().isEmpty()) {
                return Envelope.error("no such group");
            }
            store.table("friendGroups").update(id, Json.obj("name", name.trim()));
            return Envelope.data("");
        });
        r.any(GROUP, "/api/delUserFriendGroup", req -> {
            boolean gone = store.table("friendGroups").delete(req.param("groupId"));
            return gone ? Envelope.ok("") : Envelope.error("no such group");
        });
    }
}
