// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Reply;
import standin.server.Req;
import standin.server.Routes;
import standin.server.Store;

/**
 * The sign-in service (passport*, sso* hosts): a plain stand-in that lets in whatever account it
 * is given. The login flow of the app (AccountManager -> LoginExecutor -> PassportHandler ->
 * loginWithPassport -> LoginPresenterHandler) reads:
 * <ol>
 * <li>POST a login (password, SMS code, one-key, school) to the passport host: form or query
 * fields uname|name|username|phone|account|loginName, code|pwd|password (not checked), optional
 * fid|schoolid. Answer: PassportResult {status:true, type:1, mes, url}; url is the account
 * address below, with the session token. Cookies uf (session), _uid, UID, fid are set for the
 * host and its parent domain.</li>
 * <li>GET url (apis/login/userLogin4Uname.do, any host): LoginResult {result:1, msg:Account};
 * without a session {result:0, errorCode:-1, errorMsg}.</li>
 * </ol>
 * SMS codes (api/sendcaptcha): RequestCodeResult {status, mes}; the code is kept in table
 * "smsCodes" and any code is accepted. Profiles: apis/user/getUser (TMsg&lt;UserProfile&gt;, with the account's
 * inviteCode, 8 digits given the first time it is asked for and kept in the account, and inviteCodeUrl, the address
 * apis/user/inviteQrCode?inviteCode, which answers a PNG QR code of itself; 404 for a code no account holds),
 * apis/user/updateUser, apis/user/uploadhead, api/setmainfid.
 */
public final class PassportEndpoints implements Endpoints {

    static final String PASSPORT = "passport*,sso*";
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(Routes r, Store store) {
        Routes.Handler login = req -> login(req, store);
        for (String path : new String[]{"/v*/login*", "/v*/*login", "/api/login*", "/v*/register*"}) {
            r.any(PASSPORT, path, login);
        }

        r.any("*", "/apis/login/userLogin4Uname.do", req -> {
            Map<String, Object> a = Accounts.current(req);
            if (a == null) {
                return Json.obj("result", 0, "errorCode", -1, "errorMsg", "未登录");
            }
            return Envelope.msg(a);
        });

        r.any(PASSPORT, "/*/send*", req -> {
            String phone = req.param("to", "phone", "uname", "mobile", "account");
            if (phone == null) return Json.obj("status", false, "mes", "请输入手机号");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            store.table("smsCodes").insert(Json.obj("phone", phone, "countrycode", req.paramOr("countrycode", "86"), "code", code));
            return Json.obj("status", true, "mes", "验证码已发送至" + phone);
        });

        r.get("*", "/apis/user/getUser", req -> {
            String id = req.param("puid", "uid");
            Map<String, Object> a = id != null ? Accounts.byId(store, id) : Accounts.current(req);
            if (a == null) return Json.obj("result", 0, "errorMsg", "用户不存在");
            if (a.get("inviteCode") == null) {
                a = store.table(Accounts.ACCOUNTS).update(a.get("id"), Json.obj("inviteCode",
                        String.valueOf(10000000 + (store.nextId() * 7919) % 90000000)));
            }
            Map<String, Object> profile = Accounts.profile(a);
            profile.put("inviteCode", a.get("inviteCode"));
            profile.put("inviteCodeUrl", req.baseUrl() + "/apis/user/inviteQrCode?inviteCode=" + a.get("inviteCode"));
            return Envelope.msg(profile);
        });

        r.get("*", "/apis/user/inviteQrCode", req -> {
            Map<String, Object> a = store.table(Accounts.ACCOUNTS).findOne("inviteCode", req.paramOr("inviteCode", ""));
            if (a == null) {
                return Reply.status(404, Envelope.error("no account holds that invite code"));
            }
            return Reply.bytes(ClassExtraEndpoints.qrPicture(req.baseUrl() + "/apis/user/inviteQrCode?inviteCode="
                    + a.get("inviteCode")), "image/png");
        });

        r.post("*", "/apis/user/updateUser", req -> {
            Map<String, Object> a = Accounts.current(req);
            if (a == null) return Envelope.error("未登录");
            Map<String, Object> changes = req.fields();
            for (String k : new String[]{"id", "puid", "uid", "token", "enc"}) changes.remove(k);
            store.table(Accounts.ACCOUNTS).update(a.get("id"), changes);
            return Envelope.ok("修改成功");
        });

        r.post("*", "/apis/user/uploadhead", req -> {
            Map<String, Object> a = Accounts.current(req);
            if (a == null) return Envelope.error("未登录");
            String url = (String) req.saveUpload().get("url");
            store.table(Accounts.ACCOUNTS).update(a.get("id"), Json.obj("pic", url));
            return Envelope.msg(url);
        });

        r.get(PASSPORT, "/api/setmainfid", req -> {
            Map<String, Object> a = Accounts.current(req);
            if (a == null) return Envelope.error("未登录");
            store.table(Accounts.ACCOUNTS).update(a.get("id"), Json.obj("fid", req.longParam("id", 0)));
            return Envelope.ok("设置成功");
        });
    }

