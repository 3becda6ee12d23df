// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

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
 * </ul>
 */
public final class NoticeEndpoints implements Endpoints {
    private static final String GROUP = "group.service.example";
    private static final String TIMETABLE = "kb.example";

    @Override
    public void register(Routes r, Store store) {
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
