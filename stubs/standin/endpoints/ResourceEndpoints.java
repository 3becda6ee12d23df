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
 * <li>Check-in by scan: GET sign.service.example /sign/phoneSign?signId&amp;userId&amp;time&amp;phoneId&amp;enc&amp;ctype keeps the
 * check-in in table signIns {signId, userId, time, phoneId} and answers {statusCode:300, status:true, msg, stuName: the
 * user's name, data:{courseName, className, userName (the teacher), addTime:{time}}} from the row of table signs
 * {signId, courseName, className, userName} (a test seeds it); an unknown signId answers {statusCode:308}.</li>
 * <li>Home page recommendations (rec.service.example, ResponseData/RecommendResponse: status true): GET
 * /api/v1/recommend/channel/list = {subscribed: table recommendChannels, unsubscribed: []}; GET /api/v1/recommend/home
 * and /api/v1/channel/getResources = one page (page, pageSize 20) of table recommends (of the channel when the row has
 * one), less those the uid marked "not interested" (table recommendDisinterests), a note card (resourceType NOTE,
 * resourceId its cid) with praiseCount and isPraise (the uid's) from table notePraises, a special-topic column's
 * (columnType SPECIAL_REC) items with status 1 where the uid keeps a subscriptions row of its sourceData's cataid and
 * key (collected, also into the cloud, and not removed since), else 0; GET /api/v1/recommend/timestamp =
 * {taskTimestamp: 0}.</li>
 * <li>Common-use records (apps.portal.example /apis/recent/*.jspx, form posts): addCommonUse.jspx keeps {puid, cataid,
 * key, content} in table commonUse (one row per puid, cataid and key); delRecord.jspx removes one; batchDelRecords.jspx
 * removes those of delList (JSON [{cataid, key}]); orderRecord.jspx keeps channelList as the account's order
 * (table commonUseOrder). Each answers {result:1}.</li>
 * <li>Search suggestions: GET relt1.books.example /swjson.jsp?sw = the words of table searchWords ({word}) that start
 * with sw ({values: [words]}).</li>
 * <li>Collection (content.example): GET /api/subscribeList?uid[&amp;cfid] = {result:1, customFolderList: the uid's rows
 * of table subscriptions (those in folder cfid when given) with cataid 100000017 (folders), channelList: its other
 * rows}; POST /api/addSubscribe (uid, cataid,
 * key, cfid, content JSON) keeps one row per uid, cataid and key; GET /api/cancelSubscribeByKey?uid&amp;cataid&amp;key
 * removes it {result:1, msg, data:[{cataid, key}]} (result 0 when there was none).</li>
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
 * ?puid&type&size&page = {result:true, data: one page of the puid's rows of table cloudFiles, not those of a unit
 * cloud (fid), (of restype type when type is given), in CloudShareEndpoints' order}. On dalnetia.example and
 * cloud-disk.example: POST /upload (multipart file, puid, fldid) keeps the
 * file (a blob) as a cloudFiles row {puid, name, isfile, objectId, size, crc: the content's MD5 as the app sends it, parentId,
 * resid} and answers {result:true, data: that row}; GET /api/crcStorageStatus?puid&crc = {result:true, exist, data:
 * {objectid, crc, filename, length}} of a kept file with that content; POST /api/crc2fle (puid, fnorigin, crc) lists
 * that content again under the name (result false when unknown). POST dalnetia.example /api/newfld (puid, name,
 * pntid) adds a folder row (isfile false) and answers {result:true, data: it}. GET files.example /api/sarepan/search
 * ?puid&kw&size&page (fid, the space, is not read) = {result:true, data: a page of the puid's cloudFiles rows whose
 * name contains kw}; GET dalnetia.example and cloud.example /api/delete?puid&resids removes the puid's rows of those resids (comma
 * separated) ({result:true}, false when none).</li>
 * <li>Recommendation logs: GET data.service.example /analysis/recommend?u&rid&tab (or &f) keeps a click in table
 * recommendClicks {uid, rid, tab}; /analysis/recommends?u&rids&tab keeps each shown rid in recommendViews. Both
 * answer {result:1}.</li>
 * <li>Collection folders and batches: GET apps.elnoren.com /apis/resource/queryResourceInfo?uid&cfname (&pid or
 * &shareType) adds a folder to table subscriptions (cataid 100000017, key: its new cfid, cfid: pid or -1, content
 * {cfid, pid, folderName, shareType}) and answers {result:1, msg: the folder as a Resource}; POST content.example
 * /api/addSubscribeBatch (uid or puid, cfid, data JSON [{cataid, key, content}], srcFolderName) puts each item in
 * folder cfid (one row per uid, cataid and key, so an item is moved), first into a new folder named srcFolderName
 * when given ({result:1, data: that folder}); POST /api/cancelSubscribeByUid?uid (data JSON [{cataid, key}]) removes
 * them (result 0 when none was collected). GET group.service.example /api/createSubFolder?cfid&amp;str adds the folder str
 * in folder cfid for the signed-in account and answers {result:1, msg: its row (content as an object)}.
 * POST learn.example /api/publish?cfid (circleName, optional file) keeps
 * the request in table publishedFolders {puid, cfid, circleName, image, state: "pending"}. GET learn.example
 * /api/logAcEvent?nStatus&strUid&strUrl keeps a web page's access log in table accessLogs ({result:1}).</li>
 * <li>Special-topic chapters (mooc1-api.elnoren.com): POST /gas/subject/raw (multipart courseId, knowledgeId: the
 * parent chapter or "", chapterName, layer) adds a chapter {id, name, layer, indexorder, parentnodeid} to the
 * topic's knowledge.data ({status:true}, or false for an unknown topic); POST /gas/subject/create (courseid, data
 * {data:[{id,...}]} in the new order) sets the chapters' indexorder to that order ({result:1}).</li>
 * <li>Monthly attendance: GET attendance.example /api/figure/attend/monthly/total/count?month&orgId (deptId is not
 * read) = {success:true, data: the month's counts of the unit from table attendancePunches: attendCount (people who
 * clocked in), lateCount, earlyCount, leaveCount, goOutCount, overtimeCount (people), goOutTotalCount,
 * overtimeTotalCount (records), dailyCounts [{date, count}]}.</li>
 * <li>My seat reservations (mobilelearn.coursehub.example, the signed-in account's rows of seatReservations {puid,
 * snumber, roomName, stime, etime, signtime, endstate}): GET /reserve/myList?page = {result:1, msg: {unFinishApm:
 * the open ones (endstate 0), finishedApm: a page of 20 of the others}} (aid is the row id); GET /reserve/cancel?id
 * ends an open reservation not checked in (endstate 2), GET /reserve/end?id one checked in (endstate 4); any other
 * is refused (result 0). Checking in by code also stamps signtime.</li>
 * </ul>
 */
public final class ResourceEndpoints implements Endpoints {
    private static final String LEARN = "mobilelearn.coursehub.example";
    private static final String REC = "rec.service.example";
    private static final String PORTAL = "apps.portal.example";
    private static final String CONTENT = "content.example";
    private static final String FOLDER_CATAID = "100000017";
    private static final String MOOC = "mooc1-api.elnoren.com";
    /** The cloud disk's upload hosts (the disk's saver and its uploader). */
    private static final String DISK = "dalnetia.example,cloud-disk.example";

    @Override
    @SuppressWarnings("unchecked")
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
            store.table("seatReservations").update(reservation.get("id"), Json.obj("signed", 1, "signtime",
                    System.currentTimeMillis()));
            return Envelope.ok("signed");
        });
        r.get("sign.service.example", "/sign/phoneSign", req -> {
            Map<String, Object> sign = store.table("signs").findOne("signId", req.param("signId"));
            if (sign == null) {
                return Json.obj("statusCode", 308, "status", false, "msg", "no such check-in");
            }
            store.table("signIns").insert(Json.obj("signId", req.param("signId"), "userId", req.param("userId"),
                    "time", req.param("time"), "phoneId", req.param("phoneId")));
            Map<String, Object> user = Accounts.byId(store, req.param("userId"));
            return Json.obj("statusCode", 300, "status", true, "msg", "signed", "stuName", user == null ? "" : user.get("name"),
                    "data", Json.obj("courseName", sign.get("courseName"), "className", sign.get("className"),
                            "userName", sign.get("userName"), "addTime", Json.obj("time", System.currentTimeMillis())));
        });
        r.get(REC, "/api/v1/recommend/channel/list", req -> Json.obj("status", true, "data",
                Json.obj("subscribed", store.table("recommendChannels").all(), "unsubscribed", Json.list())));
        r.get(REC, "/api/v1/recommend/home", req -> recommends(store, req.param("uid"), req.intParam("channel", 0), req.intParam("page", 1), 20));
        r.get(REC, "/api/v1/channel/getResources", req -> recommends(store, req.param("uid"), req.intParam("channelId", 0),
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
            mine.removeIf(row -> req.param("cfid") != null && !Store.same(row.get("cfid"), req.param("cfid")));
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
                req.param("cataid"), req.param("key")) > 0 ? Json.obj("result", 1, "msg", "",
                "data", Json.list(Json.obj("cataid", req.param("cataid"), "key", req.param("key")))) : Envelope.error("not collected"));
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
                    && row.get("fid") == null && ("null".equals(type) || type.isEmpty() || Store.same(row.get("restype"), type)));
            files.sort(CloudShareEndpoints.ORDER);
            return Json.obj("result", true, "msg", "", "data", Store.page(files, req.intParam("page", 1), req.intParam("size", 20)));
        });
        r.get(REC, "/api/v1/recommend/timestamp", req -> Json.obj("status", true, "data", Json.obj("taskTimestamp", 0)));
        r.get("data.service.example", "/analysis/recommend", req -> {
            store.table("recommendClicks").insert(Json.obj("uid", req.param("u"), "rid", req.param("rid"), "tab",
                    req.param("tab", "f")));
            return Envelope.ok("");
        });
        r.get("data.service.example", "/analysis/recommends", req -> {
            for (String rid : req.paramOr("rids", "").split(",")) {
                store.table("recommendViews").insert(Json.obj("uid", req.param("u"), "rid", rid, "tab", req.param("tab")));
            }
            return Envelope.ok("");
        });
        r.get("apps.elnoren.com", "/apis/resource/queryResourceInfo", req -> {
            long parent = req.longParam("pid", -1);
            Map<String, Object> folder = newFolder(store, req.param("uid"), req.param("cfname"), parent,
                    req.intParam("shareType", 0));
            return Json.obj("result", 1, "msg", asResource(folder));
        });
        r.get("group.service.example", "/api/createSubFolder", req -> Json.obj("result", 1, "msg", newFolder(store,
                String.valueOf(Accounts.current(req).get("uid")), req.param("str"), req.longParam("cfid", -1), 0)));
        r.post(CONTENT, "/api/addSubscribeBatch", req -> {
            String uid = uidOf(store, req);
            long cfid = req.longParam("cfid", -1);
            Map<String, Object> created = null;
            if (req.param("srcFolderName") != null) {
                created = newFolder(store, uid, req.param("srcFolderName"), cfid, 0);
                cfid = Long.parseLong(String.valueOf(created.get("key")));
            }
            for (Object one : (List<?>) Json.parse(req.paramOr("data", "[]"))) {
                Map<?, ?> item = (Map<?, ?>) one;
                Object content = item.get("content");
                deleteSubscription(store, uid, item.get("cataid"), item.get("key"));
                store.table("subscriptions").insert(Json.obj("uid", uid, "cataid", item.get("cataid"), "key", item.get("key"),
                        "cfid", cfid, "content", content instanceof String ? Json.parse((String) content) : content));
            }
            return created == null ? Envelope.ok("") : Json.obj("result", 1, "msg", "", "data", asResource(created));
        });
        r.post(CONTENT, "/api/cancelSubscribeByUid", req -> {
            int removed = 0;
            for (Object one : (List<?>) Json.parse(req.paramOr("data", "[]"))) {
                Map<?, ?> item = (Map<?, ?>) one;
                removed += deleteSubscription(store, req.param("uid"), item.get("cataid"), item.get("key"));
            }
            return removed > 0 ? Envelope.ok("") : Envelope.error("not collected");
        });
        r.get("learn.example", "/api/logAcEvent", req -> {
            store.table("accessLogs").insert(Json.obj("puid", req.param("strUid"), "url", req.param("strUrl"),
                    "status", req.param("nStatus")));
            return Envelope.ok("");
        });
        r.post("learn.example", "/api/publish", req -> {
            Map<String, Object> image = req.file() == null ? null : req.saveUpload();
            store.table("publishedFolders").insert(Json.obj("puid", Accounts.puid(req), "cfid", req.param("cfid"),
                    "circleName", req.param("circleName"), "image", image == null ? null : image.get("url"), "state", "pending"));
            return Envelope.ok("submitted for review");
        });
        r.post(MOOC, "/gas/subject/raw", req -> {
            Map<String, Object> topic = store.table("subjects").get(req.param("courseId"));
            if (topic == null) {
                return Json.obj("status", false, "msg", "no such topic");
            }
            List<Object> chapters = (List<Object>) ((Map<String, Object>) topic.get("knowledge")).get("data");
            String parent = req.paramOr("knowledgeId", "");
            chapters.add(Json.obj("id", String.valueOf(store.nextId()), "name", req.param("chapterName"), "label", "",
                    "layer", parent.isEmpty() ? 1 : req.intParam("layer", 1) + 1, "indexorder", chapters.size() + 1,
                    "parentnodeid", parent.isEmpty() ? "0" : parent));
            return Json.obj("status", true, "msg", "");
        });
        r.post(MOOC, "/gas/subject/create", req -> {
            Map<String, Object> topic = store.table("subjects").get(req.param("courseid"));
            if (topic == null) {
                return Envelope.error("no such topic");
            }
            List<Object> chapters = (List<Object>) ((Map<String, Object>) topic.get("knowledge")).get("data");
            List<?> order = (List<?>) ((Map<?, ?>) Json.parse(req.paramOr("data", "{\"data\":[]}"))).get("data");
            for (int i = 0; i < order.size(); i++) {
                for (Object chapter : chapters) {
                    if (Store.same(((Map<?, ?>) chapter).get("id"), ((Map<?, ?>) order.get(i)).get("id"))) {
                        ((Map<String, Object>) chapter).put("indexorder", i + 1);
                    }
                }
            }
            return Envelope.ok("");
        });
        r.get("attendance.example", "/api/figure/attend/monthly/total/count", req -> {
            String month = req.paramOr("month", "").length() >= 7 ? req.param("month").substring(0, 7) : "";
            List<Map<String, Object>> rows = store.table("attendancePunches").where(row ->
                    Store.same(row.get("orgId"), req.param("orgId")) && String.valueOf(row.get("date")).startsWith(month));
            Map<String, Object> counts = Json.obj("attendCount", people(rows, "kind", "in"), "lateCount",
                    people(rows, "late", 1), "earlyCount", people(rows, "early", 1), "leaveCount", people(rows, "kind", "leave"),
                    "goOutCount", people(rows, "kind", "goOut"), "overtimeCount", people(rows, "kind", "overtime"),
                    "goOutTotalCount", rows.stream().filter(row -> "goOut".equals(row.get("kind"))).count(),
                    "overtimeTotalCount", rows.stream().filter(row -> "overtime".equals(row.get("kind"))).count());
            java.util.TreeMap<String, java.util.Set<String>> byDay = new java.util.TreeMap<>();
            for (Map<String, Object> row : rows) {
                if ("in".equals(row.get("kind"))) {
                    byDay.computeIfAbsent(String.valueOf(row.get("date")), d -> new java.util.HashSet<>()).add(String.valueOf(row.get("uid")));
                }
            }
            List<Object> daily = new java.util.ArrayList<>();
            byDay.forEach((date, uids) -> daily.add(Json.obj("date", date, "count", uids.size())));
            counts.put("dailyCounts", daily);
            return Json.obj("success", true, "msg", "", "data", counts);
        });
        r.get(LEARN, "/reserve/myList", req -> {
            List<Map<String, Object>> mine = store.table("seatReservations").find("puid", Accounts.puid(req));
            List<Object> open = new java.util.ArrayList<>();
            List<Map<String, Object>> done = new java.util.ArrayList<>();
            for (Map<String, Object> row : mine) {
                Map<String, Object> info = Json.obj("aid", String.valueOf(row.get("id")), "snumber", row.get("snumber"),
                        "stime", row.get("stime"), "etime", row.get("etime"), "signtime", row.getOrDefault("signtime", 0),
                        "endstate", row.getOrDefault("endstate", 0), "roomName", row.get("roomName"));
                if (Store.same(info.get("endstate"), 0)) {
                    open.add(info);
                } else {
                    done.add(info);
                }
            }
            return Envelope.msg(Json.obj("unFinishApm", open, "finishedApm", Store.page(done, req.intParam("page", 1), 20)));
        });
        r.get(LEARN, "/reserve/cancel", req -> endReservation(store, req, false, 2));
        r.get(LEARN, "/reserve/end", req -> endReservation(store, req, true, 4));
        r.post(DISK, "/upload", req -> {
            Map<String, Object> upload = req.saveUpload();
            return Json.obj("result", true, "msg", "", "data", newCloudFile(store, req.param("puid"), String.valueOf(
                    upload.get("name")), upload.get("id"), upload.get("size"), md5(store.blob((String) upload.get("id")).data),
                    req.paramOr("fldid", "0")));
        });
        r.get(DISK, "/api/crcStorageStatus", req -> {
            Map<String, Object> known = store.table("cloudFiles").findOne("crc", req.param("crc"));
            return known == null ? Json.obj("result", true, "msg", "", "exist", false) : Json.obj("result", true, "msg", "",
                    "exist", true, "data", Json.obj("objectid", known.get("objectId"), "crc", known.get("crc"),
                            "filename", known.get("name"), "length", Long.parseLong(String.valueOf(known.get("size")))));
        });
        r.post(DISK, "/api/crc2fle", req -> {
            Map<String, Object> known = store.table("cloudFiles").findOne("crc", req.param("crc"));
            if (known == null) {
                return Json.obj("result", false, "msg", "unknown content");
            }
            return Json.obj("result", true, "msg", "", "data", newCloudFile(store, req.param("puid"), req.param("fnorigin"),
                    known.get("objectId"), known.get("size"), known.get("crc"), "0"));
        });
        r.get("files.example", "/api/sarepan/search", req -> {
            String kw = req.paramOr("kw", "");
            List<Map<String, Object>> found = store.table("cloudFiles").where(row -> Store.same(row.get("puid"), req.param("puid"))
                    && String.valueOf(row.get("name")).contains(kw));
            return Json.obj("result", true, "msg", "", "data", Store.page(found, req.intParam("page", 1), req.intParam("size", 20)));
        });
        r.get("dalnetia.example,cloud.example", "/api/delete", req -> {
            List<String> resids = java.util.Arrays.asList(req.paramOr("resids", "").split(","));
            int removed = store.table("cloudFiles").deleteWhere(row -> Store.same(row.get("puid"), req.param("puid"))
                    && resids.contains(String.valueOf(row.get("resid"))));
            return Json.obj("result", removed > 0, "msg", removed > 0 ? "" : "no such file");
        });
        r.post("dalnetia.example", "/api/newfld", req -> {
            Map<String, Object> folder = store.table("cloudFiles").insert(Json.obj("puid", req.param("puid"),
                    "name", req.param("name"), "isfile", false, "parentId", req.paramOr("pntid", "0"),
                    "uploadDate", String.valueOf(System.currentTimeMillis())));
            return Json.obj("result", true, "msg", "", "data", store.table("cloudFiles").update(folder.get("id"),
                    Json.obj("resid", String.valueOf(folder.get("id")))));
        });
    }

    /** A file of the puid's cloud disk (table cloudFiles) in the folder fldid ("0": the top). */
    static Map<String, Object> newCloudFile(Store store, String puid, String name, Object objectId, Object size,
                                                    Object crc, String fldid) {
        Map<String, Object> file = store.table("cloudFiles").insert(Json.obj("puid", puid, "name", name, "isfile", true,
                "objectId", objectId, "size", String.valueOf(size), "crc", crc, "parentId", fldid,
                "suffix", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "",
                "uploadDate", String.valueOf(System.currentTimeMillis())));
        return store.table("cloudFiles").update(file.get("id"), Json.obj("resid", String.valueOf(file.get("id"))));
    }

    /** The content's crc as the app's uploads send it: the MD5 of it (over 1 MiB its first and last 512 KiB) and its length in hex. */
    static String md5(byte[] data) throws java.security.NoSuchAlgorithmException {
        java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
        int half = 512 * 1024;
        digest.update(data, 0, data.length > 2 * half ? half : data.length);
        digest.update(data, data.length > 2 * half ? data.length - half : 0, data.length > 2 * half ? half : 0);
        digest.update(Long.toHexString(data.length).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The uid of a collection request: its uid, else the account of its puid. */
    private static String uidOf(Store store, standin.server.Req req) {
        if (req.param("uid") != null) {
            return req.param("uid");
        }
        Map<String, Object> account = Accounts.byId(store, req.param("puid"));
        return account == null ? req.param("puid") : String.valueOf(account.get("uid"));
    }

    /** A collected folder (table subscriptions, cataid 100000017) whose key is its own cfid. */
    private static Map<String, Object> newFolder(Store store, String uid, String name, long parent, int shareType) {
        String key = String.valueOf(store.nextId());
        return store.table("subscriptions").insert(Json.obj("uid", uid, "cataid", FOLDER_CATAID, "key", key, "cfid", parent,
                "content", Json.obj("cfid", Long.parseLong(key), "uid", uid, "pid", parent, "folderName", name, "shareType", shareType)));
    }

    /** A subscriptions row as the app's Resource reads it (content as a JSON string). */
    private static Map<String, Object> asResource(Map<String, Object> row) {
        return Json.obj("cataid", row.get("cataid"), "key", row.get("key"), "cfid", row.get("cfid"),
                "content", Json.write(row.get("content")));
    }

    private static long people(List<Map<String, Object>> rows, String field, Object value) {
        return rows.stream().filter(row -> Store.same(row.get(field), value)).map(row -> String.valueOf(row.get("uid")))
                .distinct().count();
    }

    /** Cancels (not checked in) or ends early (checked in) the account's open reservation id. */
    private static Map<String, Object> endReservation(Store store, standin.server.Req req, boolean signed, int endstate) {
        Map<String, Object> row = store.table("seatReservations").get(req.param("id"));
        if (row == null || !Store.same(row.get("puid"), Accounts.puid(req)) || !Store.same(row.getOrDefault("endstate", 0), 0)) {
            return Envelope.error("no open reservation");
        }
        if (signed != ((Number) row.getOrDefault("signtime", 0)).longValue() > 0) {
            return Envelope.error(signed ? "not checked in" : "already checked in");
        }
        store.table("seatReservations").update(row.get("id"), Json.obj("endstate", endstate));
        return Envelope.ok("");
    }

    static int deleteSubscription(Store store, String uid, Object cataid, Object key) {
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

    @SuppressWarnings("unchecked")
    private static Map<String, Object> recommends(Store store, String uid, int channel, int page, int pageSize) {
        Map<String, Object> account = Accounts.byId(store, uid);
        Object puid = account == null ? uid : account.get("puid");
        Object owner = account == null ? uid : account.get("uid");
        List<Map<String, Object>> all = new java.util.ArrayList<>();
        for (Map<String, Object> row : store.table("recommends").where(row -> (channel == 0
                || row.get("channel") == null || Store.same(row.get("channel"), channel)) && store.table("recommendDisinterests")
                .where(d -> Store.same(d.get("uid"), uid) && Store.same(d.get("id"), row.get("id"))).isEmpty())) {
            Map<String, Object> card = new java.util.LinkedHashMap<>(row);
            if ("SPECIAL_REC".equals(row.get("columnType")) && row.get("data") instanceof List) { // each item as the uid's collecting left it
                List<Object> items = new java.util.ArrayList<>();
                for (Object data : (List<Object>) row.get("data")) {
                    Map<String, Object> item = new java.util.LinkedHashMap<>((Map<String, Object>) data);
                    if (item.get("sourceData") instanceof String && !((String) item.get("sourceData")).isEmpty()) {
                        Map<String, Object> source = Json.parseObject((String) item.get("sourceData"));
                        item.put("status", store.table("subscriptions").where(s -> Store.same(s.get("uid"), owner) && Store.same(
                                s.get("cataid"), source.get("cataid")) && Store.same(s.get("key"), source.get("key"))).isEmpty() ? 0 : 1);
                    }
                    items.add(item);
                }
                card.put("data", items);
            }
            if ("NOTE".equals(row.get("resourceType"))) { // a note card counts the note's praises (table notePraises)
                List<Map<String, Object>> praises = store.table("notePraises").find("cid", row.get("resourceId"));
                card.put("praiseCount", praises.size());
                card.put("isPraise", praises.stream().anyMatch(p -> Store.same(p.get("puid"), puid)) ? 1 : 0);
            }
            all.add(card);
        }
        int pages = (all.size() + pageSize - 1) / pageSize;
        return Json.obj("status", true, "totalCount", all.size(), "totalPage", pages, "cpage", page,
                "data", Store.page(all, page, pageSize));
    }
}