    private static Object login(Req req, Store store) {
        String name = req.param("uname", "name", "username", "userName", "loginName", "account", "phone", "mobile");
        if (name == null) return Json.obj("status", false, "mes", "请输入账号");
        String fid = req.param("fid", "schoolid", "unitid");
        Map<String, Object> a = Accounts.byLoginName(store, name);
        if (a == null) {
            a = store.table(Accounts.ACCOUNTS).insert(newAccount(store.nextId(), name, fid));
        } else if (fid != null) {
            store.table(Accounts.ACCOUNTS).update(a.get("id"), Json.obj("fid", number(fid)));
        }
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        store.table(Accounts.SESSIONS).insert(Json.obj("token", token, "puid", a.get("puid"),
                "loginType", req.paramOr("loginType", ""), "host", req.host));
        Reply reply = Reply.json(Json.obj("status", true, "type", 1, "mes", "验证通过",
                "url", req.baseUrl() + "/apis/login/userLogin4Uname.do?token=" + token));
        int dot = req.host.indexOf('.');
        String parent = dot > 0 && req.host.indexOf('.', dot + 1) > 0 ? req.host.substring(dot + 1) : null;
        // for the parent domain (it covers the host too), or the host alone ("passport.example")
        reply.cookie("uf", token, parent).cookie("_uid", String.valueOf(a.get("puid")), parent)
                .cookie("UID", String.valueOf(a.get("puid")), parent)
                .cookie("fid", String.valueOf(a.get("fid")), parent)
                .cookie("_d", String.valueOf(System.currentTimeMillis()), parent);
        return reply;
    }

    /** A new account for the login name: a phone number, an e-mail address or a user name. */
    private static Map<String, Object> newAccount(long puid, String name, String fid) {
        boolean phone = name.matches("\\+?[0-9]{5,}");
        boolean email = name.contains("@");
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", puid);
        a.put("puid", puid);
        a.put("uid", puid);
        a.put("name", name);
        a.put("nick", name);
        a.put("uname", name);
        a.put("phone", phone ? name : "");
        a.put("email", email ? name : "");
        a.put("maintype", email ? 1 : phone ? 2 : 0);
        a.put("pic", "");
        a.put("fid", number(fid));
        a.put("schoolname", "");
        a.put("loginId", 3);
        a.put("boundaccount", 3);
        a.put("accountInfo", Json.obj("cx_opac", Json.obj(), "cx_misavio", Json.obj(), "imAccount", ChatEndpoints.imAccount(puid)));
        a.put("unitConfigInfo", Json.obj());
        a.put("unitConfigInfos", Json.list());
        a.put("controlinfo", Json.obj());
        return a;
    }

    private static long number(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The SMS codes sent to a phone, newest last (for tests). */
    public static List<Map<String, Object>> codesFor(Store store, String phone) {
        return store.table("smsCodes").find("phone", phone);
    }
}
