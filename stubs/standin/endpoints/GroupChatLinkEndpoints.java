// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * A group's own group chat (the group settings' "group chat" row, shown when groupAuth.groupChat is 1).
 * <ul>
 * <li>GET circle.service.example /apis/circle/circleGroupChat2 ?puid (or uid)&amp;bbsid (or circleId)&amp;pcode&amp;invite:
 * the group's chat (the group's groupChatId in table "groups", a group chat of the chat part's table "chatGroups").
 * The first call makes it: the caller its owner, the group's other members (table "groupMembers") its members, the
 * group's name its name, known to the IM service (EMGroupManager.registerGroup) and kept as the group's groupChatId;
 * later calls add the caller to it (here and on the IM service). Answered {result:1, data:{groupChatId}}. An unknown
 * group, or a caller who is not its member: result 0.</li>
 * </ul>
 */
public final class GroupChatLinkEndpoints implements Endpoints {
    private static final String CHATS = "chatGroups";

    @Override
    public void register(Routes r, Store store) {
        r.get("circle.service.example", "/apis/circle/circleGroupChat2", req -> {
            Map<String, Object> g = GroupEndpoints.group(store, req.param("circleId"), req.param("bbsid"));
            String puid = req.param("puid", "uid");
            if (g == null || GroupEndpoints.member(store, g.get("id"), puid) == null) {
                return Envelope.error(g == null ? "小组不存在" : "你不是小组成员");
            }
            Map<String, Object> chat = g.get("groupChatId") == null ? null : store.table(CHATS).get(g.get("groupChatId"));
            if (chat == null) {
                List<String> members = new ArrayList<>();
                for (Map<String, Object> m : store.table("groupMembers").find("groupId", g.get("id"))) {
                    if (!Store.same(m.get("puid"), puid)) {
                        members.add(String.valueOf(m.get("puid")));
                    }
                }
                chat = store.table(CHATS).insert(Json.obj("owner", puid, "groupname", g.get("name"), "members", members, "desc", ""));
                ChatEndpoints.imService("registerGroup", new Class<?>[]{String.class, String.class, String.class, List.class},
                        String.valueOf(chat.get("id")), String.valueOf(g.get("name")), puid, members);
                store.table("groups").update(g.get("id"), Json.obj("groupChatId", String.valueOf(chat.get("id"))));
            } else if (!Store.same(chat.get("owner"), puid) && !((List<?>) chat.get("members")).contains(puid)) {
                List<Object> members = new ArrayList<>((List<?>) chat.get("members"));
                members.add(puid);
                store.table(CHATS).update(chat.get("id"), Json.obj("members", members));
                ChatEndpoints.imService("addMembers", new Class<?>[]{String.class, List.class}, String.valueOf(chat.get("id")),
                        java.util.Collections.singletonList(puid));
            }
            return Envelope.data(Json.obj("groupChatId", String.valueOf(chat.get("id"))));
        });
    }
}
