// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.List;
import java.util.Map;

import standin.server.Endpoints;
import standin.server.Envelope;
import standin.server.Json;
import standin.server.Routes;
import standin.server.Store;

/**
 * Resource part (home page, collections, cloud disk, attendance, check-in).
 * <ul>
 * <li>Seat check-in: GET mobilelearn.coursehub.example /reserve/verify?code checks in the reservation of table
 * seatReservations whose code it is ({result:1, msg:"signed"}, and the record's signed turns 1); an unknown
 * code or one already checked in is refused (result 0 with the reason). A test seeds the table.</li>
 * <li>Home page recommendations (rec.service.example, ResponseData/RecommendResponse: status true): GET
 * /api/v1/recommend/channel/list = {subscribed: table recommendChannels, unsubscribed: []}; GET /api/v1/recommend/home
 * and /api/v1/channel/getResources = one page (page, pageSize 20) of table recommends (of the channel when the row has
 * one); GET /api/v1/recommend/timestamp = {taskTimestamp: 0}.</li>
 * <li>Common-use records (apps.portal.example /apis/recent/*.jspx, form posts): addCommonUse.jspx keeps {puid, cataid,
 * key, content} in table commonUse (one row per puid, cataid and key); delRecord.jspx removes one; batchDelRecords.jspx
 * removes those of delList (JSON [{cataid, key}]); orderRecord.jspx keeps channelList as the account's order
 * (table commonUseOrder). Each answers {result:1}.</li>
 * <li>Search suggestions: GET relt1.books.example /swjson.jsp?sw = the words of table searchWords ({word}) that start
 * with sw ({values: [words]}).</li>
 * <li>Collection (content.example): GET /api/subscribeList?uid = {result:1, customFolderList: the uid's rows of table
 * subscriptions with cataid 100000017 (folders), channelList: its other rows}; POST /api/addSubscribe (uid, cataid,
 * key, cfid, content JSON) keeps one row per uid, cataid and key; GET /api/cancelSubscribeByKey?uid&str3=cataid&str2=key
 * removes it (result 0 when there was none).</li>
 * <li>Special topics (mooc1-api.elnoren.com): POST /gas/subject/uploadResource (multipart name, teachers, cfid) adds a
 * topic to table subjects {name, teachers, cfid, imageurl, knowledge: {data: chapters}} and answers the collected
 * resource {result:1, cataid, key: id, cfid, content: "{aid, appname, _source_}"}; GET /gas/course?id = {data: [that
 * topic]} (empty when unknown). POST mooc1-api.coursehub.example /special/selfSubject keeps the resinfo it gets
 * (table subjectInfos).</li>
 * <li>Attendance statistics: GET directory.example /apis/dept/getDeptsByManager?puid = {result:1, data:{list: rows of
 * table attendanceDepts whose manager is puid}}; GET attendance.example /api/figure/attend/daily/counts?date&orgId =
 * {success:true, data: counts of that day and unit} from tables attendanceMembers {orgId, uid} (totalUserCount) and
 * attendancePunches {orgId, uid, date, kind: "in"|"out"|"leave"|"goOut"|"overtime", late, early}: distinct people who
 * clocked in / out, and the late, early, leave, go-out and overtime records. /api/figure/attend/daily/punch/list and
 * /unpunch/list (?date&orgId&duty: 1 clock-in, 2 clock-out; cpage, pageSize) = {success:true, data:{punchList: that
 * day's punches of the duty}} and {success:true, data:{unpunchList: members without one, total}}.</li>
 * <li>Cloud disk: GET dalnetia.example /api/token/uservalid = {result:true, _token}; GET files.example /api/sortedfiles
 * ?puid&type&size&page = {result:true, data: one page of the puid's rows of table cloudFiles (of restype type when
 * type is given)}.</li>
 * </ul>
 */
public final class ResourceEndpoints implements Endpoints {
    private static final String LEARN = "mobilelearn.coursehub.example";
    private static final String REC = "rec.service.example";
    private static final String PORTAL = "apps.portal.example";
    private static final String CONTENT = "content.example";
    private static final String FOLDER_CATAID = "100000017";
    private static final String MOOC = "mooc1-api.elnoren.com";

