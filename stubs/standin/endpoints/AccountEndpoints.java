// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * Account part (profiles, the Me tab, feedback).
 * <ul>
 * <li>GET learning.host.example /v2apis/friend/isFollower ?followedUid&amp;followedPuid: {result:1,
 * data:{followed, follower}}: whether the signed-in account follows that person and the person
 * follows it back (table "follows" {puid, followedPuid}).</li>
 * <li>POST blossom.example /apis/flower/getUserTong ?puid, form puids (comma-separated): {result:1,
 * data:{list:[{puid, uid, count}]}}: each person's figures (table "userStats", field puid: pv,
 * readDuration, noteCount, subCount, mySpecialCount, ...), with folowCount from "follows" and
 * circleCount from "groupMembers".</li>
 * <li>POST feedback.example /api/messages/send (multipart uid | ssid, content | file, mobile_os ...):
 * keeps the message in table "feedback" and answers {result:1, msg:{id, inserttime[, image]}};
 * neither content nor file is refused (result 0).</li>
 * <li>GET feedback.example /api/messages ?uid&amp;ssid&amp;lastId: {result:1, msg:[replies]}: the
 * desk's replies to that sender after lastId (table "feedbackReplies" {uid | ssid, content}).</li>
 * <li>GET passport* /api/renew-pwd ?name&amp;pwd&amp;newPwd&amp;hddUid[&amp;schoolid] (passwords as the app
 * encrypts them): the change is kept in table "passwordChanges" and answered SetPwdResult
 * {result:true, mes}; an unknown name or a missing password: {result:false, mes}.</li>
 * <li>passport* (passport2.service.example): the units of the signed-in account (table "units" {puid, fid,
 * uname, unitname, removed}). GET /api/extenduserinfo: {result:1, data:{fids:[units not removed]}};
 * /api/removeLoginInfo ?fid&amp;loginName: marks that unit removed; /api/getRecoverLoginInfo: {result:1,
 * data:[removed units with id and enc]}; /api/recoverLoginInfo ?recoverId: takes the unit back. An
 * unknown unit: result 0.</li>
 * <li>GET apps.example /apis/right/verifyIncode.jspx ?invitecode[&amp;func]: a code that table "inviteCodes"
 * holds (fields of InviteCode: dwcode, displayname, fid, weburl, ...) binds the signed-in account (table
 * "inviteCodeBinds" {puid, dwcode, func}) and is answered {result:2, msg, data:{homeConfig:{that code,
 * isActive:1}}}, with func=recovery (a code the account deleted, a bind with deleted 1, is restored) {result:1,
 * msg} or, when it deleted none, result 0; a code that asks for a value (its
 * field "field", with "des") the account has not given (table inviteCodeValues) binds nothing and is answered
 * {result:4, data:{invitecode, des, field}}; another code: {result:0, errorCode:0, errorMsg}.</li>
 * <li>GET mooc1-api.coursehub.example /unlock ?ucode (VerifyCodeActivity): a code that table "verifyCodes"
 * {code} holds unlocks (kept in table "unlocks" {puid, code}) and is answered {success:true}; another:
 * {success:false, msg}.</li>
 * </ul>
 */
public final class AccountEndpoints implements Endpoints {
    private static final String FOLLOWS = "follows";
    private static final String STATS = "userStats";
    private static final String FEEDBACK = "feedback";
    private static final String REPLIES = "feedbackReplies";
    private static final String UNITS = "units";
    private static final String INVITE_CODES = "inviteCodes";

