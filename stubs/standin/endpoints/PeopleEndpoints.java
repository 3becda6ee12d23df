// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * People around a chat, a live and a meeting: a chat's files, following, rewards, and who an account or a phone is.
 * <ul>
 * <li>GET/POST api.example /api/chatAttachmentList ?chatId&amp;lastValue (form kw): the chat's files (table
 * "chatAttachments" {chatId, msgId, title, send_time, topTime, tuid, name, attachment}; a test seeds them), pinned
 * first, then newest first, only those sent before lastValue (a send_time) when given and those whose title holds
 * kw, as data.list.</li>
 * <li>GET portal.example /apis/friend/addUserFollow ?puid&amp;followedUid&amp;followedPuid: the account follows the
 * person (table "follows" {puid, followedPuid}); answered data.list [the person's profile, eachother 1 when the
 * person follows back]. /apis/friend/delUserFollowV2 (same fields) stops following: {result:1, data:""}.</li>
 * <li>GET group.service.example /api/rewardUserList ?category&amp;targetId&amp;nextPage&amp;page_size: who rewarded
 * that target (table "rewards" {category, targetId, uid, puid, name, photo, fee, dstime}; a test seeds them), newest
 * first, as data {list, allCount, pageCount, page}. GET wallet.example /apis/pay/getRewardUserList ?category&amp;sid
 * &amp;page&amp;pageSize (a live's reward count): the same, sid as the target.</li>
 * <li>GET passport.example /api/user ?account: {result:1, msg: {uid, puid, name, schoolname, pic} of that account
 * (by puid, uid or login name)}; unknown: result 0.</li>
 * <li>POST passport.example /api/userStatus ?p1, form phones (a JSON array of numbers): {result:1, msg: [the profile
 * of each account with one of those phones]}.</li>
 * </ul>
 */
public final class PeopleEndpoints implements Endpoints {
    private static final String FOLLOWS = "follows";

    @Override
    public void register(Routes r, Store store) {
        r.any("api.example", "/api/chatAttachmentList", req -> {
            String kw = req.paramOr("kw", "").toLowerCase(Locale.ROOT);
            long before = req.longParam("lastValue", 0);
            List<Map<String, Object>> files = store.table("chatAttachments").where(f -> Store.same(f.get("chatId"), req.param("chatId"))
                    && String.valueOf(f.get("title")).toLowerCase(Locale.ROOT).contains(kw)
                    && (before <= 0 || number(f.get("send_time")) < before));
            files.sort(Comparator.comparingLong((Map<String, Object> f) -> number(f.get("topTime")))
                    .thenComparingLong(f -> number(f.get("send_time"))).reversed());
            return Envelope.list(files);
        });
        r.get("portal.example", "/apis/friend/addUserFollow", req -> {
            String me = Accounts.puid(req);
            Map<String, Object> other = Accounts.byId(store, req.param("followedPuid", "followedUid"));
            String them = other == null ? req.param("followedPuid", "followedUid") : String.valueOf(other.get("puid"));
            if (!follows(store, me, them)) {
                store.table(FOLLOWS).insert(Json.obj("puid", me, "followedPuid", them));
            }
            Map<String, Object> person = other == null ? Json.obj("puid", them, "uid", them) : Accounts.profile(other);
            person.put("eachother", follows(store, them, me) ? 1 : 0);
            return Envelope.list(Json.list(person));
        });
        r.get("portal.example", "/apis/friend/delUserFollowV2", req -> {
            String me = Accounts.puid(req);
            Map<String, Object> other = Accounts.byId(store, req.param("followedPuid", "followedUid"));
            Object them = other == null ? req.param("followedPuid", "followedUid") : other.get("puid");
            store.table(FOLLOWS).deleteWhere(f -> Store.same(f.get("puid"), me) && Store.same(f.get("followedPuid"), them));
            return Envelope.data("");
        });
        r.get("group.service.example", "/api/rewardUserList", req -> Envelope.list(rewards(store, req.param("category"),
                req.param("targetId")), req.intParam("nextPage", 1), req.intParam("page_size", 0)));
        r.get("wallet.example", "/apis/pay/getRewardUserList", req -> Envelope.list(rewards(store, req.param("category"),
                req.param("sid")), req.intParam("page", 1), req.intParam("pageSize", 0)));
        r.get("passport.example", "/api/user", req -> {
            Map<String, Object> a = Accounts.byId(store, req.param("account", "account2"));
            if (a == null) {
                a = Accounts.byLoginName(store, req.paramOr("account", ""));
            }
            if (a == null) {
                return Envelope.error("用户不存在");
            }
            return Envelope.msg(Json.obj("uid", a.get("uid"), "puid", a.get("puid"), "name", a.get("name"),
                    "schoolname", a.getOrDefault("schoolname", ""), "pic", a.getOrDefault("pic", "")));
        });
        r.post("passport.example", "/api/userStatus", req -> {
            Object phones = Json.parse(req.paramOr("phones", "[]"));
            List<String> asked = new ArrayList<>();
            for (Object phone : phones instanceof List ? (List<?>) phones : new ArrayList<>()) {
                asked.add(phone instanceof Number ? String.valueOf(((Number) phone).longValue()) : String.valueOf(phone));
            }
            List<Object> users = new ArrayList<>();
            for (Map<String, Object> a : store.table(Accounts.ACCOUNTS).where(acc -> asked.contains(String.valueOf(acc.get("phone"))))) {
                users.add(Accounts.profile(a));
            }
            return Envelope.msg(users);
        });
    }

    private static boolean follows(Store store, String who, String whom) {
        return !store.table(FOLLOWS).where(f -> Store.same(f.get("puid"), who) && Store.same(f.get("followedPuid"), whom)).isEmpty();
    }

    private static List<Map<String, Object>> rewards(Store store, String category, String target) {
        List<Map<String, Object>> rewards = store.table("rewards").where(w -> Store.same(w.get("category"), category)
                && Store.same(w.get("targetId"), target));
        Collections.reverse(rewards);
        return rewards;
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