    @Override
    public void register(Routes r, Store store) {
        r.get(LEARN, "/reserve/verify", req -> {
            String code = req.param("code");
            Map<String, Object> reservation = code == null ? null : store.table("seatReservations").findOne("code", code);
            if (reservation == null) {
                return Envelope.error("no reservation for this code");
            }
            if (Store.same(reservation.get("signed"), 1)) {
                return Envelope.error("already checked in");
            }
            store.table("seatReservations").update(reservation.get("id"), Json.obj("signed", 1));
            return Envelope.ok("signed");
        });
        r.get(REC, "/api/v1/recommend/channel/list", req -> Json.obj("status", true, "data",
                Json.obj("subscribed", store.table("recommendChannels").all(), "unsubscribed", Json.list())));
        r.get(REC, "/api/v1/recommend/home", req -> recommends(store, req.intParam("channel", 0), req.intParam("page", 1), 20));
        r.get(REC, "/api/v1/channel/getResources", req -> recommends(store, req.intParam("channelId", 0),
                req.intParam("page", 1), req.intParam("size", 20)));
        r.post(PORTAL, "/apis/recent/addCommonUse.jspx", req -> {
            String puid = Accounts.puid(req);
            deleteCommonUse(store, puid, req.param("cataid"), req.param("key"));
            store.table("commonUse").insert(Json.obj("puid", puid, "cataid", req.param("cataid"), "key", req.param("key"),
                    "content", req.param("content")));
            return Envelope.ok("");
        });
        r.post(PORTAL, "/apis/recent/delRecord.jspx", req -> {
            deleteCommonUse(store, Accounts.puid(req), req.param("cataid"), req.param("key"));
            return Envelope.ok("");
        });
        r.post(PORTAL, "/apis/recent/batchDelRecords.jspx", req -> {
            for (Object one : (List<?>) Json.parse(req.paramOr("delList", "[]"))) {
                Map<?, ?> record = (Map<?, ?>) one;
                deleteCommonUse(store, Accounts.puid(req), record.get("cataid"), record.get("key"));
            }
            return Envelope.ok("");
        });
        r.post(PORTAL, "/apis/recent/orderRecord.jspx", req -> {
            store.table("commonUseOrder").upsert("puid", Json.obj("puid", Accounts.puid(req),
                    "channelList", req.param("channelList")));
            return Envelope.ok("");
        });
        r.get("relt1.books.example", "/swjson.jsp", req -> {
            String sw = req.paramOr("sw", "");
            List<Object> words = new java.util.ArrayList<>();
            for (Map<String, Object> row : store.table("searchWords").all()) {
                if (String.valueOf(row.get("word")).startsWith(sw)) {
                    words.add(row.get("word"));
                }
            }
            return Json.obj("values", words);
        });
        r.get(CONTENT, "/api/subscribeList", req -> {
            List<Map<String, Object>> mine = store.table("subscriptions").find("uid", req.param("uid"));
            List<Object> folders = new java.util.ArrayList<>();
            List<Object> others = new java.util.ArrayList<>();
            for (Map<String, Object> row : mine) {
                (FOLDER_CATAID.equals(String.valueOf(row.get("cataid"))) ? folders : others).add(row);
            }
            return Json.obj("result", 1, "customFolderList", folders, "channelList", others);
        });
        r.post(CONTENT, "/api/addSubscribe", req -> {
            String uid = req.param("uid");
            deleteSubscription(store, uid, req.param("cataid"), req.param("key"));
            store.table("subscriptions").insert(Json.obj("uid", uid, "cataid", req.param("cataid"), "key", req.param("key"),
                    "cfid", req.longParam("cfid", -1), "content", Json.parse(req.paramOr("content", "{}"))));
            return Envelope.ok("");
        });
        r.get(CONTENT, "/api/cancelSubscribeByKey", req -> deleteSubscription(store, req.param("uid"),
                req.param("str3"), req.param("str2")) > 0 ? Envelope.ok("") : Envelope.error("not collected"));
        r.post(MOOC, "/gas/subject/uploadResource", req -> {
            Map<String, Object> topic = store.table("subjects").insert(Json.obj("name", req.param("name"),
                    "teachers", req.paramOr("teachers", ""), "cfid", req.longParam("cfid", -1), "imageurl", "",
                    "knowledge", Json.obj("data", Json.list())));
            return Json.obj("result", 1, "cataid", "100000001", "key", topic.get("id"), "cfid", topic.get("cfid"),
                    "content", Json.write(Json.obj("aid", topic.get("id"), "appname", topic.get("name"), "_source_", 0)));
        });
        r.get(MOOC, "/gas/course", req -> {
            Map<String, Object> topic = store.table("subjects").get(req.param("id"));
            return Json.obj("data", topic == null ? Json.list() : Json.list(topic));
        });
        r.post("mooc1-api.coursehub.example", "/special/selfSubject", req -> {
            store.table("subjectInfos").insert(Json.obj("uid", req.param("uid"), "resinfo", req.param("resinfo")));
            return Envelope.ok("");
        });
        r.get("directory.example", "/apis/dept/getDeptsByManager", req -> Json.obj("result", 1, "data",
                Json.obj("list", store.table("attendanceDepts").find("manager", req.param("puid")))));
        r.get("attendance.example", "/api/figure/attend/daily/counts", req -> {
            String org = req.param("orgId");
            List<Map<String, Object>> day = store.table("attendancePunches").where(row -> Store.same(row.get("orgId"), org)
                    && Store.same(row.get("date"), req.param("date")));
            Map<String, Object> counts = Json.obj("totalUserCount", store.table("attendanceMembers").find("orgId", org).size());
            for (String kind : new String[]{"in", "out", "leave", "goOut", "overtime"}) {
                java.util.Set<Object> people = new java.util.HashSet<>();
                for (Map<String, Object> row : day) {
                    if (kind.equals(row.get("kind"))) {
                        people.add(String.valueOf(row.get("uid")));
                    }
                }
                String name = kind.equals("in") ? "clockInCount" : kind.equals("out") ? "clockOutCount" : kind + "Count";
                counts.put(name, people.size());
            }
            counts.put("lateCount", day.stream().filter(row -> Store.same(row.get("late"), 1)).count());
            counts.put("leaveEarlyCount", day.stream().filter(row -> Store.same(row.get("early"), 1)).count());
            return Json.obj("success", true, "msg", "", "data", counts);
        });
        r.get("attendance.example", "/api/figure/attend/daily/punch/list", req -> Json.obj("success", true, "msg", "",
                "data", Json.obj("punchList", Store.page(dutyPunches(store, req), req.intParam("cpage", 1),
                        req.intParam("pageSize", 15)))));
        r.get("attendance.example", "/api/figure/attend/daily/unpunch/list", req -> {
            java.util.Set<String> punched = new java.util.HashSet<>();
            for (Map<String, Object> row : dutyPunches(store, req)) {
                punched.add(String.valueOf(row.get("uid")));
            }
            List<Map<String, Object>> missing = store.table("attendanceMembers").where(row ->
                    Store.same(row.get("orgId"), req.param("orgId")) && !punched.contains(String.valueOf(row.get("uid"))));
            return Json.obj("success", true, "msg", "", "data", Json.obj("total", missing.size(),
                    "unpunchList", Store.page(missing, req.intParam("cpage", 1), req.intParam("pageSize", 15))));
        });
        r.get("dalnetia.example", "/api/token/uservalid", req -> Json.obj("result", true, "_token",
                "token-" + store.nextId()));
        r.get("files.example", "/api/sortedfiles", req -> {
            String type = req.paramOr("type", "null");
            List<Map<String, Object>> files = store.table("cloudFiles").where(row -> Store.same(row.get("puid"), req.param("puid"))
                    && ("null".equals(type) || type.isEmpty() || Store.same(row.get("restype"), type)));
            return Json.obj("result", true, "msg", "", "data", Store.page(files, req.intParam("page", 1), req.intParam("size", 20)));
        });
        r.get(REC, "/api/v1/recommend/timestamp", req -> Json.obj("status", true, "data", Json.obj("taskTimestamp", 0)));
    }

