// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Req;
import standin.server.Store;

/**
 * The accounts the sign-in stand-in has let in (table "accounts") and their sessions (table
 * "sessions"). Other parts use {@link #current} to learn who makes a request, e.g. to stamp the
 * author of what a job posts.
 */
public final class Accounts {

    public static final String ACCOUNTS = "accounts";
    public static final String SESSIONS = "sessions";

    private Accounts() {
    }

    /**
     * The signed-in account of the request: by its session cookie "uf" or a "token" parameter, by
     * its "_uid"/"UID" cookie, else the account that signed in last (one device talks to the
     * stand-in). Null when nobody has signed in.
     */
    public static Map<String, Object> current(Req req) {
        Store.Table sessions = req.store.table(SESSIONS);
        for (String token : new String[]{req.param("token"), req.cookies.get("uf")}) {
            Map<String, Object> s = token == null ? null : sessions.findOne("token", token);
            if (s != null) return byId(req.store, s.get("puid"));
        }
        for (String c : new String[]{"_uid", "UID"}) {
            Map<String, Object> a = byId(req.store, req.cookies.get(c));
            if (a != null) return a;
        }
        List<Map<String, Object>> all = sessions.all();
        return all.isEmpty() ? null : byId(req.store, all.get(all.size() - 1).get("puid"));
    }

    /** The puid of the signed-in account, or "" (guest). */
    public static String puid(Req req) {
        Map<String, Object> a = current(req);
        return a == null ? "" : String.valueOf(a.get("puid"));
    }

    /** The account with that puid or uid, or null. */
    public static Map<String, Object> byId(Store store, Object id) {
        if (id == null || String.valueOf(id).isEmpty()) return null;
        Store.Table t = store.table(ACCOUNTS);
        Map<String, Object> a = t.findOne("puid", id);
        return a != null ? a : t.findOne("uid", id);
    }

    /** The account whose login name (uname, phone or email) is that name, or null. */
    public static Map<String, Object> byLoginName(Store store, String name) {
        for (Map<String, Object> a : store.table(ACCOUNTS).all()) {
            if (Store.same(a.get("uname"), name) || Store.same(a.get("phone"), name) || Store.same(a.get("email"), name)) {
                return a;
            }
        }
        return null;
    }

    /** The public fields of an account as profile requests return them. */
    public static Map<String, Object> profile(Map<String, Object> a) {
        Map<String, Object> p = new LinkedHashMap<>();
        for (String k : new String[]{"puid", "uid", "name", "nick", "uname", "pic", "sex", "phone", "email",
                "fid", "schoolname", "dxfid", "roleid", "userType", "isCertify", "createTime"}) {
            if (a.containsKey(k)) p.put(k, a.get(k));
        }
        return p;
    }
}
