// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * Chats found and joined: joining a group chat from its card.
 * <ul>
 * <li>GET api.service.example /apis/im/addUser2Chatgroup4C ?groupid: the signed-in account joins the group chat
 * (the chat part's table "chatGroups", its members) here and on the IM service (EMGroupManager.addMembers, when the
 * IM stand-in runs in this process); {result:1, data:""}. An unknown group or nobody signed in: result 0.</li>
 * </ul>
 */
public final class ChatSearchEndpoints implements Endpoints {
    private static final String GROUPS = "chatGroups";

    @Override
    public void register(Routes r, Store store) {
        r.get("api.service.example", "/apis/im/addUser2Chatgroup4C", req -> {
            Map<String, Object> group = store.table(GROUPS).get(req.paramOr("groupid", ""));
            Map<String, Object> me = Accounts.current(req);
            if (group == null || me == null) {
                return Envelope.error(group == null ? "群聊不存在" : "未登录");
            }
            String uid = String.valueOf(me.get("uid"));
            List<String> members = new ArrayList<>();
            for (Object m : (List<?>) group.get("members")) {
                members.add(String.valueOf(m));
            }
            if (!members.contains(uid) && !uid.equals(String.valueOf(group.get("owner")))) {
                members.add(uid);
                store.table(GROUPS).update(group.get("id"), Json.obj("members", members));
                ChatEndpoints.imService("addMembers", new Class<?>[]{String.class, List.class}, String.valueOf(group.get("id")),
                        Collections.singletonList(uid));
            }
            return Envelope.data("");
        });
    }
}