    private static int deleteSubscription(Store store, String uid, Object cataid, Object key) {
        return store.table("subscriptions").deleteWhere(row -> Store.same(row.get("uid"), uid)
                && Store.same(row.get("cataid"), cataid) && Store.same(row.get("key"), key));
    }

    private static List<Map<String, Object>> dutyPunches(Store store, standin.server.Req req) {
        String kind = "2".equals(req.param("duty")) ? "out" : "in";
        return store.table("attendancePunches").where(row -> Store.same(row.get("orgId"), req.param("orgId"))
                && Store.same(row.get("date"), req.param("date")) && kind.equals(row.get("kind")));
    }

    private static void deleteCommonUse(Store store, String puid, Object cataid, Object key) {
        store.table("commonUse").deleteWhere(row -> Store.same(row.get("puid"), puid)
                && Store.same(row.get("cataid"), cataid) && Store.same(row.get("key"), key));
    }

    private static Map<String, Object> recommends(Store store, int channel, int page, int pageSize) {
        List<Map<String, Object>> all = store.table("recommends").where(row -> channel == 0
                || row.get("channel") == null || Store.same(row.get("channel"), channel));
        int pages = (all.size() + pageSize - 1) / pageSize;
        return Json.obj("status", true, "totalCount", all.size(), "totalPage", pages, "cpage", page,
                "data", Store.page(all, page, pageSize));
    }
}