    @Override
    public void register(Routes r, Store store) {
        r.get("learning.host.example", "/v2apis/friend/isFollower", req -> {
            String me = Accounts.puid(req);
            Map<String, Object> other = Accounts.byId(store, req.param("followedPuid", "followedUid"));
            String them = other == null ? req.param("followedPuid", "followedUid") : String.valueOf(other.get("puid"));
            return Envelope.data(Json.obj("followed", follows(store, me, them), "follower", follows(store, them, me)));
        });

        r.post("blossom.example", "/apis/flower/getUserTong", req -> {
            List<Object> list = new ArrayList<>();
            String puids = req.paramOr("puids", "");
            for (String puid : puids.split(",")) {
                if (puid.trim().isEmpty()) continue;
                Map<String, Object> count = Json.obj();
                Map<String, Object> stats = store.table(STATS).findOne("puid", puid.trim());
                if (stats != null) count.putAll(stats);
                count.remove("id");
                count.remove("puid");
                count.remove("createTime");
                count.put("folowCount", store.table(FOLLOWS).find("puid", puid.trim()).size());
                count.put("circleCount", store.table("groupMembers").find("puid", puid.trim()).size());
                Map<String, Object> a = Accounts.byId(store, puid.trim());
                list.add(Json.obj("puid", puid.trim(), "uid", a == null ? puid.trim() : a.get("uid"), "count", count));
            }
            return Envelope.list(list);
        });

        r.post("feedback.example", "/api/messages/send", req -> {
            String content = req.param("content");
            Map<String, Object> message = Json.obj("uid", req.paramOr("uid", ""), "ssid", req.paramOr("ssid", ""),
                    "mediaType", content != null ? 1 : 0, "content", content, "mobile_os", req.param("mobile_os"),
                    "mobile_app", req.param("mobile_app"), "productId", req.param("productId"));
            if (content == null) {
                if (req.file() == null) return Json.obj("result", 0, "errorMsg", "请输入反馈内容");
                message.put("image", req.saveUpload().get("url"));
            }
            message.put("inserttime", System.currentTimeMillis());
            Map<String, Object> kept = store.table(FEEDBACK).insert(message);
            Map<String, Object> msg = Json.obj("id", kept.get("id"), "inserttime", kept.get("inserttime"));
            if (kept.get("image") != null) msg.put("image", kept.get("image"));
            return Json.obj("result", 1, "msg", msg);
        });

        r.get(PassportEndpoints.PASSPORT, "/api/extenduserinfo", req -> Envelope.data(Json.obj("fids",
                units(store, req, false))));
        r.get(PassportEndpoints.PASSPORT, "/api/getRecoverLoginInfo", req -> {
            List<Map<String, Object>> removed = units(store, req, true);
            for (Map<String, Object> u : removed) u.put("enc", Long.toHexString(u.get("id").hashCode()));
            return Envelope.data(removed);
        });
        r.get(PassportEndpoints.PASSPORT, "/api/removeLoginInfo", req -> {
            for (Map<String, Object> u : units(store, req, false)) {
                if (Store.same(u.get("fid"), req.param("fid"))) {
                    store.table(UNITS).update(u.get("id"), Json.obj("removed", 1));
                    return Envelope.ok("删除成功");
                }
            }
            return Envelope.error("单位不存在");
        });
        r.get(PassportEndpoints.PASSPORT, "/api/recoverLoginInfo", req -> {
            for (Map<String, Object> u : units(store, req, true)) {
                if (Store.same(u.get("id"), req.param("recoverId"))) {
                    store.table(UNITS).update(u.get("id"), Json.obj("removed", 0));
                    return Envelope.ok("恢复成功");
                }
            }
            return Envelope.error("单位不存在");
        });
        r.get(PassportEndpoints.PASSPORT, "/api/renew-pwd", req -> renewPassword(req, store));

        r.get("apps.example", "/apis/right/verifyIncode.jspx", req -> {
            Map<String, Object> code = store.table(INVITE_CODES).findOne("dwcode", req.paramOr("invitecode", "").trim());
            if (code == null) return Json.obj("result", 0, "errorCode", 0, "errorMsg", "邀请码不存在");
            if ("recovery".equals(req.param("func")) && store.table("inviteCodeBinds").where(b -> Store.same(b.get("dwcode"),
                    code.get("dwcode")) && Store.same(b.get("puid"), Accounts.puid(req)) && Store.same(b.get("deleted"), 1)).isEmpty()) {
                return Json.obj("result", 0, "errorCode", 0, "errorMsg", "没有可恢复的邀请码");
            }
            if (code.get("field") != null && store.table("inviteCodeValues").where(v -> Store.same(v.get("dwcode"),
                    code.get("dwcode")) && Store.same(v.get("puid"), Accounts.puid(req))).isEmpty()) {
                return Json.obj("result", 4, "data", Json.obj("invitecode", code.get("dwcode"), "des", code.get("des"),
                        "field", code.get("field")));
            }
            store.table("inviteCodeBinds").insert(Json.obj("puid", Accounts.puid(req), "dwcode", code.get("dwcode"),
                    "func", req.param("func")));
            Map<String, Object> home = new java.util.LinkedHashMap<>(code);
            home.remove("id");
            home.remove("createTime");
            home.put("isActive", 1);
            if ("recovery".equals(req.param("func"))) return Json.obj("result", 1, "msg", "邀请码已恢复");
            return Json.obj("result", 2, "msg", "邀请码验证成功", "data", Json.obj("homeConfig", home));
        });

        r.get("mooc1-api.coursehub.example", "/unlock", req -> {
            String code = req.paramOr("ucode", "");
            if (code.isEmpty() || store.table("verifyCodes").findOne("code", code) == null) {
                return Json.obj("success", false, "msg", "验证码错误");
            }
            store.table("unlocks").insert(Json.obj("puid", Accounts.puid(req), "code", code));
            return Json.obj("success", true, "msg", "验证通过");
        });

        r.get("feedback.example", "/api/messages", req -> {
            String uid = req.paramOr("uid", "");
            String ssid = req.paramOr("ssid", "");
            long lastId = req.longParam("lastId", 0);
            List<Map<String, Object>> replies = store.table(REPLIES).where(m ->
                    (!uid.isEmpty() && Store.same(m.get("uid"), uid) || !ssid.isEmpty() && Store.same(m.get("ssid"), ssid))
                            && Long.parseLong(String.valueOf(m.get("id"))) > lastId);
            return Json.obj("result", 1, "msg", replies);
        });
    }

    private static Object renewPassword(Req req, Store store) {
        Map<String, Object> a = Accounts.byLoginName(store, req.paramOr("name", ""));
        if (a == null) return Json.obj("result", false, "mes", "用户不存在");
        if (req.param("pwd") == null || req.param("newPwd") == null) return Json.obj("result", false, "mes", "请输入密码");
        store.table("passwordChanges").insert(Json.obj("puid", a.get("puid"), "pwd", req.param("pwd"),
                "newPwd", req.param("newPwd"), "hddUid", req.param("hddUid")));
        return Json.obj("result", true, "mes", "密码修改成功");
    }

    /** The signed-in account's units, removed or not (copies). */
    private static List<Map<String, Object>> units(Store store, Req req, boolean removed) {
        String puid = Accounts.puid(req);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> u : store.table(UNITS).where(u -> Store.same(u.get("puid"), puid)
                && Store.same(u.getOrDefault("removed", 0), removed ? 1 : 0))) {
            list.add(new java.util.LinkedHashMap<>(u));
        }
        return list;
    }

    private static boolean follows(Store store, String who, String whom) {
        return !store.table(FOLLOWS).where(f -> Store.same(f.get("puid"), who) && Store.same(f.get("followedPuid"), whom)).isEmpty();
    }
}
