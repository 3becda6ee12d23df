// Stand-in server endpoints (standin.server.StandinServer) for the app's hosts; what each answers: the class comment.
package standin.endpoints;

import java.util.ArrayList;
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
 * Screens one step behind the chats: opening a red packet, a message species' page, people search.
 * <ul>
 * <li>GET apps.example /api/packetStatus ?rid: TMsg {id, uid, name, picture (the sender, the account that sent the
 * packet by /api/packetSend, table "redPackets"), title, packetType, status (1: paid, it can be opened; 0: not paid
 * yet, content says so), statustag 0}; an unknown packet: result 0.</li>
 * <li>GET learn.example /api/myNotices ?id&amp;extend_param&amp;keyword&amp;page&amp;size: the messages of the message
 * species id (table "speciesMessages" {speciesId, title, subtitleStr, logo, time, isRead, desType, desUrl}; a test
 * seeds them) whose title or subtitleStr holds keyword, newest first, as data {list, allCount, noRead, updateTime},
 * size a page.</li>
 * <li>GET passport.example /api/searchUserWithCnt ?keyword&amp;p2 (page)&amp;page_size: the profiles of the accounts
 * whose name, user name or phone holds keyword, as data.list/allCount; no keyword: none.</li>
 * <li>GET mooc1-api* /api/iCourseList: the courses the signed-in account created or teaches (the course part's tables
 * courses, courseTeachers, clazzes) as resources {result:1, channelList:[{cataid 100000002, key "tea_" + course id,
 * cfid -1, content {id, name, teacherfactor, imageurl, roletype 1, clazz: [its classes]}}], then the account's optional
 * courses (table optionalCourses, CourseListEndpoints) as {cataid 100000027, key: courseId, content: the row}}.</li>
 * </ul>
 */
public final class ChatExtraEndpoints implements Endpoints {

    @Override
    public void register(Routes r, Store store) {
        r.get("apps.example", "/api/packetStatus", req -> {
            Map<String, Object> packet = store.table("redPackets").get(req.paramOr("rid", ""));
            if (packet == null) {
                return Envelope.error("红包不存在");
            }
            Map<String, Object> sender = Accounts.byId(store, packet.get("puid"));
            boolean paid = Store.same(packet.get("status"), 1);
            return Envelope.msg(Json.obj("id", String.valueOf(packet.get("id")),
                    "uid", sender == null ? packet.get("puid") : sender.get("uid"),
                    "name", sender == null ? "" : sender.get("name"),
                    "picture", sender == null ? "" : sender.getOrDefault("pic", ""),
                    "title", packet.get("title"), "content", paid ? "" : "红包尚未支付",
                    "packetType", packet.get("packetType"), "status", paid ? 1 : 0, "statustag", 0));
        });
        r.get("learn.example", "/api/myNotices", req -> {
            String keyword = req.paramOr("keyword", "").toLowerCase(Locale.ROOT);
            List<Map<String, Object>> messages = store.table("speciesMessages").where(m -> Store.same(m.get("speciesId"),
                    req.param("id")) && (String.valueOf(m.get("title")).toLowerCase(Locale.ROOT).contains(keyword)
                    || String.valueOf(m.get("subtitleStr")).toLowerCase(Locale.ROOT).contains(keyword)));
            messages.sort(Comparator.comparingLong((Map<String, Object> m) -> ((Number) m.getOrDefault("time", 0L))
                    .longValue()).reversed());
            Map<String, Object> answer = Envelope.list(messages, req.intParam("page", 1), req.intParam("size", 0));
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) answer.get("data");
            data.put("noRead", messages.stream().filter(m -> !Store.same(m.get("isRead"), 1)).count());
            data.put("updateTime", messages.isEmpty() ? 0 : messages.get(0).getOrDefault("time", 0L));
            return answer;
        });
        r.get("passport.example", "/api/searchUserWithCnt", req -> {
            String keyword = req.paramOr("keyword", "").trim().toLowerCase(Locale.ROOT);
            List<Object> people = new ArrayList<>();
            for (Map<String, Object> a : store.table(Accounts.ACCOUNTS).where(a -> !keyword.isEmpty()
                    && (holds(a.get("name"), keyword) || holds(a.get("uname"), keyword) || holds(a.get("phone"), keyword)))) {
                people.add(Accounts.profile(a));
            }
            return Envelope.list(people, req.intParam("p2", 1), req.intParam("page_size", 0));
        });
        r.get("mooc1-api*", "/api/iCourseList", req -> {
            String puid = Accounts.puid(req);
            List<Object> courses = new ArrayList<>();
            for (Map<String, Object> course : store.table("courses").where(c -> Store.same(c.get("createrid"), puid)
                    || !store.table("courseTeachers").where(t -> Store.same(t.get("courseId"), c.get("id"))
                    && Store.same(t.get("puid"), puid)).isEmpty())) {
                List<Object> classes = new ArrayList<>();
                for (Map<String, Object> clazz : store.table("clazzes").find("courseId", course.get("id"))) {
                    classes.add(Json.obj("clazzId", clazz.get("id"), "clazzName", clazz.get("name"), "chatid",
                            clazz.get("chatid"), "clazzStudentCount", store.table("clazzMembers").find("clazzId",
                            clazz.get("id")).size()));
                }
                courses.add(Json.obj("cataid", "100000002", "key", "tea_" + course.get("id"), "cfid", -1, "topsign", 0,
                        "content", Json.obj("id", course.get("id"), "name", course.get("name"), "teacherfactor",
                        course.get("teacherfactor"), "imageurl", course.get("imageurl"), "roletype", 1, "clazz", classes)));
            }
            for (Map<String, Object> optional : store.table("optionalCourses").find("puid", puid)) {
                courses.add(Json.obj("cataid", "100000027", "key", optional.get("courseId"), "cfid", -1, "content", optional));
            }
            return Json.obj("result", 1, "msg", "", "channelList", courses);
        });
    }

    private static boolean holds(Object value, String keyword) {
        return value != null && String.valueOf(value).toLowerCase(Locale.ROOT).contains(keyword);
    }
}
