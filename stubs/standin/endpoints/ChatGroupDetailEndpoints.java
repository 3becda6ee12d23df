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
 * Group chat details (ConversationGroupDetailActivity, GroupManageFragment): leaving, removing members, the QR code.
 * <ul>
 * <li>GET portal.example /apis/im/delUsersToGroupBatch (and ...For104, the class chat's) ?groupid&amp;members (the
 * puids as a list's text "[p1, p2]"): the members leave the group chat (the chat part's table "chatGroups", its
 * members) here and on the IM service (EMGroupManager.removeMembers); {result:1, data:""}. An unknown group, or the
 * owner among them: result 0.</li>
 * <li>GET learn.example /api/delUnFidUsers ?groupId: the members whose unit (their account's fid) is not the signed-in
 * account's leave the group chat, here and on the IM service; SimpleData {result:1, msg: how many left}. An unknown
 * group or nobody signed in: result 0.</li>
 * <li>GET group.service.example /api/updateChatGroupIncode ?groupId&amp;inviteCode: the group's invite code (table
 * "chatInviteCodes", which /api/createChatGroup fills) is withdrawn, so switching the QR code on again issues a new
 * one; TData {result:1, data: the withdrawn code}. No such code of the group: result 0.</li>
 * </ul>
 */
public final class ChatGroupDetailEndpoints implements Endpoints {
    private static final String GROUPS = "chatGroups";

    @Override
    public void register(Routes r, Store store) {
        r.get("portal.example", "/apis/im/delUsersToGroupBatch*", req -> {
            Map<String, Object> group = store.table(GROUPS).get(req.paramOr("groupid", ""));
            if (group == null) {
                return Envelope.error("群聊不存在");
            }
            List<String> leaving = new ArrayList<>();
            for (String one : req.paramOr("members", "").replaceAll("[\\[\\]\"]", "").split(",")) {
                if (!one.trim().isEmpty()) {
                    leaving.add(one.trim());
                }
            }
            if (leaving.contains(String.valueOf(group.get("owner")))) {
                return Envelope.error("群主不能退出群聊");
            }
            return Envelope.data(remove(store, group, leaving));
        });
        r.get("learn.example", "/api/delUnFidUsers", req -> {
            Map<String, Object> group = store.table(GROUPS).get(req.paramOr("groupId", ""));
            Map<String, Object> me = Accounts.current(req);
            if (group == null || me == null) {
                return Envelope.error(group == null ? "群聊不存在" : "未登录");
            }
            List<String> leaving = new ArrayList<>();
            for (Object member : (List<?>) group.get("members")) {
                Map<String, Object> account = Accounts.byId(store, member);
                if (account == null || !String.valueOf(me.get("fid")).equals(String.valueOf(account.get("fid")))) {
                    leaving.add(String.valueOf(member));
                }
            }
            leaving.remove(String.valueOf(group.get("owner")));
            remove(store, group, leaving);
            return Envelope.ok("已清除" + leaving.size() + "人");
        });
        r.get("group.service.example", "/api/updateChatGroupIncode", req -> {
            Map<String, Object> code = store.table("chatInviteCodes").findOne("chatgroupId", req.paramOr("groupId", ""));
            if (code == null || !String.valueOf(code.get("inviteCode")).equals(req.param("inviteCode"))) {
                return Envelope.error("群二维码不存在");
            }
            store.table("chatInviteCodes").delete(code.get("id"));
            return Envelope.data(code);
        });
    }

    /** Takes the users out of the group chat's members here and on the IM service; answers "". */
    private static String remove(Store store, Map<String, Object> group, List<String> leaving) {
        List<String> members = new ArrayList<>();
        for (Object m : (List<?>) group.get("members")) {
            if (!leaving.contains(String.valueOf(m))) {
                members.add(String.valueOf(m));
            }
        }
        store.table(GROUPS).update(group.get("id"), Json.obj("members", members));
        ChatEndpoints.imService("removeMembers", new Class<?>[]{String.class, List.class}, String.valueOf(group.get("id")),
                leaving);
        return "";
    }
}
