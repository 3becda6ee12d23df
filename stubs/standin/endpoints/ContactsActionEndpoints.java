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
 * The contacts' actions (ContactSelectFragment, AddMemberFragment) on the tables ContactsEndpoints lists: "unitDepts",
 * "teamDepts" and "unitMembers" (a member's uid: its account's, else the row's uid, else its puid); sent invitations
 * are kept in table "inviteMsgs" {puid (the sender), uid, phone, email, time}.
 * <ul>
 * <li>POST passport.example /api/addUserDept?parentId (form users: a JSON list of {uid, name, phone, email}): each
 * user not yet in that department (of a unit, or a team department) becomes its member; answers TData {data: the
 * count}; an unknown department or no users is refused.</li>
 * <li>GET portal.example /apis/dept/deleteDept?deptid: deletes the department, its sub-departments and their
 * members' rows; TMsg {result:1}; an unknown department is refused.</li>
 * <li>POST portal.example /apis/dept/deleteUserDept?deptid (form userids: a JSON list of uids): removes those members
 * from the department (without deptid: from every department of the asker's units and teams); TMsg {result:1}; none
 * removed is refused.</li>
 * <li>GET portal.example /apis/service/sendInviteMsg?uid&amp;phone&amp;email: keeps the invitation (inviteMsgs); TMsg
 * {result:1}; neither phone nor email is refused.</li>
 * </ul>
 */
public final class ContactsActionEndpoints implements Endpoints {
    private static final String DEPTS = "unitDepts";
    private static final String TEAMS = "teamDepts";
    private static final String MEMBERS = "unitMembers";

    @Override
    public void register(Routes r, Store store) {
        r.post("passport.example", "/api/addUserDept", req -> {
            String parentId = req.paramOr("parentId", "");
            Map<String, Object> dept = store.table(DEPTS).get(parentId);
            Map<String, Object> team = dept == null ? store.table(TEAMS).get(parentId) : null;
            Object users = Json.parse(req.paramOr("users", "[]"));
            if (dept == null && team == null || !(users instanceof List) || ((List<?>) users).isEmpty()) {
                return Envelope.error("抱歉，添加联系人失败");
            }
            int added = 0;
            for (Object o : (List<?>) users) {
                Map<?, ?> u = (Map<?, ?>) o;
                Object uid = u.get("uid");
                String key = uid == null || String.valueOf(uid).isEmpty() ? String.valueOf(u.get("phone")) : String.valueOf(uid);
                if (store.table(MEMBERS).where(m -> Store.same(m.get("deptid"), parentId) && key.equals(uid(store, m))).isEmpty()) {
                    store.table(MEMBERS).insert(Json.obj("fid", dept != null ? dept.get("fid") : "-1", "deptid", parentId,
                            "puid", uid == null ? key : uid, "uid", key, "name", u.get("name"), "phone", u.get("phone"),
                            "email", u.get("email"), "createTime", System.currentTimeMillis()));
                    added++;
                }
            }
            return Envelope.data(String.valueOf(added));
        });
        r.get("portal.example", "/apis/dept/deleteDept", req -> {
            String id = req.paramOr("deptid", "");
            String table = store.table(DEPTS).get(id) != null ? DEPTS : store.table(TEAMS).get(id) != null ? TEAMS : null;
            if (table == null) {
                return Envelope.error("删除失败");
            }
            List<String> gone = new ArrayList<>();
            gone.add(id);
            for (int i = 0; i < gone.size(); i++) {
                for (Map<String, Object> sub : store.table(table).find("pid", gone.get(i))) {
                    gone.add(String.valueOf(sub.get("id")));
                }
            }
            for (String d : gone) {
                store.table(table).delete(d);
                store.table(MEMBERS).deleteWhere(m -> Store.same(m.get("deptid"), d));
            }
            return Envelope.ok("");
        });
        r.post("portal.example", "/apis/dept/deleteUserDept", req -> {
            String deptid = req.paramOr("deptid", "");
            Object ids = Json.parse(req.paramOr("userids", "[]"));
            List<String> uids = new ArrayList<>();
            for (Object o : ids instanceof List ? (List<?>) ids : new ArrayList<>()) {
                uids.add(String.valueOf(o));
            }
            List<String> units = new ArrayList<>();
            for (Map<String, Object> u : store.table("contactUnits").find("puid", Accounts.puid(req))) {
                units.add(String.valueOf(u.get("fid")));
            }
            List<Map<String, Object>> teams = store.table(TEAMS).find("puid", Accounts.puid(req));
            int removed = store.table(MEMBERS).deleteWhere(m -> uids.contains(uid(store, m)) && (deptid.isEmpty()
                    ? units.contains(String.valueOf(m.get("fid"))) || teams.stream().anyMatch(t -> Store.same(t.get("id"), m.get("deptid")))
                    : Store.same(m.get("deptid"), deptid)));
            return removed > 0 ? Envelope.ok("") : Envelope.error("删除联系人失败");
        });
        r.get("portal.example", "/apis/service/sendInviteMsg", req -> {
            String phone = req.paramOr("phone", "");
            String email = req.paramOr("email", "");
            if (phone.isEmpty() && email.isEmpty()) {
                return Envelope.error("发送邀请失败");
            }
            store.table("inviteMsgs").insert(Json.obj("puid", Accounts.puid(req), "uid", req.paramOr("uid", ""), "phone", phone,
                    "email", email, "time", System.currentTimeMillis()));
            return Envelope.ok("");
        });
    }

    /** A member's uid as the phone keeps it (ContactsEndpoints' person): its account's, else the row's, else its puid. */
    private static String uid(Store store, Map<String, Object> m) {
        Map<String, Object> account = Accounts.byId(store, m.get("puid"));
        Object uid = account != null && account.get("uid") != null ? account.get("uid") : m.get("uid") != null ? m.get("uid") : m.get("puid");
        return String.valueOf(uid);
    }
}
