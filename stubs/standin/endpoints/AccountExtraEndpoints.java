// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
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
 * More of the account, attendance and push parts: the attendance lists behind the counts, a phone change, an
 * invitation code's value and the list of one's codes, a message-centre message's body.
 * <ul>
 * <li>attendance.example, from tables attendanceMembers {orgId, uid, uname} and attendancePunches {orgId, uid, date,
 * kind, late, early, leaveType, cause, sdate, edate, lateMinutes} (as ResourceEndpoints' counts read them):
 * GET /api/figure/attend/daily/leave/list ?date&amp;orgId&amp;cpage&amp;pageSize = {success:true, data:{list: that day's
 * leave records [{uid, uname, leaveType, cause, sdate, edate}]}}; /daily/late/list ?date&amp;orgId = {success:true,
 * data: [{uid, username, times, hours, minutes}] per person late that day}; /monthly/user/attend/days ?month&amp;orgId
 * = {success:true, data:{list: [{uid, uname, number: days clocked in}] per person who clocked in that month}};
 * /monthly/leave/user/count ?month&amp;orgId = {success:true, data: [{tname: leave type, number: records}]}.</li>
 * <li>GET passport* /api/xxtchangephone ?countrycode&amp;phone&amp;rcode: the last SMS code sent to that phone (table
 * smsCodes) must be rcode; then the signed-in account's phone becomes phone ({result:1}); else {result:0,
 * errorMsg}.</li>
 * <li>GET passport.example /api/verifyInviteCode ?invitecode&amp;completeValue&amp;loginId&amp;version: the value a code
 * of table inviteCodes asks for (its field "field") is kept in table inviteCodeValues {puid, dwcode, value} and
 * the code binds the account (inviteCodeBinds) ({result:1, msg}); an unknown code or no value: {result:0,
 * errorCode, errorMsg}. GET apps.example /apis/right/verifyIncode.jspx answers result 4 {data: {invitecode, des,
 * field}} for such a code while the account has given no value (see AccountEndpoints).</li>
 * <li>GET apps.example /apis/right/getHomeConfigByUid.jspx ?uid: {result:1, data:{list: the codes the signed-in
 * account holds (inviteCodeBinds not deleted, newest active), hasDelete: 1 when a deleted one can be restored}};
 * a restored code (verifyIncode.jspx &amp;func=recovery) is listed again.</li>
 * <li>POST books.example /path (the path server a path book's protocol names, "book://books.example/path?ssid=..."):
 * the XML request's SSID and Operation are kept in table pathRequests; a book of table pathBooks {ssid, bookName,
 * author, publisher, publishDate, pages, mediaType, pdzUrl} with that ssid is answered as XML (GBK) with those
 * elements; another: 404 {@code <Response><ErrorMsg>}.</li>
 * <li>GET api.example /api/messageDetail ?id: {result:1, msg: the message of table messages {id, title, body}};
 * unknown: {result:0, errorMsg}.</li>
 * </ul>
 */
public final class AccountExtraEndpoints implements Endpoints {
    private static final String ATTENDANCE = "attendance.example";
    private static final String PUNCHES = "attendancePunches";
    private static final String MEMBERS = "attendanceMembers";

    @Override
    public void register(Routes r, Store store) {
        r.get(ATTENDANCE, "/api/figure/attend/daily/leave/list", req -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> row : punches(store, req, "date", "leave")) {
                list.add(Json.obj("uid", row.get("uid"), "uname", memberName(store, row), "leaveType",
                        row.get("leaveType"), "cause", row.get("cause"), "sdate", row.getOrDefault("sdate", 0),
                        "edate", row.getOrDefault("edate", 0)));
            }
            return Json.obj("success", true, "msg", "", "data", Json.obj("list",
                    Store.page(list, req.intParam("cpage", 1), req.intParam("pageSize", 0))));
        });
        r.get(ATTENDANCE, "/api/figure/attend/daily/late/list", req -> {
            Map<String, Map<String, Object>> people = new LinkedHashMap<>();
            for (Map<String, Object> row : punches(store, req, "date", null)) {
                if (!Store.same(row.get("late"), 1)) continue;
                Map<String, Object> p = people.computeIfAbsent(String.valueOf(row.get("uid")), uid -> Json.obj("uid",
                        row.get("uid"), "username", memberName(store, row), "times", 0, "minutes", 0));
                p.put("times", (Integer) p.get("times") + 1);
                p.put("minutes", (Integer) p.get("minutes") + (int) number(row.get("lateMinutes")));
            }
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> p : people.values()) {
                int minutes = (Integer) p.get("minutes");
                p.put("hours", minutes / 60);
                p.put("minutes", minutes % 60);
                list.add(p);
            }
            return Json.obj("success", true, "msg", "", "data", list);
        });
        r.get(ATTENDANCE, "/api/figure/attend/monthly/user/attend/days", req -> {
            Map<String, Map<String, Object>> people = new LinkedHashMap<>();
            Map<String, java.util.Set<Object>> days = new LinkedHashMap<>();
            for (Map<String, Object> row : punches(store, req, "month", "in")) {
                String uid = String.valueOf(row.get("uid"));
                people.computeIfAbsent(uid, u -> Json.obj("uid", row.get("uid"), "uname", memberName(store, row)));
                days.computeIfAbsent(uid, u -> new java.util.HashSet<>()).add(row.get("date"));
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> p : people.entrySet()) {
                p.getValue().put("number", days.get(p.getKey()).size());
                list.add(p.getValue());
            }
            return Json.obj("success", true, "msg", "", "data", Json.obj("list",
                    Store.page(list, req.intParam("cpage", 1), req.intParam("pageSize", 0))));
        });
        r.get(ATTENDANCE, "/api/figure/attend/monthly/leave/user/count", req -> {
            Map<String, Integer> byType = new LinkedHashMap<>();
            for (Map<String, Object> row : punches(store, req, "month", "leave")) {
                byType.merge(String.valueOf(row.getOrDefault("leaveType", "")), 1, Integer::sum);
            }
            List<Object> list = new ArrayList<>();
            byType.forEach((type, n) -> list.add(Json.obj("tname", type, "number", n)));
            return Json.obj("success", true, "msg", "", "data", list);
        });

        r.get(PassportEndpoints.PASSPORT, "/api/xxtchangephone", req -> {
            String phone = req.paramOr("phone", "").trim();
            List<Map<String, Object>> sent = PassportEndpoints.codesFor(store, phone);
            Map<String, Object> account = Accounts.current(req);
            if (phone.isEmpty() || sent.isEmpty() || !Store.same(sent.get(sent.size() - 1).get("code"), req.param("rcode"))) {
                return Json.obj("result", 0, "errorMsg", "验证码错误");
            }
            if (account == null) return Json.obj("result", 0, "errorMsg", "未登录");
            store.table(Accounts.ACCOUNTS).update(account.get("id"), Json.obj("phone", phone));
            return Json.obj("result", 1, "errorMsg", "");
        });

        r.get("passport.example", "/api/verifyInviteCode", req -> {
            Map<String, Object> code = store.table("inviteCodes").findOne("dwcode", req.paramOr("invitecode", "").trim());
            String value = req.paramOr("completeValue", "").trim();
            if (code == null) return Json.obj("result", 0, "errorCode", "0", "errorMsg", "邀请码不存在");
            if (value.isEmpty()) return Json.obj("result", 0, "errorCode", "0", "errorMsg", "请填写" + code.get("field"));
            String puid = Accounts.puid(req);
            store.table("inviteCodeValues").insert(Json.obj("puid", puid, "dwcode", code.get("dwcode"), "value", value));
            store.table("inviteCodeBinds").insert(Json.obj("puid", puid, "dwcode", code.get("dwcode"), "func", "complete"));
            return Json.obj("result", 1, "msg", "信息已完善");
        });

        r.get("apps.example", "/apis/right/getHomeConfigByUid.jspx", req -> {
            String puid = Accounts.puid(req);
            List<Object> list = new ArrayList<>();
            java.util.Set<Object> listed = new java.util.HashSet<>();
            boolean deleted = false;
            List<Map<String, Object>> binds = store.table("inviteCodeBinds").find("puid", puid);
            for (int i = binds.size() - 1; i >= 0; i--) {
                Map<String, Object> bind = binds.get(i);
                Map<String, Object> code = store.table("inviteCodes").findOne("dwcode", bind.get("dwcode"));
                if (code == null || !listed.add(bind.get("dwcode"))) continue;
                if (Store.same(bind.get("deleted"), 1)) {
                    deleted = true;
                    continue;
                }
                Map<String, Object> item = new LinkedHashMap<>(code);
                item.remove("id");
                item.remove("createTime");
                item.put("isActive", list.isEmpty() ? 1 : 0);
                item.put("canDel", 1);
                list.add(item);
            }
            return Envelope.data(Json.obj("list", list, "hasDelete", deleted ? 1 : 0));
        });

        r.post("books.example", "/path", req -> {
            String asked = req.bodyText();
            String ssid = element(asked, "SSID");
            store.table("pathRequests").insert(Json.obj("ssid", ssid, "operation", element(asked, "Operation")));
            Map<String, Object> book = store.table("pathBooks").findOne("ssid", ssid);
            if (book == null) {
                return Reply.of(404, "text/xml;charset=utf-8", "<Response><ErrorMsg>没有找到这本书</ErrorMsg></Response>");
            }
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"GBK\"?><Response>");
            for (String field : new String[]{"ssid", "bookName", "author", "publisher", "publishDate", "pages", "mediaType", "pdzUrl"}) {
                if (book.get(field) != null) {
                    xml.append('<').append(field).append('>').append(book.get(field)).append("</").append(field).append('>');
                }
            }
            xml.append("</Response>");
            return Reply.bytes(xml.toString().getBytes("GBK"), "text/xml;charset=GBK");
        });

        r.get("api.example", "/api/messageDetail", req -> {
            Map<String, Object> message = store.table("messages").get(req.param("id"));
            if (message == null) return Json.obj("result", 0, "errorMsg", "消息不存在");
            return Envelope.msg(message);
        });
    }

    /** The unit's punches (orgId) of the request's day (date) or month (month: yyyy-MM), of that kind (null: any). */
    static List<Map<String, Object>> punches(Store store, Req req, String when, String kind) {
        String asked = req.paramOr(when, "");
        String on = "month".equals(when) && asked.length() > 7 ? asked.substring(0, 7) : asked;
        return store.table(PUNCHES).where(row -> Store.same(row.get("orgId"), req.param("orgId"))
                && ("date".equals(when) ? Store.same(row.get("date"), on) : !on.isEmpty() && String.valueOf(row.get("date")).startsWith(on))
                && (kind == null || kind.equals(row.get("kind"))));
    }

    /** The text of the first element of that name in the XML, or "". */
    private static String element(String xml, String name) {
        int start = xml.indexOf("<" + name + ">");
        int end = start < 0 ? -1 : xml.indexOf("</" + name + ">", start);
        return end < 0 ? "" : xml.substring(start + name.length() + 2, end).trim();
    }

    static Object memberName(Store store, Map<String, Object> punch) {
        for (Map<String, Object> m : store.table(MEMBERS).find("orgId", punch.get("orgId"))) {
            if (Store.same(m.get("uid"), punch.get("uid"))) return m.getOrDefault("uname", String.valueOf(punch.get("uid")));
        }
        return String.valueOf(punch.get("uid"));
    }

    private static long number(Object value) {
        try {
            return value == null ? 0 : Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
